/*
 * Paints the ASSORT entries in equal rows down the view's height, with the selected one in red,
 * and maps each touch's Y position to a row. The listener hears a letter only when the finger
 * enters a new row, not on every move event. It hears UP once the gesture ends, and the grey
 * backdrop shown while touching is cleared at that point.
 */
package com.dratetix.gaixuntong.im.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A-Z side index. Touching or sliding over a letter reports it; lifting the finger reports UP.
 */
public class AssortView extends View {

	private static final String[] ASSORT = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
			"O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mSelect = -1;
	private OnTouchAssortListener mListener;

	public AssortView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnTouchAssortListener(OnTouchAssortListener listener) {
		mListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// With 27 entries and a view 540 px tall, each row is 20 px. The text size is the smaller
		// of 80% of a row and 70% of the width, and each letter's baseline sits 20% of a row above
		// the bottom of its row.
		float itemHeight = getHeight() / (float) ASSORT.length;
		mPaint.setTextSize(Math.min(itemHeight * 0.8f, getWidth() * 0.7f));
		mPaint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < ASSORT.length; i++) {
			mPaint.setColor(i == mSelect ? Color.RED : Color.DKGRAY);
			canvas.drawText(ASSORT[i], getWidth() / 2f, itemHeight * (i + 1) - itemHeight * 0.2f, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch at Y 45 in that 540 px view gives 45 / 540 * 27 = 2.25, truncated to 2, which is
		// "C". Indices past either end are ignored, and further moves within the same row report
		// nothing.
		int index = (int) (event.getY() / getHeight() * ASSORT.length);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			setBackgroundColor(0x33000000);
			if (index >= 0 && index < ASSORT.length && index != mSelect) {
				mSelect = index;
				invalidate();
				if (mListener != null)
					mListener.onTouchAssortListener(ASSORT[index]);
			}
			return true;
		default:
			// Every other action, UP and CANCEL included, clears the selection and reports UP.
			setBackgroundColor(Color.TRANSPARENT);
			mSelect = -1;
			invalidate();
			if (mListener != null)
				mListener.onTouchAssortUP();
			return true;
		}
	}

	public interface OnTouchAssortListener {
		void onTouchAssortListener(String letter);

		void onTouchAssortUP();
	}
}
