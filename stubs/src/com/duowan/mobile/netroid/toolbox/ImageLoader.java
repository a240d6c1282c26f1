// Stands in for Netroid's ImageLoader (com.duowan.mobile.netroid.toolbox): fetches images through
// the request queue (kept in its disk cache), scaled down to the size asked for.
package com.duowan.mobile.netroid.toolbox;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.Request;
import com.duowan.mobile.netroid.RequestQueue;

public class ImageLoader {

    /** Receives the decoded image (or the error) on the main thread. */
    public abstract static class ImageListener extends Listener<Bitmap> {
    }

    private final RequestQueue mQueue;

    public ImageLoader(RequestQueue queue) {
        mQueue = queue;
    }

    /** Shows defaultImageResId until the image arrives, errorImageResId if it fails (0: none). */
    public static ImageListener getImageListener(final ImageView view, int defaultImageResId,
                                                 final int errorImageResId) {
        if (defaultImageResId != 0) {
            view.setImageResource(defaultImageResId);
        }
        return new ImageListener() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                view.setImageBitmap(bitmap);
            }

            @Override
            public void onError(NetroidError error) {
                if (errorImageResId != 0) {
                    view.setImageResource(errorImageResId);
                }
            }
        };
    }

    /** maxWidth and maxHeight of 0 keep the image's own size. */
    public void get(String url, ImageListener listener, final int maxWidth, final int maxHeight) {
        mQueue.add(new Request<Bitmap>(url, listener) {
            @Override
            public boolean shouldCache() {
                return true;
            }

            @Override
            protected Bitmap parse(byte[] data, String charset) throws Exception {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(data, 0, data.length, opts);
                int sample = 1;
                while ((maxWidth > 0 && opts.outWidth / (sample * 2) >= maxWidth)
                        || (maxHeight > 0 && opts.outHeight / (sample * 2) >= maxHeight)) {
                    sample *= 2;
                }
                opts.inJustDecodeBounds = false;
                opts.inSampleSize = sample;
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
                if (bitmap == null) {
                    throw new NetroidError("not an image: " + getUrl());
                }
                return bitmap;
            }
        });
    }
}
