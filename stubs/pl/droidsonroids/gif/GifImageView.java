/*
 * Stand-in for android-gif-drawable's view: the served library decodes through native libraries
 * built for Android devices only. A plain ImageView that a layout can inflate.
 */
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
