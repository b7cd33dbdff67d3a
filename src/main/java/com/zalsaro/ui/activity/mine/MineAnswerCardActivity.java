/*
 * Shows the user's answer cards through the base recycler list activity. The path comes only from
 * the "url" extra, with no fallback, so the caller must supply it.
 */
package com.zalsaro.ui.activity.mine;

import com.zalsaro.R;
import com.zalsaro.common.BaseRecyclerListActivity;

/**
 * My answer cards: the list its "url" extra ("card/mycard") returns.
 */
public class MineAnswerCardActivity extends BaseRecyclerListActivity {

    @Override
    protected String getUrl() {
        return getIntent().getStringExtra("url");
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.title_mine_answer_card);
    }

    @Override
    protected void loadInitData() {
        loadData(false);
    }
}
