package com.zalsaro.ui.activity.general;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.zalsaro.R;
import com.zalsaro.common.CommonActivity;
import com.zalsaro.network.HttpHelper;
import com.zalsaro.network.JsonObject;
import com.zalsaro.network.UrlHelper;
import com.zalsaro.widget.CustomToast;

import java.util.HashMap;

/**
 * Feedback, sent to suggest/post with the "type" (31 login, 32 register, ...) and "refer_id"
 * callers give, or to the "url" of the "suggest" action; "message" may carry a "hint" for the text box. RESULT_OK once it is sent.
 */
public class SuggestionActivity extends CommonActivity implements HttpHelper.HttpListener {
    private EditText contentEdit;

    @Override
    public int getLayoutId() {
        return R.layout.activity_suggestion;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_suggestion);
        contentEdit = (EditText) findViewById(R.id.et_suggest_content);
        HashMap<String, String> message = (HashMap<String, String>) getIntent().getSerializableExtra("message");
        if (message != null && !TextUtils.isEmpty(message.get("hint"))) {
            contentEdit.setHint(message.get("hint"));
        }
        findViewById(R.id.btn_suggest_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = contentEdit.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    CustomToast.show("请输入反馈内容");
                    return;
                }
                // Opened by the "suggest" action, its url (suggest/post with the type and what the
                // feedback is about) is sent as it is.
                String action = getIntent().getStringExtra("url");
                UrlHelper url = new UrlHelper(TextUtils.isEmpty(action) ? "suggest/post" : action);
                if (TextUtils.isEmpty(action)) {
                    url.addParam("type", getIntent().getStringExtra("type"));
                    url.addParam("refer_id", getIntent().getStringExtra("refer_id"));
                }
                url.addParam("content", content);
                showLoading();
                new HttpHelper(SuggestionActivity.this).request(url, SuggestionActivity.this);
            }
        });
    }

    @Override
    public void onSuccess(JsonObject response, int type) {
        CustomToast.show(response.get("msg"));
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public boolean onFinish(int type) {
        hideLoading();
        return false;
    }

    @Override
    public boolean onError(JsonObject response, int type, boolean netError) {
        return false;
    }
}
