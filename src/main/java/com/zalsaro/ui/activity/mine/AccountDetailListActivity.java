package com.zalsaro.ui.activity.mine;

import com.zalsaro.R;
import com.zalsaro.common.BaseRecyclerListActivity;

/**
 * Wallet bill details: the list "account/detail" (or the "url" extra) returns.
 */
public class AccountDetailListActivity extends BaseRecyclerListActivity {

    @Override
    protected String getUrl() {
        String url = getIntent().getStringExtra("url");
        return url == null ? "account/detail" : url;
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.title_account_detail_list);
    }

    @Override
    protected void loadInitData() {
        loadData(false);
    }
}
