/*
 * Shows text cut to DEFAULT_COLLAPSE_LINES lines, with a companion TextView that expands or
 * collapses it. After each text change, onMeasure measures the text at full length and again
 * forced to that line count, caches both heights, and reports the collapsed one unless expanded.
 * The companion must be supplied through setExpandableTag before the first measure. It is shown
 * only when the full text is taller, and its click calls toggle to flip the state and relayout.
 */
package com.dratetix.gaixuntong.im.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class ExpandableTextView extends TextView {
	/**
	 * Marks a height not yet measured since the last text change.
	 */
	private final int INVALID_HEIGHT = -1;
	private int DEFAULT_COLLAPSE_LINES = 9;
	private boolean mExpendedView;
	private int mOriginalHeight = INVALID_HEIGHT;
	/**
	 * Height of the text forced to DEFAULT_COLLAPSE_LINES lines.
	 */
	private int mChangedHeight = INVALID_HEIGHT;
	private TextView expandable;

	public ExpandableTextView(Context context) {
		super(context);

	}

	public ExpandableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExpandableTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		mOriginalHeight = INVALID_HEIGHT;
		mChangedHeight = INVALID_HEIGHT;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The full-text height is recorded on the first measure after each text change.
		if (INVALID_HEIGHT == mOriginalHeight) {
			mOriginalHeight = getMeasuredHeight();
		}

		int originalHeightMode = MeasureSpec
				.getMode(heightMeasureSpec);

		int originalWidth = MeasureSpec.getSize(widthMeasureSpec);

		setMeasuredDimension(originalWidth, mOriginalHeight);
		// While expanded this whole block is skipped, so the full height set above stands.
		if (!mExpendedView) {
			if (INVALID_HEIGHT == mChangedHeight) {
				// setLines fixes both the minimum and maximum line count, so this measures exactly
				// that many lines. Resetting to Integer.MAX_VALUE afterwards lifts the cap again.
				setLines(DEFAULT_COLLAPSE_LINES);

				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
				mChangedHeight = getMeasuredHeight();
				setLines(Integer.MAX_VALUE);


				// For example, 15 wrapped lines against the default of 9 make the full height
				// larger, so the tag appears. Four lines measure shorter than the forced 9, so it
				// is hidden.
				if(mOriginalHeight > mChangedHeight){
					expandable.setVisibility(View.VISIBLE);
					expandable.setText("[详情]");
                    expandable.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (!mExpendedView) {
								expandable.setText("[收起]");
							} else {
								expandable.setText("[详情]");
							}
							toggle();
						}
					});
				}else{
					expandable.setVisibility(View.GONE);
				}

			}

			// Short text keeps its own height instead of the padded line count.
			if (mOriginalHeight < mChangedHeight) {
				super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
						mOriginalHeight, originalHeightMode));
				setMeasuredDimension(originalWidth, mOriginalHeight);
			} else if (!mExpendedView) {
				super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
						mChangedHeight, originalHeightMode));
				setMeasuredDimension(originalWidth, mChangedHeight);
			}
		}
	}


    public void setExpandableTag(TextView tag) {
        expandable = tag;
    }

	public void toggle() {
		mExpendedView = !mExpendedView;
		requestLayout();
	}

	public boolean ismExpendedView() {
		return mExpendedView;
	}

	/**
	 * Only changes the flag, without requesting layout as toggle does; the height follows on the
	 * next measure.
	 */
	public void setmExpendedView(boolean mExpendedView) {
		this.mExpendedView = mExpendedView;
	}

	public int getDEFAULT_COLLAPSE_LINES() {
		return DEFAULT_COLLAPSE_LINES;
	}

	public void setDEFAULT_COLLAPSE_LINES(int dEFAULT_COLLAPSE_LINES) {
		DEFAULT_COLLAPSE_LINES = dEFAULT_COLLAPSE_LINES;
	}
}
