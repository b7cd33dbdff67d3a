/*
 * Lets the user write a reply, optionally with pictures, and post it to the url given in the
 * intent. onCreate fills in the title, the quoted refer_text (hidden when empty) and, in edit
 * mode, the old content and images. The submit button calls submit, which rejects empty text, adds
 * content, images and whichever PASSED_EXTRAS are present, and sends the request. On success the
 * answer's msg is toasted and the screen ends with RESULT_OK and reply_count.
 */
package com.zalsaro.ui.activity.general;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalsaro.R;
import com.zalsaro.common.CommonUploadActivity;
import com.zalsaro.network.HttpHelper;
import com.zalsaro.network.JsonObject;
import com.zalsaro.network.UrlHelper;
import com.zalsaro.widget.CustomToast;

/**
 * Writes a reply (with pictures) and posts it to the "url" extra, quoting "refer_text" and
 * sending "refer_id" and "unsolved" when given. With "is_edit" it edits the reply "reply_id",
 * starting from its "value" and "images". Ends with RESULT_OK and the answer's "reply_count".
 */
public class CommentPostActivity extends CommonUploadActivity implements HttpHelper.HttpListener {
    /**
     * Extras copied into the request only when non-empty; a new reply without reply_id sends just
     * refer_id and unsolved, when the caller gave them.
     */
    private static final String[] PASSED_EXTRAS = {"refer_id", "reply_id", "unsolved"};
    private EditText contentEdit;

    @Override
    public int getLayoutId() {
        return R.layout.activity_comment_post;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        // A missing or empty title extra falls back to title_comment_post.
        setTitle(TextUtils.isEmpty(title) ? getString(R.string.title_comment_post) : title);

        TextView referView = (TextView) findViewById(R.id.tv_comment_refer);
        String referText = intent.getStringExtra("refer_text");
        referView.setText(referText);
        referView.setVisibility(TextUtils.isEmpty(referText) ? View.GONE : View.VISIBLE);

        contentEdit = (EditText) findViewById(R.id.et_comment_content);
        if (intent.getBooleanExtra("is_edit", false)) {
            String value = intent.getStringExtra("value");
            // The stored value is HTML, turned into styled text for editing; a missing value gives
            // an empty box.
            contentEdit.setText(Html.fromHtml(value == null ? "" : value));
            setImages(intent.getStringExtra("images"));
        }

        findViewById(R.id.btn_comment_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        // Trimmed, so a reply of only spaces counts as empty and is never sent.
        String content = contentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            CustomToast.show(R.string.toast_comment_empty);
            return;
        }
        UrlHelper url = new UrlHelper(getIntent().getStringExtra("url"));
        url.addParam("content", content);
        // The images come from the upload base class, the same one setImages filled in edit mode.
        url.addParam("images", getImages());
        for (String key : PASSED_EXTRAS) {
            String value = getIntent().getStringExtra(key);
            if (!TextUtils.isEmpty(value)) {
                url.addParam(key, value);
            }
        }
        showLoading();
        new HttpHelper(this).request(url, this);
    }

    @Override
    public void onSuccess(JsonObject response, int type) {
        // The toast is skipped when the answer carries no msg, but the screen still closes.
        if (!TextUtils.isEmpty(response.get("msg"))) {
            CustomToast.show(response.get("msg"));
        }
        Intent data = new Intent();
        data.putExtra("reply_count", response.getInt("reply_count"));
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public boolean onFinish(int type) {
        // Closes the loading view that submit showed before the request.
        hideLoading();
        return false;
    }

    @Override
    public boolean onError(JsonObject response, int type, boolean netError) {
        return false;
    }
}
