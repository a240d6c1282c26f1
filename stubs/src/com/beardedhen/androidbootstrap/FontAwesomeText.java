// Stand-in for Android-Bootstrap 1.x's FontAwesomeText (com.beardedhen.androidbootstrap; 1.x is
// not served): a plain TextView, without the icon font.
package com.beardedhen.androidbootstrap;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class FontAwesomeText extends TextView {

    public FontAwesomeText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
