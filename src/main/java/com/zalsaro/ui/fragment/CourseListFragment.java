package com.zalsaro.ui.fragment;

import android.os.Bundle;

import com.zalsaro.common.BaseListFragment;
import com.zalsaro.controller.BaseController;

/**
 * The courses a meal contains (tab course_contain): the list its url ("meal/goods?meal_id=...") returns.
 */
public class CourseListFragment extends BaseListFragment<BaseController> {
    public static CourseListFragment newInstance(String url) {
        CourseListFragment fragment = new CourseListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initData() {
    }
}
