package com.zalsaro.ui.activity.study.studycenter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.zalsaro.R;
import com.zalsaro.common.BaseRecyclerListActivity;
import com.zalsaro.network.JsonObject;

/**
 * Study task settings. Callers start it without a url; a url given as extra "url" is listed,
 * otherwise the empty page shows. The title bar's save item ends it with RESULT_OK, on which the
 * study centre reloads.
 */
public class StudySettingActivity extends BaseRecyclerListActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTvMenuText.setVisibility(View.VISIBLE);
        mTvMenuText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @Override
    protected String getUrl() {
        String url = getIntent().getStringExtra("url");
        return url == null ? "" : url;
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.title_study_setting);
    }

    @Override
    protected String getMenuText() {
        return getString(R.string.menu_save);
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
