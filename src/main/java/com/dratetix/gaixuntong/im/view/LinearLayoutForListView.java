package com.dratetix.gaixuntong.im.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * Vertical LinearLayout that shows every row of an adapter, for a short list inside a scrolling
 * header. Rows are rebuilt only by bindView, which callers run after changing the adapter's data.
 */
public class LinearLayoutForListView extends LinearLayout {

	private ListAdapter mAdapter;
	private OnItemClickListener mOnItemClickListener;

	public LinearLayoutForListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setAdapter(ListAdapter adapter) {
		mAdapter = adapter;
		bindView();
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	public void bindView() {
		removeAllViews();
		if (mAdapter == null)
			return;
		for (int i = 0; i < mAdapter.getCount(); i++) {
			final int pos = i;
			View v = mAdapter.getView(i, null, this);
			v.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnItemClickListener != null)
						mOnItemClickListener.onItemClicked(v, mAdapter.getItem(pos), pos);
				}
			});
			addView(v);
		}
	}

	public interface OnItemClickListener {
		void onItemClicked(View v, Object item, int pos);
	}
}
