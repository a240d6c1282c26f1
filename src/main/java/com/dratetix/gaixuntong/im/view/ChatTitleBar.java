/*
 * Title bar for a chat screen, with a back button, a title text and a round-cornered head image on
 * the right. The constructors only inflate the layout and build the image options. The caller then
 * binds the listeners, title and head image through init(...), and can later change the title or
 * the image alone. The head image is loaded with Universal Image Loader from the URL that
 * HeadUtil.getHeadUrl builds from a path.
 */
package com.dratetix.gaixuntong.im.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratetix.gaixuntong.im.R;
import com.dratetix.gaixuntong.im.util.HeadUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class ChatTitleBar extends LinearLayout {

    private Context mContext;
    private ImageView right_iv;
    private ImageView left_back_iv;
    private TextView title;
    private DisplayImageOptions options;

    public ChatTitleBar(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public ChatTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public ChatTitleBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.chat_titlebar, this);
        right_iv = (ImageView) findViewById(R.id.chattitlebar__right_head);
        left_back_iv = (ImageView) findViewById(R.id.chattitlebar__back);
        title = (TextView) findViewById(R.id.chattitlebar__text);
        // Loading, empty-URI and failed loads all show default_group_img. Results are cached in
        // memory and on disk, and the corners are rounded with a pixel radius taken from dimen
        // width_8_80.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_group_img).showImageForEmptyUri(R.drawable.default_group_img)
                .showImageOnFail(R.drawable.default_group_img).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(mContext.getResources().getDimensionPixelSize(R.dimen.width_8_80))).build();

    }

    /**
     * Without an info listener the head image is hidden and never loaded; otherwise tapping it
     * calls that listener. title_id is set as literal text.
     */
    public void init(View.OnClickListener back_listener, String title_id, String head_path, View.OnClickListener info_listener) {
        title.setText(title_id);
        left_back_iv.setOnClickListener(back_listener);
        if (info_listener == null) {
            right_iv.setVisibility(View.GONE);
        } else {
            right_iv.setOnClickListener(info_listener);
            ImageLoader.getInstance().displayImage(HeadUtil.getHeadUrl(head_path), right_iv, options);
        }
    }

    public void setTitle(String titleStr) {
        title.setText(titleStr);
    }

    /**
     * Loads even when init has hidden the image, in which case the view gets the bitmap but stays
     * gone.
     */
    public void setTitleImg(String head_path) {
        ImageLoader.getInstance().displayImage(HeadUtil.getHeadUrl(head_path), right_iv, options);
    }
}
