// Stands in for ResideMenu's ResideMenuItem (com.special.ResideMenu, not served by Maven
// Central): one row of the side menu, an icon and a title.
package com.special.ResideMenu;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ResideMenuItem extends LinearLayout {

    public ResideMenuItem(Context context, int icon, String title) {
        super(context);
        float dp = context.getResources().getDisplayMetrics().density;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding((int) (16 * dp), (int) (12 * dp), (int) (16 * dp), (int) (12 * dp));
        ImageView iv = new ImageView(context);
        iv.setImageResource(icon);
        addView(iv, new LayoutParams((int) (24 * dp), (int) (24 * dp)));
        TextView tv = new TextView(context);
        tv.setText(title);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(16);
        tv.setPadding((int) (12 * dp), 0, 0, 0);
        addView(tv);
    }
}
