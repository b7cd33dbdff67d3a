package com.zalsaro.ui.activity.mine;

import android.text.TextUtils;

import com.zalsaro.R;
import com.zalsaro.common.BaseRecyclerListActivity;
import com.zalsaro.network.JsonObject;

/**
 * Wallet withdrawal. Callers start it without a url; a url given as extra "url" is listed,
 * otherwise the empty page shows.
 */
public class WithdrawalActivity extends BaseRecyclerListActivity {

    @Override
    protected String getUrl() {
        String url = getIntent().getStringExtra("url");
        return url == null ? "" : url;
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.title_withdrawal);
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
