/*
 * Compose screen for a message to one user. onCreate fills the title from the "title" extra,
 * falling back to the saved draft when that extra is empty; it always fills the content from the
 * draft and takes the receiver from "user_read". submitMessage checks that both fields are
 * non-empty, then posts them to "message/post" through HttpHelper. onSuccess shows the server's
 * msg, clears both fields and finishes. onStop saves both fields to DraftCache under the
 * "message_" prefix, so unsent text survives leaving the screen.
 */
package com.zalsaro.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalsaro.R;
import com.zalsaro.common.CommonUploadActivity;
import com.zalsaro.common.DraftCache;
import com.zalsaro.network.HttpHelper;
import com.zalsaro.network.JsonObject;
import com.zalsaro.network.UrlHelper;
import com.zalsaro.widget.CustomToast;
import com.umeng.analytics.MobclickAgent;

public class MessagePostActivity extends CommonUploadActivity implements HttpHelper.HttpListener {

    private EditText titleEdit;
    private EditText contentEdit;
    private String draftPrefix;
    private String receiverId;

    private void submitMessage() {
        String title = titleEdit.getText().toString();
        String content = contentEdit.getText().toString();
        // Title is checked before content, so when both are empty only the empty-title toast
        // appears.
        if (TextUtils.isEmpty(title)) {
            CustomToast.show(R.string.post_empty_title);
            return;
        }
        if (TextUtils.isEmpty(content)) {
            CustomToast.show(R.string.post_empty_content);
            return;
        }
        // The loading indicator shown here is hidden again in onSuccess and onFinish.
        showLoading();
        UrlHelper urlHelper = new UrlHelper("message/post");
        urlHelper.addParam("title", titleEdit.getText().toString());
        urlHelper.addParam("content", contentEdit.getText().toString());
        // The receiver is the "user_read" id received in onCreate, unchanged.
        urlHelper.addParam("user_read", receiverId);
        new HttpHelper(this).request(urlHelper, this);
    }

    /**
     * 设置页面布局
     *
     * @return 页面的布局
     */
    @Override
    public int getLayoutId() {
        return R.layout.message_post_view;
    }

    @Override
    public void onSuccess(JsonObject data, int id) {
        hideLoading();
        CustomToast.show(data.get("msg"));

        // Clearing the fields before finish matters because onStop runs afterwards and saves these
        // now-empty strings, so a sent message is not restored as a draft next time.
        titleEdit.setText(null);
        contentEdit.setText(null);
        finish();
    }

    @Override
    public boolean onFinish(int id) {
        hideLoading();
        return false;
    }

    @Override
    public boolean onError(JsonObject data, int id, boolean netError) {
        return false;
    }

    /**
     * 获取Activity
     *
     * @return Activity本身
     */
    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void onInitView() {
        setTitleVisible(false);
    }

    /**
     * 创建时的操作
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_post_message);

        String title = getIntent().getStringExtra("title");
        receiverId = getIntent().getStringExtra("user_read");
        draftPrefix = "message_";

        titleEdit = (EditText) findViewById(R.id.title);
        titleEdit.setText(title);
        // A title passed in, for example a reply title, wins over the draft; the draft title is
        // used only when the extra is null or empty.
        if (TextUtils.isEmpty(title)) {
            titleEdit.setText(DraftCache.get(draftPrefix + "title"));
        }

        contentEdit = (EditText) findViewById(R.id.content);
        // The content draft is restored even when a reply title was passed in.
        contentEdit.setText(DraftCache.get(draftPrefix + "content"));
        // When a title is already present, focus moves to the content field so typing starts
        // there.
        if (titleEdit.getText().length() > 0) {
            contentEdit.requestFocus();
        }

        final TextView tvSuggestWordCount = (TextView) findViewById(R.id.tv_suggest_word_count);
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The counter shows the current length over 200, e.g. 12 characters gives
                // "12/200"; nothing in this class stops input beyond 200.
                tvSuggestWordCount.setText(String.valueOf(charSequence.length() + "/200"));
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


        Button btnCommit = (Button) findViewById(R.id.btn_suggest_commit);
        btnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitMessage();
            }
        });


    }
    /**
     * 设置页面统计 onResume方法在前部分
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("MessagePostActivity");
        MobclickAgent.onResume(this);
    }

    /**
     * 设置页面统计 onPause后部分
     */
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MessagePostActivity");
        MobclickAgent.onPause(this);
    }
    /**
     * 停止时保存草稿
     */
    @Override
    public void onStop() {
        super.onStop();
        // Saves on every stop, including after a successful send, when the fields have already
        // been emptied.
        DraftCache.put(draftPrefix + "title", titleEdit.getText().toString());
        DraftCache.put(draftPrefix + "content", contentEdit.getText().toString());
    }
}
