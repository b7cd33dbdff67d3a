package com.zalsaro.ui.activity.question;

import com.zalsaro.common.BaseRecyclerListActivity;

/**
 * Marked questions: the list its "url" extra ("question/markMat") returns, under its "title" extra.
 */
public class QuestionListActivity extends BaseRecyclerListActivity {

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
