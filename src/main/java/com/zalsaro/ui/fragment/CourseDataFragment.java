package com.zalsaro.ui.fragment;

import android.os.Bundle;

/**
 * The class service tab (class_service) of a course, goods or meal page: the list the host
 * screen's "url" extra returns for "uid", with "from" when given.
 */
public class CourseDataFragment extends HostUrlListFragment {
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
}
