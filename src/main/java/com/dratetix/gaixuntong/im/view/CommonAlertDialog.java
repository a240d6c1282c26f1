/*
 * Builder-style wrapper around a Dialog with a title, a message, a custom view and up to two
 * buttons. The constructor only captures the default display, so builder() must run next: it
 * inflates the layout, hides each optional part and creates the Dialog that the setters and show
 * use. Setters fill in content and set flags, and show() turns the flags into final visibility and
 * button backgrounds before showing the dialog. Each setter returns this, so calls can be chained.
 */
package com.dratetix.gaixuntong.im.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratetix.gaixuntong.im.R;

public class CommonAlertDialog {

    private Context mContext;
    private Dialog mDialog;
    private LinearLayout contentLayout;
    private TextView title;
    private TextView msg;
    private Button cancelBtn;
    private Button doneBtn;
    private Display mDisplay;
    private LinearLayout bottomLayout;
    private View bottomSplitLine;
    private LinearLayout groupLayout;
    private View bottomLine;

    private boolean showTitle = false;
    private boolean showMsg = false;
    private boolean showGroup = false;
    private boolean showBtmLine = false;
    private boolean showPosBtn = false;
    private boolean showNegBtn = false;

    @SuppressWarnings("deprecation")
    public CommonAlertDialog(Context context) {
        mContext = context;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Kept so builder() can size the dialog's width.
        mDisplay = windowManager.getDefaultDisplay();
    }

    public CommonAlertDialog builder() {
        // 获取Dialog布局
        View view = LayoutInflater.from(mContext).inflate(R.layout.common_alert_dialog, null);
        // 获取自定义Dialog布局中的控件
        contentLayout = (LinearLayout) view.findViewById(R.id.common_alert_dialog_content);
        groupLayout = (LinearLayout) view.findViewById(R.id.common_alert_dialog_group);
        bottomLayout = (LinearLayout) view.findViewById(R.id.common_alert_dialog_bottom_content);
        title = (TextView) view.findViewById(R.id.common_alert_dialog_title);
        title.setVisibility(View.GONE);
        msg = (TextView) view.findViewById(R.id.common_alert_dialog_msg);
        msg.setVisibility(View.GONE);
        cancelBtn = (Button) view.findViewById(R.id.common_alert_dialog_cancel_btn);
        cancelBtn.setVisibility(View.GONE);
        bottomSplitLine = view.findViewById(R.id.common_alert_dialog_bottom_split_line);
        bottomSplitLine.setVisibility(View.GONE);
        doneBtn = (Button) view.findViewById(R.id.common_alert_dialog_done_btn);
        doneBtn.setVisibility(View.GONE);
        bottomLine = view.findViewById(R.id.common_alert_dialog_bottom_line);
        bottomLine.setVisibility(View.GONE);

        // 定义Dialog布局和参数
        mDialog = new Dialog(mContext, R.style.AlertDialogStyle);
        mDialog.setContentView(view);
        // 调整dialog背景大小
        contentLayout.setLayoutParams(new FrameLayout.LayoutParams((int) (mDisplay.getWidth() * 0.80), FrameLayout.LayoutParams.WRAP_CONTENT));

        return this;
    }

    public CommonAlertDialog setTitle(String strTitle) {
        // An empty title hides it and clears the flag; any other title is only marked for display
        // and becomes visible in show().
        if (strTitle.equals("")) {
            showTitle = false;
            title.setVisibility(View.GONE);
        } else {
            showTitle = true;
            title.setText(strTitle);
        }
        return this;
    }

    /**
     * A custom view set through setView makes setLayout hide this line again.
     */
    public CommonAlertDialog showBottomLine() {
        bottomLine.setVisibility(View.VISIBLE);
        return this;
    }

    public CommonAlertDialog setMsg(String strMsg) {
        showMsg = true;
        // An empty message is replaced with a fixed placeholder text; in either case the message
        // is shown.
        if (strMsg.equals("")) {
            msg.setText("内容");
        } else {
            msg.setText(strMsg);
        }
        return this;
    }

