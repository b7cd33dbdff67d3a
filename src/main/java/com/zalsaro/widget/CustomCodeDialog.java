/*
 * Builds the captcha dialog from a Builder that holds the context, the phone and an optional
 * listener. create() inflates the layout, loads the image once and reloads it on each tap on the
 * image. On confirm it checks the trimmed code: an empty code shows a toast and keeps the dialog
 * open; otherwise the dialog closes and the listener gets the code.
 */
package com.zalsaro.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.zalsaro.R;
import com.zalsaro.common.wrapper.AppImageLoader;
import com.zalsaro.util.Utils;

/**
 * The image captcha dialog: shows the server's captcha image for a phone (a tap loads a new one)
 * and hands the code typed in to the listener on confirm.
 */
public class CustomCodeDialog extends Dialog {

    public CustomCodeDialog(Context context) {
        super(context, R.style.CustomDialog);
    }

    public static class Builder {
        private final Context context;
        private final String phone;
        private OnInputCodeListener listener;

        public Builder(Context context, String phone) {
            this.context = context;
            this.phone = phone;
        }

        public Builder setOnInputCodeListener(OnInputCodeListener listener) {
            this.listener = listener;
            return this;
        }

        public CustomCodeDialog create() {
            final CustomCodeDialog dialog = new CustomCodeDialog(context);
            dialog.setContentView(R.layout.dialog_image_code);
            final ImageView image = (ImageView) dialog.findViewById(R.id.iv_image_code);
            final EditText input = (EditText) dialog.findViewById(R.id.et_image_code);
            // The first image is requested while the dialog is built, before it is shown.
            loadImage(image);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadImage(image);
                }
            });
            dialog.findViewById(R.id.btn_image_code_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Surrounding spaces are dropped, so input of spaces alone counts as empty.
                    String code = input.getText().toString().trim();
                    if (TextUtils.isEmpty(code)) {
                        CustomToast.show("请输入图形验证码");
                        return;
                    }
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onInputCode(code);
                    }
                }
            });
            return dialog;
        }

        private void loadImage(final ImageView image) {
            // The phone is trimmed and URL-encoded into the query. The current time in
            // milliseconds is added so each reload asks for a different URL.
            String url = Utils.getFullUrl("user/imageCode?phone=" + Uri.encode(phone.trim()) + "&t=" + System.currentTimeMillis());
            // R.drawable.default_image is passed to the loader; on failure, the drawable the
            // loader hands back is shown in place of the captcha.
            AppImageLoader.fetchBitmap(context, url, R.drawable.default_image, new AppImageLoader.OnGetBitmap() {
                @Override
                public boolean onBitmapReady(Bitmap bitmap) {
                    image.setImageBitmap(bitmap);
                    return true;
                }

                @Override
                public boolean onLoadFailed(Drawable drawable) {
                    image.setImageDrawable(drawable);
                    return true;
                }
            });
        }

        public interface OnInputCodeListener {
            void onInputCode(String code);
        }
    }
}
