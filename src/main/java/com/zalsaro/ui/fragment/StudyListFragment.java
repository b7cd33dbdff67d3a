package com.zalsaro.ui.fragment;

import android.os.Bundle;

import com.zalsaro.common.BaseListFragment;
import com.zalsaro.controller.BaseController;

/**
 * One tab of the study page: the list its url (from study/tabs) returns.
 */
public class StudyListFragment extends BaseListFragment<BaseController> {
    public static StudyListFragment newInstance(String url) {
        StudyListFragment fragment = new StudyListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initData() {
    }
}
