package com.zalsaro.ui.fragment;

import android.os.Bundle;

/**
 * A survey list tab: "type" read (system) or send (personal). It lists the host screen's "url"
 * extra with that "type"; the host gives none yet, so the empty page shows.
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
        url = withParam(getActivity().getIntent().getStringExtra("url"), "type", getArguments().getString("type"));
    }
}
