package com.zalsaro.ui.activity.question;

import com.zalsaro.common.BaseRecyclerListActivity;
import com.zalsaro.network.JsonObject;
import com.zalsaro.network.UrlHelper;

/**
 * A chapter section's questions: the list its "url" extra (the section's action_url) returns,
 * titled with the answer's "title".
 */
public class QuestionShowActivity extends BaseRecyclerListActivity {

    @Override
    protected String getUrl() {
        return getIntent().getStringExtra("url");
    }

    @Override
    protected void loadInitData() {
        // The chapter screen keeps each section's answer for 300 s (its offline cache), so the
        // request asks for the same span and a cached section opens without the network.
        urlHelper = new UrlHelper(getUrl(), 300);
        loadData(false);
    }

    @Override
    public void onDataLoaded(JsonObject data) {
        super.onDataLoaded(data);
        setTitle(data.get("title"));
    }
}
