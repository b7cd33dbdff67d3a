/*
 * Builds the fragment with only a "url" argument. initData is empty, so no parameters are added to
 * that url here, unlike the subclasses of HostUrlListFragment.
 */
package com.zalsaro.ui.fragment;

import android.os.Bundle;

import com.zalsaro.common.BaseListFragment;
import com.zalsaro.controller.BaseController;

/**
 * A course's reviews (tab course_appraise): the list its url ("appraise/list?meal_id=...") returns.
 */
public class CourseExamFragment extends BaseListFragment<BaseController> {
    public static CourseExamFragment newInstance(String url) {
        CourseExamFragment fragment = new CourseExamFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initData() {
    }
}
