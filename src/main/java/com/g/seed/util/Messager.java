package com.g.seed.util;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Messages by name between screens, delivered at once on the sender's thread. A receiver named
 * null gets every message. Receivers hold their owner weakly and are dropped once it is gone.
 */
public class Messager {
	private static final Messager instance = new Messager();
	private final List<MReceiver<?>> receivers = new ArrayList<MReceiver<?>>();

	public static Messager getInstance() {
		return instance;
	}

	public synchronized void putReceiver(MReceiver<?> receiver) {
		receivers.add(receiver);
	}

	public void send(String name) {
		send(name, new Data());
	}

	public void send(String name, Object payload) {
		send(name, payload instanceof Data ? (Data) payload : new Data(payload));
	}

	public void send(String name, Data data) {
		List<MReceiver<?>> targets = new ArrayList<MReceiver<?>>();
		// Holds each target's owner until it has received, so it can't be collected in between.
		List<Object> owners = new ArrayList<Object>();
		synchronized (this) {
			for (int i = receivers.size() - 1; i >= 0; i--) {
				MReceiver<?> r = receivers.get(i);
				Object owner = r.owner();
				if (owner == null) {
					receivers.remove(i);
				} else if (r.name == null || r.name.equals(name)) {
					targets.add(0, r);
					owners.add(owner);
				}
			}
		}
		for (MReceiver<?> r : targets) {
			r.receive(name, data);
		}
		owners.clear();
	}

	/** Receives the messages called name (all of them if name is null) for its owner. */
	public static abstract class MReceiver<T> {
		private final WeakReference<T> owner;
		private final String name;

		public MReceiver(T owner, String name) {
			this.owner = new WeakReference<T>(owner);
			this.name = name;
		}

		protected T owner() {
			return owner.get();
		}

		public abstract void receive(String name, Data data);
	}

	/** A message's payload: one object, and named values. */
	public static class Data {
		private final Object value;
		private final Map<String, Object> values = new HashMap<String, Object>();

		public Data() {
			this(null);
		}

		public Data(Object value) {
			this.value = value;
		}

		public Data put(String key, Object v) {
			values.put(key, v);
			return this;
		}

		public Object get(String key) {
			return values.get(key);
		}

		public Object get() {
			return value;
		}
	}
}
