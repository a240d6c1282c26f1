// Stands in for com.handmark.pulltorefresh.del.SlideView (a local addition to PullToRefresh, not
// published): a list row that slides left under a horizontal drag to show its buttons. The
// content given to setContentView is a horizontal row: its first child fills the row's width, the
// children after it are the buttons shown when it slides open.
package com.handmark.pulltorefresh.del;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;

public class SlideView extends FrameLayout {

    public static final int SLIDE_STATUS_OFF = 0;
    public static final int SLIDE_STATUS_START_SCROLL = 1;
    public static final int SLIDE_STATUS_ON = 2;

    public interface OnSlideListener {
        /** status: SLIDE_STATUS_OFF, SLIDE_STATUS_START_SCROLL or SLIDE_STATUS_ON. */
        void onSlide(View view, int status);
    }

    private final int mTouchSlop;
    private View mContent;
    private OnSlideListener mListener;
    private int mHolderWidth;
    private float mDownX;
    private float mDownY;
    private int mDownScroll;
    private boolean mDragging;

    public SlideView(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setContentView(View content) {
        removeAllViews();
        mContent = content;
        addView(content, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnSlideListener(OnSlideListener listener) {
        mListener = listener;
    }

    /** Closes the row if it is open. */
    public void shrink() {
        if (getScrollX() != 0) {
            scrollTo(0, 0);
            notifySlide(SLIDE_STATUS_OFF);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        mHolderWidth = 0;
        if (mContent instanceof ViewGroup && ((ViewGroup) mContent).getChildCount() > 0) {
            ViewGroup row = (ViewGroup) mContent;
            for (int i = 1; i < row.getChildCount(); i++) {
                View button = row.getChildAt(i);
                if (button.getVisibility() != GONE) {
                    button.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), heightMeasureSpec);
                    mHolderWidth += button.getMeasuredWidth();
                }
            }
            row.getChildAt(0).getLayoutParams().width = width;
        }
        if (mContent != null) {
            mContent.measure(MeasureSpec.makeMeasureSpec(width + mHolderWidth, MeasureSpec.EXACTLY), heightMeasureSpec);
            setMeasuredDimension(width, mContent.getMeasuredHeight());
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDownScroll = getScrollX();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
                    mDragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                    notifySlide(SLIDE_STATUS_START_SCROLL);
                }
                break;
            default:
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging) {
                    return onInterceptTouchEvent(ev);
                }
                int x = mDownScroll - (int) (ev.getX() - mDownX);
                scrollTo(Math.max(0, Math.min(x, mHolderWidth)), 0);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    boolean open = getScrollX() > mHolderWidth / 2;
                    scrollTo(open ? mHolderWidth : 0, 0);
                    notifySlide(open ? SLIDE_STATUS_ON : SLIDE_STATUS_OFF);
                    mDragging = false;
                } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && getScrollX() != 0) {
                    shrink();
                } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && getParent() instanceof AbsListView) {
                    // This row took the touch to follow drags, so it passes a tap on as the list's item click.
                    AbsListView list = (AbsListView) getParent();
                    int position = list.getPositionForView(this);
                    list.performItemClick(this, position, list.getItemIdAtPosition(position));
                }
                return true;
            default:
                return true;
        }
    }

    private void notifySlide(int status) {
        if (mListener != null) {
            mListener.onSlide(this, status);
        }
    }
}
