/*
 * Each getView call reuses the recycled row or builds one through newItem, then renders it from
 * the bean at that position. The bean list is held by reference, so changes made to the list from
 * getBeanList, or a list given to setBeanList, are what the next getCount and getView calls read.
 */
package com.g.seed.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.g.seed.autowired.Params;
import com.g.seed.autowired.ViewManager;
import com.g.seed.view.IUpdateAble;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

/**
 * Rows of beans: each row is inflated from the item layout, or built from the item view class
 * (its (Context) constructor, then ViewManager.flate()). A row's views with expressions are
 * rendered from its bean, and an IUpdateAble row gets update(bean).
 */
public class MyAdapter<T> extends BaseAdapter {
	private final Context context;
	/**
	 * Used only when itemViewClass is null, that is, for adapters built with a layout.
	 */
	private int itemLayout;
	private Class<? extends View> itemViewClass;
	private List<T> beanList = new ArrayList<T>();

	public MyAdapter(Context context, List<T> beanList, int itemLayout) {
		this(context, itemLayout);
		// A null list keeps the empty default list, so getCount gives 0 instead of failing.
		if (beanList != null) {
			this.beanList = beanList;
		}
	}

	public MyAdapter(Context context, int itemLayout) {
		this.context = context;
		this.itemLayout = itemLayout;
	}

	public MyAdapter(Context context, Class<? extends View> itemViewClass) {
		this.context = context;
		this.itemViewClass = itemViewClass;
	}

	@Override
	public int getCount() {
		return beanList.size();
	}

	@Override
	public Object getItem(int position) {
		return getBean(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so every call must render the bean again; a reused row still shows
		// the previous bean's values wherever its expressions do not overwrite them.
		View view = convertView != null ? convertView : newItem(parent);
		T bean = getBean(position);
		ViewManager.render(view, new Params(bean));
		if (view instanceof IUpdateAble) {
			((IUpdateAble<T>) view).update(bean);
		}
		return view;
	}

	private View newItem(ViewGroup parent) {
		if (itemViewClass == null) {
			return LayoutInflater.from(context).inflate(itemLayout, parent, false);
		}
		try {
			// The item view class needs a constructor taking exactly one Context, and it may be
			// private; any reflection failure is rethrown as a RuntimeException.
			Constructor<? extends View> c = itemViewClass.getDeclaredConstructor(Context.class);
			c.setAccessible(true);
			View view = c.newInstance(context);
			// flate runs with empty Params, so @Inject fields without an expression keep their
			// defaults; the row's real values come from render in getView.
			new ViewManager(view, new Params()).flate();
			return view;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public T getBean(int position) {
		return beanList.get(position);
	}

	public List<T> getBeanList() {
		return beanList;
	}

	public void setBeanList(List<T> beanList) {
		this.beanList = beanList;
	}
}
