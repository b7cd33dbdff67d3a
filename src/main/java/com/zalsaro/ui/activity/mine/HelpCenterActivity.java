/*
 * Shows the help-centre list through the base recycler list activity. The path comes only from the
 * "url" extra, with no fallback, so the caller must supply it.
 */
package com.zalsaro.ui.activity.mine;

import com.zalsaro.R;
import com.zalsaro.common.BaseRecyclerListActivity;

/**
 * Help centre: the list its "url" extra ("article/guide?type=topic") returns.
 */
public class HelpCenterActivity extends BaseRecyclerListActivity {

    @Override
    protected String getUrl() {
        return getIntent().getStringExtra("url");
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.title_help_center);
    }

    @Override
    protected void loadInitData() {
        loadData(false);
    }
}
