package com.zalsaro.ui.activity.study.course;

import com.zalsaro.common.BaseRecyclerListActivity;

/**
 * A server list (my courses, my goods, my topics, a board's topics): the list its "url"
 * extra returns, under its "title" extra when one is given.
 */
public class SearchListActivity extends BaseRecyclerListActivity {

    @Override
    protected String getUrl() {
        return getIntent().getStringExtra("url");
    }

    @Override
    protected String getTitleText() {
        String title = getIntent().getStringExtra("title");
        return title == null ? "" : title;
    }

    @Override
    protected void loadInitData() {
        loadData(false);
    }
}
