// Stand-in for android-gif-drawable's GifImageView: the served library decodes GIFs with native
// code built for Android devices only, which cannot load on this host, so a GIF shows as a still
// image here (its first frame, as any ImageView shows it).
package pl.droidsonroids.gif;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class GifImageView extends AppCompatImageView {
    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
