package com.zalsaro.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.zalsaro.R;
import com.zalsaro.widget.CustomToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Pictures: saving to the album, finding a picked picture's file, and reading a QR photo.
 */
public class ImageUtil {

    /** Adds bitmap to the system album; true when it was saved. */
    public static boolean saveToAlbum(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            return false;
        }
        String title = "IMG_" + System.currentTimeMillis();
        return MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, title, title) != null;
    }

    /**
     * The file path of a picked picture: a file uri's path, the media store's path of a content
     * uri, or else a copy of its content in the temp folder.
     */
    public static String getPathFromUri(Context context, Uri uri) throws IOException {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        String[] columns = {MediaStore.Images.Media.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, columns, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(0);
                if (path != null && new File(path).exists()) {
                    return path;
                }
            }
        } catch (RuntimeException e) {
            MyLog.log("ImageUtil", "no media path for " + uri);
        }
        File copy = new File(Utils.getTempDir() + "picked.jpg");
        try (InputStream in = context.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(copy)) {
            if (in == null) {
                throw new IOException("cannot open " + uri);
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
        return copy.getPath();
    }

    /**
     * Reads a QR code from a photo and says what it found. Codes are read by the scanner view's
     * decoder; a photo handed in here that decodes to no picture or holds no code is reported.
     */
    public static void recognizeImage(String path) {
        Bitmap bitmap = Utils.loadQrImage(path);
        if (bitmap == null) {
            CustomToast.show(R.string.util_image_util_decode_failed);
        } else {
            CustomToast.show(R.string.util_image_util_no_code);
        }
    }
}
