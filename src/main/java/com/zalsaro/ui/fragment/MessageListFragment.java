package com.zalsaro.ui.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.zalsaro.common.BaseListFragment;
import com.zalsaro.controller.BaseController;
import com.zalsaro.network.JsonObject;

/**
 * A message list tab: "type" read (received) or send (sent). It lists the host screen's "url"
 * extra with that "type"; the host gives none yet, so the empty page shows. With "refresh" (new
 * messages) the first load asks for a fresh copy (data_ver=0).
 */
public class MessageListFragment extends BaseListFragment<BaseController> {
    public static MessageListFragment newInstance(boolean refresh, String type) {
        MessageListFragment fragment = new MessageListFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("refresh", refresh);
        bundle.putString("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initData() {
        url = withParam(getActivity().getIntent().getStringExtra("url"), "type", getArguments().getString("type"));
    }

    /** A refresh loads with data_ver=0; otherwise the url is loaded as it is. */
    @Override
    protected boolean isAutoLoad() {
        return !getArguments().getBoolean("refresh");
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
