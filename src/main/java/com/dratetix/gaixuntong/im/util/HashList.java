package com.dratetix.gaixuntong.im.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * 分组列表: values grouped under the key KeySort gives them. Groups keep the order their keys first
 * appeared in until sortKeyComparator reorders them; each group keeps its values in added order.
 */
public class HashList<K, V> {

	/** 取分组键 */
	public interface KeySort<K, V> {
		K getKey(V v);
	}

	private final KeySort<K, V> keySort;
	private final List<K> keys = new ArrayList<K>();
	private final HashMap<K, List<V>> groups = new HashMap<K, List<V>>();

	public HashList(KeySort<K, V> keySort) {
		this.keySort = keySort;
	}

	public void add(V v) {
		K key = keySort.getKey(v);
		List<V> list = groups.get(key);
		if (list == null) {
			list = new ArrayList<V>();
			groups.put(key, list);
			keys.add(key);
		}
		list.add(v);
	}

	public void clear() {
		keys.clear();
		groups.clear();
	}

	/** 分组数 */
	public int size() {
		return keys.size();
	}

	public K getKeyIndex(int index) {
		return keys.get(index);
	}

	/** Group position of the key, -1 when no value has it. */
	public int indexOfKey(K key) {
		return keys.indexOf(key);
	}

	public List<V> getValueListIndex(int index) {
		return groups.get(keys.get(index));
	}

	public V getValueIndex(int keyIndex, int valueIndex) {
		return getValueListIndex(keyIndex).get(valueIndex);
	}

	public void sortKeyComparator(Comparator<K> comparator) {
		Collections.sort(keys, comparator);
	}
}
