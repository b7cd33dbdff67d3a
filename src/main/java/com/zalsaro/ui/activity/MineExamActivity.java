package com.zalsaro.ui.activity;

import com.zalsaro.R;
import com.zalsaro.common.BaseRecyclerListActivity;

/**
 * My exams: the list its "url" extra ("appraise/myAppraise") returns.
 */
public class MineExamActivity extends BaseRecyclerListActivity {

    @Override
    protected String getUrl() {
        return getIntent().getStringExtra("url");
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.title_mine_exam);
    }

    @Override
    protected void loadInitData() {
        loadData(false);
    }
}
