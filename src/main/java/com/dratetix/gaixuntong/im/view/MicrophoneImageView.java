/*
 * Sizes itself to the decoded bitmap and redraws whenever the percent changes. The same bitmap is
 * drawn twice: first scaled over the whole view at low alpha, then only its lower part, drawn
 * solid over the matching lower part of the view.
 */
package com.dratetix.gaixuntong.im.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Microphone level meter: the volume bitmap is drawn faint in full and solid from the bottom up to
 * the current voice percent (0.0 to 1.0).
 */
public class MicrophoneImageView extends View {

	private Bitmap mBitmap;
	private double mPercent;
	private Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private Rect mSrc = new Rect();
	private Rect mDst = new Rect();

	public MicrophoneImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setVoiceBitmapResource(int resId) {
		mBitmap = BitmapFactory.decodeResource(getResources(), resId);
		requestLayout();
		invalidate();
	}

	public void setVoicePercent(double percent) {
		// Clamped, so 1.5 draws the full meter and -0.2 draws only the faint layer.
		mPercent = Math.max(0, Math.min(1, percent));
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = mBitmap == null ? 0 : mBitmap.getWidth();
		int h = mBitmap == null ? 0 : mBitmap.getHeight();
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mBitmap == null)
			return;
		int bw = mBitmap.getWidth(), bh = mBitmap.getHeight();
		mSrc.set(0, 0, bw, bh);
		mDst.set(0, 0, getWidth(), getHeight());
		mPaint.setAlpha(60);
		canvas.drawBitmap(mBitmap, mSrc, mDst, mPaint);
		// With a bitmap 100 px tall and a percent of 0.3, cut is 70. Source rows 70 to 100 land in
		// the bottom 30% of the view, so the solid part grows upward as the percent rises.
		int cut = (int) (bh * (1 - mPercent));
		mSrc.set(0, cut, bw, bh);
		mDst.set(0, (int) (getHeight() * (1 - mPercent)), getWidth(), getHeight());
		mPaint.setAlpha(255);
		canvas.drawBitmap(mBitmap, mSrc, mDst, mPaint);
	}
}
