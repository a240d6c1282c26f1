// Stand-in for android-gif-drawable's GifImageView (pl.droidsonroids.gif; the served library needs
// Android-only native code): a plain ImageView, showing a GIF's first frame without animating it.
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
