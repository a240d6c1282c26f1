package com.dratetix.gaixuntong.im.dynamic.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * ListView with pull-to-refresh: a downward pull of at least 60 dp that starts at the top of the
 * list asks the IXListViewListener to refresh. The caller's own header shows the progress, and
 * loading more is left to the caller's scroll listener and footer.
 */
public class XListView extends ListView {

	private IXListViewListener mListener;
	private float mDownY = -1;
	private final int mPullDistance;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPullDistance = (int) (60 * context.getResources().getDisplayMetrics().density);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	private boolean atTop() {
		return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = atTop() ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mDownY < 0 && atTop())
				mDownY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			if (mDownY >= 0 && ev.getY() - mDownY >= mPullDistance && atTop() && mListener != null)
				mListener.onRefresh();
			mDownY = -1;
			break;
		case MotionEvent.ACTION_CANCEL:
			mDownY = -1;
			break;
		}
		return super.onTouchEvent(ev);
	}

	public interface IXListViewListener {
		void onRefresh();
	}
}
