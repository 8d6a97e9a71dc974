/*
 * Stand-in for android-gif-drawable's GifImageView (the real library renders through an
 * Android native library that this host cannot load): a plain ImageView that a layout holds.
 */
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
