/*
 * Shows survey lists as pager tabs, each backed by a SurveyListFragment built from the extra
 * string passed to createFragment. initTabs sets the title and always adds a "read" tab, adding a
 * "send" tab only when the user is logged in at the time it runs. The tab list then goes to
 * setPagerItems. onResume and onPause report page start and end to Umeng analytics.
 */
package com.zalsaro.ui.activity;

import android.app.Activity;

import com.zalsaro.HSApplication;
import com.zalsaro.R;
import com.zalsaro.common.CommonFragment;
import com.zalsaro.common.CommonPagerActivity;
import com.zalsaro.ui.fragment.SurveyListFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class SurveyListActivity extends CommonPagerActivity {

    @Override
    public int getLayoutId() {
        return R.layout.common_pager_activity_view;
    }

    @Override
    public CommonFragment createFragment(String extra) {
        return SurveyListFragment.newInstance(extra);
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    protected void initTabs() {
        setTitle(R.string.title_survey_list);
        List<PagerItem> tabs = new ArrayList<>();
        PagerItem item = new PagerItem(getString(R.string.survey_tab_item_system), "read");
        tabs.add(item);
        if (HSApplication.isLogin()) {
            PagerItem item2 = new PagerItem(getString(R.string.survey_tab_item_personal), "send");
            tabs.add(item2);
        }
        setPagerItems(tabs);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SurveyListActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("SurveyListActivity");
        MobclickAgent.onResume(this);
    }
}
