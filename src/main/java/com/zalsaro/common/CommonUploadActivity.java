package com.zalsaro.common;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalsaro.R;
import com.zalsaro.network.ImageUpload;
import com.zalsaro.util.Utils;
import com.zalsaro.widget.CustomDialog;
import com.zalsaro.widget.CustomToast;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the post editors: keeps the draft under a key prefix (DraftCache "<prefix>title" and
 * "<prefix>content") and the pictures of the post. The layout's upload_view (a ViewGroup) holds an
 * add button: a picked picture is uploaded at once (ImageUpload) and its upload name joins
 * getImages().
 */
public abstract class CommonUploadActivity extends CommonActivity {
    private static final int REQUEST_PICK_IMAGE = 2001;
    private static final int THUMB_SIZE_DP = 60;
    private String draftKey = "";
    private final List<String> images = new ArrayList<>();
    private final List<View> imageViews = new ArrayList<>();
    private int uploadingCount;
    private ViewGroup uploadView;

    /** Called once the layout is set, before the subclass's own onCreate work. */
    public void onInitView() {
    }

    /** Called once the layout is set; subclasses that keep drafts call setDraftKey here. */
    public void setupDraftKey() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onInitView();
        setupDraftKey();
        View view = findViewById(R.id.upload_view);
        if (view instanceof ViewGroup) {
            uploadView = (ViewGroup) view;
            ImageView addView = new ImageView(this);
            addView.setImageResource(R.drawable.common_ic_add_image);
            addView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("image/*");
                    startActivityForResult(intent, REQUEST_PICK_IMAGE);
                }
            });
            uploadView.addView(addView, thumbParams());
        }
    }

    private LinearLayout.LayoutParams thumbParams() {
        int size = Utils.dp2px(this, THUMB_SIZE_DP);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        params.rightMargin = Utils.dp2px(this, 8);
        return params;
    }

    public void setDraftKey(String prefix) {
        draftKey = prefix;
    }

    /** Empties the saved draft. */
    public void clearDraft() {
        DraftCache.put(draftKey + "title", "");
        DraftCache.put(draftKey + "content", "");
    }

    /** The upload names of the post's pictures, comma-joined. */
    public String getImages() {
        return TextUtils.join(",", images);
    }

    /** The pictures a post being edited already has (comma-joined upload names). */
    public void setImages(String joined) {
        clearImages();
        if (!TextUtils.isEmpty(joined)) {
            for (String name : joined.split(",")) {
                if (!TextUtils.isEmpty(name)) {
                    images.add(name);
                }
            }
        }
    }

    public void clearImages() {
        images.clear();
        if (uploadView != null) {
            for (View view : imageViews) {
                uploadView.removeView(view);
            }
        }
        imageViews.clear();
    }

    public boolean isUploading() {
        return uploadingCount > 0;
    }

    /** While the post is being sent the title bar's buttons take no second tap; hideLoading ends it. */
    public void setSubmitting(boolean submitting) {
        if (menuTextView != null) {
            menuTextView.setEnabled(!submitting);
        }
        View iconView = findViewById(R.id.iv_menu_common_title);
        if (iconView != null) {
            iconView.setEnabled(!submitting);
        }
    }

    @Override
    public void hideLoading() {
        super.hideLoading();
        setSubmitting(false);
    }

    /** Shows a message in a dialog; html messages are rendered, a cancelable one closes by back. */
    public void showMessage(String message, boolean html, boolean cancelable) {
        new CustomDialog.Builder(this)
                .setMessage(html ? Html.fromHtml(message) : message)
                .setPositiveButton(getString(R.string.common_ok), null)
                .setCancelable(cancelable)
                .create().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            uploadImage(data.getData());
        }
    }

    private void uploadImage(final Uri uri) {
        uploadingCount++;
        try {
            InputStream in = getContentResolver().openInputStream(uri);
            if (in == null) {
                throw new IOException("no stream for " + uri);
            }
            ImageUpload.start(this, in, uri.getLastPathSegment(), new ImageUpload.Listener() {
                @Override
                public void onEnded() {
                    uploadingCount--;
                }

                @Override
                public void onUploaded(String attachName) {
                    images.add(attachName);
                    if (uploadView != null) {
                        ImageView thumbView = new ImageView(CommonUploadActivity.this);
                        thumbView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        thumbView.setImageURI(uri);
                        imageViews.add(thumbView);
                        uploadView.addView(thumbView, uploadView.getChildCount() - 1, thumbParams());
                    }
                }
            });
        } catch (IOException e) {
            uploadingCount--;
            CustomToast.show(R.string.common_image_read_failed);
        }
    }
}
