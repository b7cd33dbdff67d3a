// Stand-in for com.picasso.gallery's utils.Utils (a GalleryFinal fork), which no registry serves:
// decodes a picture file turned by a given angle.
package com.picasso.gallery.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

/**
 * Bitmap helpers of the gallery.
 */
public class Utils {
    /**
     * Decodes the file at path, scaled down by a power of two until the picture, turned by
     * degrees, fits within width x height, then turns it with a Matrix. Returns null when the
     * file cannot be decoded.
     */
    public static Bitmap decodeRotatedBitmap(String path, int degrees, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        boolean turned = degrees % 180 != 0;
        int pictureWidth = turned ? options.outHeight : options.outWidth;
        int pictureHeight = turned ? options.outWidth : options.outHeight;
        int sampleSize = 1;
        while (width > 0 && height > 0
                && (pictureWidth / sampleSize > width || pictureHeight / sampleSize > height)) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null || degrees % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }
}
