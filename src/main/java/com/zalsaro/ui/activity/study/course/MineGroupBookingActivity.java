package com.zalsaro.ui.activity.study.course;

import android.text.TextUtils;

import com.zalsaro.R;
import com.zalsaro.common.BaseRecyclerListActivity;
import com.zalsaro.network.JsonObject;

/**
 * My group buys. Callers start it without a url; a url given as extra "url" is listed,
 * otherwise the empty page shows.
 */
public class MineGroupBookingActivity extends BaseRecyclerListActivity {

    @Override
    protected String getUrl() {
        String url = getIntent().getStringExtra("url");
        return url == null ? "" : url;
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.title_mine_group_booking);
    }

    @Override
    protected void loadInitData() {
        if (TextUtils.isEmpty(getUrl())) {
            onDataLoaded(new JsonObject());
        } else {
            loadData(false);
        }
    }
}
