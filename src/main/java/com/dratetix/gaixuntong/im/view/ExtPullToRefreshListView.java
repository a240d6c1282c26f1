/*
 * Connects a pull-to-refresh list to a ListViewPresenter: pulling down calls reload, and reaching
 * the last item calls loadMore.
 */
package com.dratetix.gaixuntong.im.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.g.seed.util.ListViewPresenter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class ExtPullToRefreshListView extends PullToRefreshListView {

	private ListViewPresenter<?> listViewPresenter;

	/**
	 * Both listeners call the presenter without a null check, so setListViewPresenter must run
	 * before the user pulls or scrolls to the end.
	 */
	public ExtPullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				listViewPresenter.reload();
			}
		});
		setOnLastItemVisibleListener(new OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				listViewPresenter.loadMore();
			}
		});
	}

	public ListViewPresenter<?> getListViewPresenter() {
		return listViewPresenter;
	}

	public void setListViewPresenter(ListViewPresenter<?> listViewPresenter) {
		this.listViewPresenter = listViewPresenter;
	}

}
