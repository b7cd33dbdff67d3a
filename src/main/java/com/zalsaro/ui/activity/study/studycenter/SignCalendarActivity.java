package com.zalsaro.ui.activity.study.studycenter;

import android.text.TextUtils;

import com.zalsaro.R;
import com.zalsaro.common.BaseRecyclerListActivity;
import com.zalsaro.network.JsonObject;

/**
 * Daily sign-in. Callers start it without a url (only "study_center", which changes nothing
 * here); a url given as extra "url" is listed, otherwise the empty page shows.
 */
public class SignCalendarActivity extends BaseRecyclerListActivity {

    @Override
    protected String getUrl() {
        String url = getIntent().getStringExtra("url");
        return url == null ? "" : url;
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.title_sign_calendar);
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
