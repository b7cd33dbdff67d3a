/*
 * Gives BaseRecyclerListActivity the caller's url and a fixed title, and loadInitData begins
 * loading with loadData(false).
 */
package com.zalsaro.ui.activity.study.course;

import com.zalsaro.R;
import com.zalsaro.common.BaseRecyclerListActivity;

/**
 * My orders: the list its "url" extra ("orders/list") returns.
 */
public class OrderListActivity extends BaseRecyclerListActivity {

    @Override
    protected String getUrl() {
        // There is no default here: the url comes only from the extra.
        return getIntent().getStringExtra("url");
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.title_order_list);
    }

    @Override
    protected void loadInitData() {
        loadData(false);
    }
}
