/*
 * Study tab host: a pager fragment whose tab list comes from the "study/tabs" URL, where each tab
 * URL becomes a StudyListFragment, with an analytics page start and end reported on resume and
 * pause. It supplies no menu items, broadcast receiver or intent filter.
 */
package com.zalsaro.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;

import com.zalsaro.R;
import com.zalsaro.common.CommonFragment;
import com.zalsaro.common.CommonPagerFragment;
import com.umeng.analytics.MobclickAgent;

public class StudyFragment extends CommonPagerFragment {

    public static StudyFragment newInstance(String title) {
        StudyFragment fragment = new StudyFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    protected String getTitle() {
        return getString(R.string.fragment_title_study);
    }

    @Override
    protected void initMenuItems() {

    }

    @Override
    protected String getTabUrl() {
        return "study/tabs";
    }

    /**
     * The tab title is ignored; only the URL is passed on to the list page.
     */
    @Override
    protected CommonFragment createFragment(String url, String title) {
        return StudyListFragment.newInstance(url);
    }


    @Override
    protected BroadcastReceiver createReceiver() {
        return null;
    }

    @Override
    protected IntentFilter createFilter() {
        return null;
    }

    /**
     * Paired with onResume under the same page name, so each visible stretch of this page is
     * reported as one analytics page session.
     */
    @Override
    public void onPause() {
        super.onPause();
        // 统计相关
        MobclickAgent.onPageEnd("StudyFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        // 统计相关
        MobclickAgent.onPageStart("StudyFragment");
    }
}
