package com.zalsaro.ui.activity.correct;

import com.zalsaro.R;
import com.zalsaro.common.BaseRecyclerListActivity;

/**
 * Papers a teacher corrects: the list its "url" extra ("correct/myCorrect") returns.
 */
public class PaperListActivity extends BaseRecyclerListActivity {

    @Override
    protected String getUrl() {
        return getIntent().getStringExtra("url");
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.title_paper_list);
    }

    @Override
    protected void loadInitData() {
        loadData(false);
    }
}
