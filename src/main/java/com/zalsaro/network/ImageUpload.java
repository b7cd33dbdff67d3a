package com.zalsaro.network;

import android.content.Context;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The app's one picture upload: "upload/image" with the picture as base64 "image" and its
 * "file_name"; the answer's "attach_name" is the name posts and answers refer to it by.
 */
public class ImageUpload {

    public interface Listener {
        /** Every upload ends here first, whatever its answer. */
        void onEnded();

        /** The upload went through under attachName. */
        void onUploaded(String attachName);
    }

    /** Reads the picture from in (and closes it), then uploads it. */
    public static void start(Context context, InputStream in, String fileName, final Listener listener) throws IOException {
        String image;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            image = Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } finally {
            in.close();
        }
        UrlHelper url = new UrlHelper("upload/image");
        url.addParam("file_name", fileName);
        url.addParam("image", image);
        new HttpHelper(context).request(url, new HttpHelper.HttpListener() {
            @Override
            public void onSuccess(JsonObject response, int type) {
                listener.onUploaded(response.get("attach_name"));
            }

            @Override
            public boolean onFinish(int type) {
                listener.onEnded();
                return false;
            }

            @Override
            public boolean onError(JsonObject response, int type, boolean netError) {
                return false;
            }
        });
    }
}
