package com.zalsaro.ui.activity.study.studycenter;

import android.text.TextUtils;

import com.zalsaro.R;
import com.zalsaro.common.BaseRecyclerListActivity;
import com.zalsaro.network.JsonObject;

/**
 * This week's study tasks. Callers start it without a url; a url given as extra "url" is
 * listed, otherwise the empty page shows.
 */
public class WeekStudyActivity extends BaseRecyclerListActivity {

    @Override
    protected String getUrl() {
        String url = getIntent().getStringExtra("url");
        return url == null ? "" : url;
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.title_week_study);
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
