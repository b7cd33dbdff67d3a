/*
 * Loads a page from the url extra and shows it: the intent's title at first, then the answer's
 * title and its content as HTML in the WebView. The loading view shown in onCreate is hidden in
 * onFinish.
 */
package com.zalsaro.ui.activity.general;

import android.os.Bundle;
import android.webkit.WebView;

import com.zalsaro.R;
import com.zalsaro.common.CommonActivity;
import com.zalsaro.network.HttpHelper;
import com.zalsaro.network.JsonObject;
import com.zalsaro.network.UrlHelper;

/**
 * Shows the page its "url" returns: the answer's title in the title bar and its html content.
 */
public class WebBaseViewActivity extends CommonActivity implements HttpHelper.HttpListener {
    private WebView webView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_web_base_view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = (WebView) findViewById(R.id.wv_content);
        setTitle(getIntent().getStringExtra("title"));
        showLoading();
        new HttpHelper(this).request(new UrlHelper(getIntent().getStringExtra("url")), this);
    }

    @Override
    public void onSuccess(JsonObject response, int type) {
        // Replaces the title taken from the intent with the answer's.
        setTitle(response.get("title"));
        // With a null base url the content is loaded as HTML data in UTF-8, and relative links
        // have no site to resolve against.
        webView.loadDataWithBaseURL(null, response.get("content"), "text/html", "UTF-8", null);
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
