/*
 * Adds a zero-height header row in code and changes only that header's height as the finger drags,
 * while every event still reaches ListView. Pull tracking is skipped while a load is running or
 * when pulling is turned off, so the header cannot be dragged again until the caller ends the
 * load.
 */
package com.dratetix.gaixuntong.im.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * ListView with pull-to-load-older: pulling down at the top opens a header, and releasing it past
 * its full height reports onHeaderRefreshing. The header stays open until headerRefreshingCompleted.
 * setNeedRefresh(false) turns pulling off, for example when there is nothing older to load.
 */
public class PullDownListView extends ListView {

	private LinearLayout mHeader;
	private TextView mHeaderText;
	private ProgressBar mHeaderProgress;
	private int mHeaderHeight;
	/**
	 * Y position where the current drag started, or -1 when there is none; it is reset on each
	 * release.
	 */
	private float mDownY = -1;
	private boolean mRefreshing;
	private boolean mNeedRefresh = true;
	private RefreshingListener mRefreshListener;

	public PullDownListView(Context context) {
		super(context);
		initHeader(context);
	}

	public PullDownListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initHeader(context);
	}

	private void initHeader(Context context) {
		// The full header height is 50 dp in pixels.
		mHeaderHeight = (int) (50 * context.getResources().getDisplayMetrics().density);
		mHeader = new LinearLayout(context);
		mHeader.setGravity(Gravity.CENTER);
		mHeaderProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mHeaderProgress.setVisibility(View.GONE);
		mHeader.addView(mHeaderProgress);
		mHeaderText = new TextView(context);
		mHeaderText.setPadding(mHeaderHeight / 5, 0, 0, 0);
		mHeader.addView(mHeaderText);
		mHeader.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		// Added as not selectable, so taps on the header do nothing.
		addHeaderView(mHeader, null, false);
	}

	public void setRefreshListener(RefreshingListener listener) {
		mRefreshListener = listener;
	}

	public void setNeedRefresh(boolean needRefresh) {
		mNeedRefresh = needRefresh;
		if (!needRefresh && !mRefreshing)
			setHeaderHeight(0);
	}

	public void headerRefreshingCompleted() {
		mRefreshing = false;
		mHeaderProgress.setVisibility(View.GONE);
		setHeaderHeight(0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mNeedRefresh && !mRefreshing) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mDownY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				// A drag whose DOWN never reached this handler starts from its first MOVE.
				if (mDownY < 0)
					mDownY = ev.getY();
				// The header follows half the finger's travel, and only while the first row is on
				// screen. At density 2 the full header is 100 px, so a 200 px drag reaches full
				// height and switches the text to the release prompt.
				int pull = (int) ((ev.getY() - mDownY) / 2);
				if (pull > 0 && getFirstVisiblePosition() == 0) {
					setHeaderHeight(pull);
					mHeaderText.setText(pull >= mHeaderHeight ? "松开加载更多" : "下拉加载更多");
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mDownY = -1;
				// The height is left as dragged and can exceed full. Releasing at or past full
				// height snaps it to exactly full and starts loading, while anything less
				// collapses it. Without a listener it always collapses.
				if (mHeader.getLayoutParams().height >= mHeaderHeight && mRefreshListener != null) {
					mRefreshing = true;
					setHeaderHeight(mHeaderHeight);
					mHeaderProgress.setVisibility(View.VISIBLE);
					mHeaderText.setText("正在加载...");
					mRefreshListener.onHeaderRefreshing();
				} else {
					setHeaderHeight(0);
				}
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	private void setHeaderHeight(int height) {
		LayoutParams lp = (LayoutParams) mHeader.getLayoutParams();
		lp.height = height;
		mHeader.setLayoutParams(lp);
	}

	public interface RefreshingListener {
		void onHeaderRefreshing();
	}
}
