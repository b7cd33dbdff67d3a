/*
 * Supplies the url, title and row adapter that BaseRecyclerListActivity works with, and
 * loadInitData starts the first load with loadData(false).
 */
package com.zalsaro.ui.activity.study.course;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zalsaro.R;
import com.zalsaro.adapter.MineCourseGroupAdapter;
import com.zalsaro.common.BaseRecyclerListActivity;

/**
 * My group buys ("gbuying/mine", or the "url" extra), each row bound by MineCourseGroupAdapter.
 */
public class MineGroupBookingActivity extends BaseRecyclerListActivity {

    @Override
    protected String getUrl() {
        String url = getIntent().getStringExtra("url");
        // Only a missing extra falls back to the default; an empty string extra is used as given.
        return url == null ? "gbuying/mine" : url;
    }

    @Override
    protected BaseQuickAdapter initAdapter() {
        // The adapter is built once and kept in the inherited field, so later calls return the
        // same instance bound to mRvContentList, with the loading page as its empty view while it
        // has no rows.
        if (adapter == null) {
            adapter = new MineCourseGroupAdapter(R.layout.layout_course_pin);
            adapter.bindToRecyclerView(mRvContentList);
            adapter.setEmptyView(R.layout.view_loading_page);
        }
        return adapter;
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.title_mine_group_booking);
    }

    @Override
    protected void loadInitData() {
        loadData(false);
    }
}
