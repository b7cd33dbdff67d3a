package com.zalsaro.ui.activity.study.course;

import android.text.TextUtils;

import com.zalsaro.R;
import com.zalsaro.common.BaseRecyclerListActivity;
import com.zalsaro.network.JsonObject;

/**
 * The shopping cart: what cart/list returns (callers start it without a url), or the url given as
 * extra "url".
 */
public class ShopCartActivity extends BaseRecyclerListActivity {

    @Override
    protected String getUrl() {
        String url = getIntent().getStringExtra("url");
        return url == null ? "cart/list" : url;
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.title_shop_cart);
    }

    @Override
    protected void loadInitData() {
        if (TextUtils.isEmpty(getUrl())) {
            onDataLoaded(new JsonObject());
        } else {
            loadData(false);
        }
    }
}
