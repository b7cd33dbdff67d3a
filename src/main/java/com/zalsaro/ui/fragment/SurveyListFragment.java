package com.zalsaro.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;

/**
 * A survey list tab: "type" read (system) or send (personal). It lists the host screen's "url"
 * extra (survey/list when it gives none) with that "type".
 */
public class SurveyListFragment extends HostUrlListFragment {
    public static SurveyListFragment newInstance(String type) {
        SurveyListFragment fragment = new SurveyListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initData() {
        String hostUrl = getActivity().getIntent().getStringExtra("url");
        url = withParam(TextUtils.isEmpty(hostUrl) ? "survey/list" : hostUrl, "type", getArguments().getString("type"));
    }
}
