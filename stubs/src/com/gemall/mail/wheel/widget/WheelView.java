// Stands in for the wheel widget's WheelView (com.gemall.mail.wheel.widget, a local library not
// served anywhere): a vertical picker showing visibleItems rows of its adapter, the current item
// in the middle between two lines. Dragging moves it a row per row height, a tap on a row moves
// that row to the middle; the scroll listeners hear when such a move starts and ends.
package com.gemall.mail.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.gemall.mail.wheel.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class WheelView extends LinearLayout {

    private final List<OnWheelScrollListener> mScrollListeners = new ArrayList<OnWheelScrollListener>();
    private final Paint mLinePaint = new Paint();
    private final int mRowHeight;
    private final int mTouchSlop;
    private WheelViewAdapter mAdapter;
    private int mCurrentItem;
    private int mVisibleItems = 5;
    private int[] mShadowColors;
    private float mLastY;
    private float mDownY;
    private boolean mScrolling;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setWillNotDraw(false);
        mRowHeight = (int) (40 * context.getResources().getDisplayMetrics().density);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mLinePaint.setColor(0xFF999999);
        mLinePaint.setStrokeWidth(2);
    }

    public void setViewAdapter(WheelViewAdapter adapter) {
        mAdapter = adapter;
        setCurrentItem(mCurrentItem);
    }

    public void setVisibleItems(int count) {
        mVisibleItems = count;
        rebuild();
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    public void setCurrentItem(int index) {
        int count = mAdapter == null ? 0 : mAdapter.getItemsCount();
        mCurrentItem = Math.max(0, Math.min(index, count - 1));
        rebuild();
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        mScrollListeners.add(listener);
    }

    /** Colours of the shade over the top and bottom rows, from the edge towards the middle. */
    public void setShadowColor(int start, int middle, int end) {
        mShadowColors = new int[]{start, middle, end};
        invalidate();
    }

    private void rebuild() {
        removeAllViews();
        int half = mVisibleItems / 2;
        for (int i = mCurrentItem - half; i <= mCurrentItem + half; i++) {
            boolean exists = mAdapter != null && i >= 0 && i < mAdapter.getItemsCount();
            View row = exists ? mAdapter.getItem(i, null, this) : new View(getContext());
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, mRowHeight));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(mRowHeight * (mVisibleItems / 2 * 2 + 1), MeasureSpec.EXACTLY));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int top = mRowHeight * (mVisibleItems / 2);
        if (mShadowColors != null) {
            GradientDrawable shade = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, mShadowColors);
            shade.setBounds(0, 0, getWidth(), top);
            shade.draw(canvas);
            shade = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, mShadowColors);
            shade.setBounds(0, top + mRowHeight, getWidth(), getHeight());
            shade.draw(canvas);
        }
        canvas.drawLine(0, top, getWidth(), top, mLinePaint);
        canvas.drawLine(0, top + mRowHeight, getWidth(), top + mRowHeight, mLinePaint);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = mLastY = y;
                mScrolling = false;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mScrolling && Math.abs(y - mDownY) > mTouchSlop) {
                    mScrolling = true;
                    notifyScrolling(true);
                }
                if (mScrolling) {
                    int rows = (int) ((mLastY - y) / mRowHeight);
                    if (rows != 0) {
                        mLastY -= rows * mRowHeight;
                        setCurrentItem(mCurrentItem + rows);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mScrolling) {
                    notifyScrolling(false);
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    int offset = (int) (y / mRowHeight) - mVisibleItems / 2;
                    if (offset != 0) {
                        notifyScrolling(true);
                        setCurrentItem(mCurrentItem + offset);
                        notifyScrolling(false);
                    }
                }
                mScrolling = false;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void notifyScrolling(boolean started) {
        for (OnWheelScrollListener l : new ArrayList<OnWheelScrollListener>(mScrollListeners)) {
            if (started) {
                l.onScrollingStarted(this);
            } else {
                l.onScrollingFinished(this);
            }
        }
    }
}
