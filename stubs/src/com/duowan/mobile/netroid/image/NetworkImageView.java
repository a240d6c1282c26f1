// Stands in for Netroid's NetworkImageView (com.duowan.mobile.netroid.image): an ImageView that
// shows the image at a URL, loaded through an ImageLoader.
package com.duowan.mobile.netroid.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.duowan.mobile.netroid.toolbox.ImageLoader;

public class NetworkImageView extends ImageView {

    private String mUrl;

    public NetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Loads url into this view; an answer for an earlier URL of a recycled view is dropped. */
    public void setImageUrl(final String url, ImageLoader imageLoader) {
        mUrl = url;
        setImageBitmap(null);
        if (url == null || url.isEmpty()) {
            return;
        }
        imageLoader.get(url, new ImageLoader.ImageListener() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                if (url.equals(mUrl)) {
                    setImageBitmap(bitmap);
                }
            }
        }, getWidth(), getHeight());
    }
}