    /**
     * null clears the flag but removes no view added earlier; a non-null view is added to fill the
     * group area.
     */
    public CommonAlertDialog setView(View view) {
        showGroup = true;
        if (view == null) {
            showGroup = false;
        } else {
            groupLayout.addView(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        }
        return this;
    }

    /**
     * Passes straight to the Dialog, so builder() must have created it first.
     */
    public CommonAlertDialog setCancelable(boolean cancel) {
        mDialog.setCancelable(cancel);
        return this;
    }

    /**
     * The click only forwards to the listener, so the dialog stays open unless the listener
     * dismisses it; empty text gives a default label.
     */
    public CommonAlertDialog setPositiveButton(String text, final View.OnClickListener listener) {
        showPosBtn = true;
        if (text.equals("")) {
            doneBtn.setText("确定");
        } else {
            doneBtn.setText(text);
        }
        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
            }
        });
        return this;
    }

    /**
     * Does nothing before builder() has run or when the dialog is not showing.
     */
    public void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * Unlike the positive button, this one dismisses the dialog after calling the listener; empty
     * text gives a default label.
     */
    public CommonAlertDialog setNegativeButton(String text, final View.OnClickListener listener) {
        showNegBtn = true;
        if (text.equals("")) {
            cancelBtn.setText("取消");
        } else {
            cancelBtn.setText(text);
        }
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                mDialog.dismiss();
            }
        });
        return this;
    }

    /**
     * Takes effect at once, but show() makes the title visible again if setTitle gave a non-empty
     * one; show(false, ...) hides it in that case.
     */
    public CommonAlertDialog setTitieVisibility(boolean isShow) {
        if (isShow) {
            title.setVisibility(View.VISIBLE);
        } else {
            title.setVisibility(View.GONE);
        }
        return this;
    }

    /**
     * Run by both show methods. With no buttons set, a single default done button only closes the
     * dialog. With both set, done takes the left background, cancel the right, and a split line
     * sits between them. A lone button gets the single-button background. Parts whose flag is
     * false keep their current visibility.
     */
    private void setLayout() {
        if (showTitle) {
            title.setVisibility(View.VISIBLE);
        }

        if (showMsg) {
            msg.setVisibility(View.VISIBLE);
        }

        if (showGroup) {
            bottomLine.setVisibility(View.GONE);
            groupLayout.setVisibility(View.VISIBLE);
        }

        if (!showPosBtn && !showNegBtn) {
            doneBtn.setText("确定");
            doneBtn.setVisibility(View.VISIBLE);
            doneBtn.setBackgroundResource(R.drawable.alert_dialog_single_selector);
            doneBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                }
            });
        }

        if (showPosBtn && showNegBtn) {
            doneBtn.setVisibility(View.VISIBLE);
            doneBtn.setBackgroundResource(R.drawable.alert_dialog_left_selector);
            cancelBtn.setVisibility(View.VISIBLE);
            cancelBtn.setBackgroundResource(R.drawable.alert_dialog_right_selector);
            bottomSplitLine.setVisibility(View.VISIBLE);
        }

        if (!showPosBtn && showNegBtn) {
            cancelBtn.setVisibility(View.VISIBLE);
            cancelBtn.setBackgroundResource(R.drawable.alert_dialog_single_selector);
        }

        if (showPosBtn && !showNegBtn) {
            doneBtn.setVisibility(View.VISIBLE);
            doneBtn.setBackgroundResource(R.drawable.alert_dialog_single_selector);
        }
    }

    /**
     * Shows or hides the whole button area at once.
     */
    private void setBottomStatus(boolean isShow) {
        if (isShow) {
            bottomLayout.setVisibility(View.VISIBLE);
        } else {
            bottomLayout.setVisibility(View.GONE);
        }
    }

    public void show() {
        setLayout();
        mDialog.show();
    }

    /**
     * The parameter hides the field of the same name. False hides the title even after setTitle,
     * while true keeps what setLayout chose; showBottom false hides the buttons.
     */
    public void show(boolean showTitle, boolean showBottom) {
        setLayout();
        if (!showTitle) {
            title.setVisibility(View.GONE);
        }
        setBottomStatus(showBottom);
        mDialog.show();
    }
}
