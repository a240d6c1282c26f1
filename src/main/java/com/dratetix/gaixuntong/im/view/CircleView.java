/*
 * Draws a filled, anti-aliased dark gray circle with alpha 205 of 255 (about 80% opaque), with its
 * radius taken from dimen dialog_load_radius.
 */
package com.dratetix.gaixuntong.im.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.dratetix.gaixuntong.im.R;

public class CircleView extends View {

    private Context mContext;

    public CircleView(Context c, AttributeSet attrs) {
        super(c, attrs);
        mContext = c;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint paint = new Paint();
        paint.setColor(0xff333333);
        paint.setAlpha(205);
        paint.setAntiAlias(true);
        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        // The centre comes from the screen's pixel size, not the view's size, so a 1080x1920
        // display puts it at (540, 960) in view coordinates; it matches the view's centre only
        // when the view covers the whole display.
        windowManager.getDefaultDisplay().getMetrics(mDisplayMetrics);
        float w = mDisplayMetrics.widthPixels;
        float h = mDisplayMetrics.heightPixels;
        canvas.drawCircle(w / 2, h / 2, getResources().getDimension(R.dimen.dialog_load_radius), paint);
    }
}
