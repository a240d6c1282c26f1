// Stands in for ResideMenu (com.special.ResideMenu, not served by Maven Central): a side menu put
// under the activity's content. Opening it shrinks the content and moves it aside to show the
// header (head picture, nickname, number, signature) and the items; a touch on the shrunk content
// closes it. Only openMenu opens it: swiping open is not offered (the app disables it both ways).
package com.special.ResideMenu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class ResideMenu extends FrameLayout {

    public static final int DIRECTION_LEFT = 0;
    public static final int DIRECTION_RIGHT = 1;

    public interface OnMenuListener {
        void openMenu();

        void closeMenu();
    }

    private final ScrollView[] mMenus = new ScrollView[2];
    private final LinearLayout[] mItems = new LinearLayout[2];
    private final RelativeLayout mUserInfo;
    private final RelativeLayout mUserSign;
    private final ImageView mHeaderPic;
    private final TextView mNick;
    private final TextView mGWNumber;
    private final TextView mSign;
    private View mContent;
    private OnMenuListener mListener;
    private float mScale = 0.5f;
    private int mOpenDirection = -1;
    private boolean mClosingTouch;

    public ResideMenu(Context context) {
        super(context);
        int dp = (int) context.getResources().getDisplayMetrics().density;
        for (int d = DIRECTION_LEFT; d <= DIRECTION_RIGHT; d++) {
            mItems[d] = new LinearLayout(context);
            mItems[d].setOrientation(LinearLayout.VERTICAL);
            mMenus[d] = new ScrollView(context);
            mMenus[d].setVisibility(INVISIBLE);
            mMenus[d].addView(mItems[d]);
            addView(mMenus[d], new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        mItems[DIRECTION_RIGHT].setGravity(android.view.Gravity.END);

        mUserInfo = new RelativeLayout(context);
        mUserInfo.setPadding(16 * dp, 48 * dp, 16 * dp, 8 * dp);
        mHeaderPic = new ImageView(context);
        mHeaderPic.setId(View.generateViewId());
        mHeaderPic.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mUserInfo.addView(mHeaderPic, new RelativeLayout.LayoutParams(64 * dp, 64 * dp));
        LinearLayout names = new LinearLayout(context);
        names.setOrientation(LinearLayout.VERTICAL);
        names.setPadding(12 * dp, 8 * dp, 0, 0);
        mNick = text(context, 18);
        mGWNumber = text(context, 14);
        names.addView(mNick);
        names.addView(mGWNumber);
        RelativeLayout.LayoutParams namesParams = new RelativeLayout.LayoutParams(-2, -2);
        namesParams.addRule(RelativeLayout.RIGHT_OF, mHeaderPic.getId());
        mUserInfo.addView(names, namesParams);
        mItems[DIRECTION_LEFT].addView(mUserInfo);

        mUserSign = new RelativeLayout(context);
        mUserSign.setPadding(16 * dp, 8 * dp, 16 * dp, 16 * dp);
        mSign = text(context, 14);
        mUserSign.addView(mSign);
        mItems[DIRECTION_LEFT].addView(mUserSign);
    }

    private static TextView text(Context context, int sp) {
        TextView tv = new TextView(context);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(sp);
        return tv;
    }

    /** Moves the activity's content into this menu, and this menu into the activity's window. */
    public void attachToActivity(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        mContent = decor.getChildAt(0);
        decor.removeViewAt(0);
        addView(mContent);
        decor.addView(this, 0, new ViewGroup.LayoutParams(-1, -1));
    }

    public void setMenuListener(OnMenuListener listener) {
        mListener = listener;
    }

    /** How small the content gets while the menu is open. */
    public void setScaleValue(float scale) {
        mScale = scale;
    }

    /** Swiping open is not offered, so there is nothing to disable. */
    public void setSwipeDirectionDisable(int direction) {
    }

    /** Views ignored by swipes: with no swipes, there are none. */
    public void clearIgnoredViewList() {
    }

    public void addMenuItem(ResideMenuItem item, int direction) {
        mItems[direction].addView(item);
    }

    public RelativeLayout controlUserInfo() {
        return mUserInfo;
    }

    public RelativeLayout controlUserSign() {
        return mUserSign;
    }

    public ImageView getmHeaderPic() {
        return mHeaderPic;
    }

    public void setUserNick(String nick) {
        mNick.setText(nick);
    }

    public void setUserGWNumber(String number) {
        mGWNumber.setText(number);
    }

    public void setUserSign(String sign) {
        mSign.setText(sign);
    }

    public String getUserSign() {
        return mSign.getText().toString();
    }

    public boolean isOpened() {
        return mOpenDirection >= 0;
    }

    public void openMenu(int direction) {
        mOpenDirection = direction;
        mMenus[direction].setVisibility(VISIBLE);
        mMenus[1 - direction].setVisibility(INVISIBLE);
        int width = getWidth();
        mContent.setPivotX(direction == DIRECTION_LEFT ? 0 : width);
        mContent.setPivotY(getHeight() / 2f);
        mContent.animate().scaleX(mScale).scaleY(mScale)
                .translationX(direction == DIRECTION_LEFT ? width * 0.6f : -width * 0.6f)
                .setDuration(250).start();
        if (mListener != null) {
            mListener.openMenu();
        }
    }

    public void closeMenu() {
        if (!isOpened()) {
            return;
        }
        final View menu = mMenus[mOpenDirection];
        mOpenDirection = -1;
        mContent.animate().scaleX(1).scaleY(1).translationX(0).setDuration(250)
                .withEndAction(() -> {
                    if (!isOpened()) {
                        menu.setVisibility(INVISIBLE);
                    }
                }).start();
        if (mListener != null) {
            mListener.closeMenu();
        }
    }

    /** While open, a touch on the shrunk content closes the menu instead of reaching the content. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            float x = ev.getX();
            float tx = mContent == null ? 0 : mContent.getTranslationX();
            mClosingTouch = isOpened() && (mOpenDirection == DIRECTION_LEFT ? x >= tx : x <= getWidth() + tx);
        }
        if (mClosingTouch) {
            if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                closeMenu();
            }
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
}
