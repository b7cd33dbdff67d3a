package com.zalsaro.ui.activity.question;

import com.zalsaro.common.BaseRecyclerListActivity;

/**
 * Marked questions: the list its "url" extra ("question/markMat") returns, under its "title" extra;
 * its rows are question_image rows, which open their marked sections.
 */
public class QuestionListActivity extends BaseRecyclerListActivity {

    @Override
    protected String getUrl() {
        return getIntent().getStringExtra("url");
    }

    @Override
    protected boolean isMultiType() {
        return false;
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
