package com.zalsaro.ui.activity.mine;

import com.zalsaro.R;
import com.zalsaro.common.BaseRecyclerListActivity;

/**
 * An exam's answer card: the list its "url" extra returns. Its rows (UIResolveItem) close it
 * when one is tapped and jump the exam to that question.
 */
public class ExamCardInfoActivity extends BaseRecyclerListActivity {

    @Override
    protected String getUrl() {
        return getIntent().getStringExtra("url");
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.title_exam_card_info);
    }

    @Override
    protected void loadInitData() {
        loadData(false);
    }
}
