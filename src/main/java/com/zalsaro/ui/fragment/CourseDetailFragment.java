package com.zalsaro.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;

/**
 * The introduction tab (goods_introduce) of a course or meal page: the list its url (else the
 * host screen's "url" extra) returns for "uid", with "from" when given.
 */
public class CourseDetailFragment extends HostUrlListFragment {
    public static CourseDetailFragment newInstance(String uid) {
        return newInstance(uid, null, null);
    }

    public static CourseDetailFragment newInstance(String uid, String from, String url) {
        CourseDetailFragment fragment = new CourseDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("uid", uid);
        bundle.putString("from", from);
        bundle.putString("url", url);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initData() {
        if (TextUtils.isEmpty(url)) {
            url = getActivity().getIntent().getStringExtra("url");
        }
        url = withParam(url, "uid", getArguments().getString("uid"));
        url = withParam(url, "from", getArguments().getString("from"));
    }
}
