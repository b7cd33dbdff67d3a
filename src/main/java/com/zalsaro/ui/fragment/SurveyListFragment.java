package com.zalsaro.ui.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.zalsaro.common.BaseListFragment;
import com.zalsaro.controller.BaseController;
import com.zalsaro.network.JsonObject;

/**
 * A survey list tab: "type" read (system) or send (personal). It lists the host screen's "url"
 * extra with that "type"; the host gives none yet, so the empty page shows.
 */
public class SurveyListFragment extends BaseListFragment<BaseController> {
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

    /** url with key=value added to its query; an empty url or value leaves it as it is. */
    private static String withParam(String url, String key, String value) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(value)) {
            return url;
        }
        return Uri.parse(url).buildUpon().appendQueryParameter(key, value).toString();
    }

    @Override
    protected void lazyLoad() {
        if (TextUtils.isEmpty(url)) {
            // No url: the empty page shows and nothing is requested.
            if (adapter != null) {
                onDataLoaded(new JsonObject());
            }
            return;
        }
        super.lazyLoad();
    }
}
