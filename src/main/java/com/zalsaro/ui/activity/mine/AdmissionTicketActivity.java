/*
 * Lists admission tickets through the base recycler list activity, loading "exam/myTicket" unless
 * the caller passes a "url" extra.
 */
package com.zalsaro.ui.activity.mine;

import com.zalsaro.R;
import com.zalsaro.common.BaseRecyclerListActivity;

/**
 * Admission tickets: the list "exam/myTicket" (or the "url" extra) returns.
 */
public class AdmissionTicketActivity extends BaseRecyclerListActivity {

    @Override
    protected String getUrl() {
        String url = getIntent().getStringExtra("url");
        // Only a missing extra falls back to the default path.
        return url == null ? "exam/myTicket" : url;
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.title_admission_ticket);
    }

    @Override
    protected void loadInitData() {
        loadData(false);
    }
}
