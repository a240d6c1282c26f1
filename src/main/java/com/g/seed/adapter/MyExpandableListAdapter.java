/*
 * Group rows come from each IExpandableBean's getGroup and child rows from its getChildren list.
 * Both kinds reuse the convertView the list passes in and are rendered again from their bean on
 * every call. Ids are plain positions and hasStableIds is false, so an id does not follow an item
 * when the lists change.
 */
package com.g.seed.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.g.seed.autowired.Params;
import com.g.seed.autowired.ViewManager;

import java.util.List;

/** Groups and their children, each row inflated from its layout and rendered from its bean. */
public class MyExpandableListAdapter extends BaseExpandableListAdapter {

	/** One group: its own bean and its children's beans. */
	public interface IExpandableBean {
		Object getGroup();

		List<?> getChildren();
	}

	private final Context context;
	private final int groupLayout;
	private final int childLayout;
	private final List<IExpandableBean> beans;

	public MyExpandableListAdapter(Context context, int groupLayout, int childLayout, List<IExpandableBean> beans) {
		this.context = context;
		this.groupLayout = groupLayout;
		this.childLayout = childLayout;
		this.beans = beans;
	}

	@Override
	public int getGroupCount() {
		return beans.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A null children list counts as zero children, so a group can have no list at all.
		List<?> children = beans.get(groupPosition).getChildren();
		return children == null ? 0 : children.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return beans.get(groupPosition).getGroup();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Called only for positions below getChildrenCount, so the children list is non-null here.
		return beans.get(groupPosition).getChildren().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The position within its own group only, so children of different groups share ids, e.g.
		// the first child of every group has id 0.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		return row(groupLayout, convertView, parent, getGroup(groupPosition));
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		return row(childLayout, convertView, parent, getChild(groupPosition, childPosition));
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every child row can be selected and clicked.
		return true;
	}

	/**
	 * Shared by group and child rows; the layout is inflated only when no recycled view is passed
	 * in.
	 */
	private View row(int layout, View convertView, ViewGroup parent, Object bean) {
		View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(layout, parent, false);
		ViewManager.render(view, new Params(bean));
		return view;
	}
}
