package com.zalsaro.ui.fragment;

import android.net.Uri;
import android.text.TextUtils;

import com.zalsaro.common.BaseListFragment;
import com.zalsaro.controller.BaseController;
import com.zalsaro.network.JsonObject;

/**
 * A tab of a detail or message screen listing what the host screen's url returns, with the tab's
 * own parameters added (see initData of the subclasses); with no url the empty page shows and
 * nothing is requested.
 */
public abstract class HostUrlListFragment extends BaseListFragment<BaseController> {

    /** url with key=value added to its query; an empty url or value leaves it as it is. */
    protected static String withParam(String url, String key, String value) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(value)) {
            return url;
        }
        return Uri.parse(url).buildUpon().appendQueryParameter(key, value).toString();
    }

    @Override
    protected void lazyLoad() {
        if (TextUtils.isEmpty(url)) {
            if (adapter != null) {
                onDataLoaded(new JsonObject());
            }
            return;
        }
        super.lazyLoad();
    }
}
