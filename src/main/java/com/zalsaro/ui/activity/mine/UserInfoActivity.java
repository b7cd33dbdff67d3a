package com.zalsaro.ui.activity.mine;

import com.zalsaro.R;
import com.zalsaro.common.BaseRecyclerListActivity;

/**
 * A user's page: the list its "url" extra (the user's user_url) returns.
 */
public class UserInfoActivity extends BaseRecyclerListActivity {

    @Override
    protected String getUrl() {
        return getIntent().getStringExtra("url");
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.title_user_info);
    }

    @Override
    protected void loadInitData() {
        loadData(false);
    }
}
