package com.zalsaro.ui.activity;

import com.zalsaro.R;
import com.zalsaro.common.BaseRecyclerListActivity;
import com.zalsaro.event.CommenEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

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

    /** A closed exam (event 35) reloads the list, so a handed-in paper shows its result. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void examClosed(CommenEvent event) {
        if (event.getCode() == 35) {
            loadData(true);
        }
    }
}
