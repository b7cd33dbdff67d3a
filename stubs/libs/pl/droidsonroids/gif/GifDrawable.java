// Stand-in for android-gif-drawable's GifDrawable: the served library decodes GIFs with native
// code built for Android devices only, which cannot load on this host, so this shows the file's
// first frame as a still bitmap.
package pl.droidsonroids.gif;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.File;
import java.io.IOException;

public class GifDrawable extends BitmapDrawable {
    public GifDrawable(File file) throws IOException {
        super(BitmapFactory.decodeFile(file.getPath()));
        if (getBitmap() == null) {
            throw new IOException("not an image: " + file);
        }
    }
}
