package com.zalsaro.ui.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.zalsaro.common.BaseListFragment;
import com.zalsaro.controller.BaseController;
import com.zalsaro.network.JsonObject;

/**
 * The class service tab (class_service) of a course, goods or meal page: the list the host
 * screen's "url" extra returns for "uid", with "from" when given.
 */
public class CourseDataFragment extends BaseListFragment<BaseController> {
    public static CourseDataFragment newInstance(String uid) {
        return newInstance(uid, null);
    }

    public static CourseDataFragment newInstance(String uid, String from) {
        CourseDataFragment fragment = new CourseDataFragment();
        Bundle bundle = new Bundle();
        bundle.putString("uid", uid);
        bundle.putString("from", from);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initData() {
        url = withParam(getActivity().getIntent().getStringExtra("url"), "uid", getArguments().getString("uid"));
        url = withParam(url, "from", getArguments().getString("from"));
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
