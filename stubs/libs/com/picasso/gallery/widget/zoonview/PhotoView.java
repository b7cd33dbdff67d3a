// Stand-in for com.picasso.gallery's PhotoView (a GalleryFinal fork), which no registry serves:
// the zoomable ImageView of chrisbanes' PhotoView 1.2.4, which Maven Central serves.
package com.picasso.gallery.widget.zoonview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * An ImageView that zooms and rotates (setZoomable, setScale, setRotationTo).
 */
public class PhotoView extends uk.co.senab.photoview.PhotoView {
    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
