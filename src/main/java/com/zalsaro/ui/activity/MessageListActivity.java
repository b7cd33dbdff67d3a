/*
 * Hosts a tabbed pager of message lists. initTabs declares the tabs as title/type pairs, and
 * createFragment builds a MessageListFragment for each type. The "read" tab is always present,
 * while the "send" tab exists only when HSApplication reports a logged-in user, so a logged-out
 * user sees a single tab.
 */
package com.zalsaro.ui.activity;

import android.app.Activity;

import com.zalsaro.HSApplication;
import com.zalsaro.R;
import com.zalsaro.common.CommonFragment;
import com.zalsaro.common.CommonPagerActivity;
import com.zalsaro.ui.fragment.MessageListFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MessageListActivity extends CommonPagerActivity {

    /**
     * 设置页面布局
     * @return 页面的布局
     */
    @Override
    public int getLayoutId() {
        return R.layout.common_pager_activity_view;
    }

    @Override
    public CommonFragment createFragment(String type) {
        // Every tab's fragment receives the same "refresh" flag from the launching intent, which
        // defaults to false when the extra is absent.
        return MessageListFragment.newInstance(getIntent().getBooleanExtra("refresh", false), type);
    }

    /**
     * 获取Activity
     * @return Activity本身
     */
    @Override
    public Activity getActivity() {
        return this;
    }

    /**
     * 初始化标签页
     */
    @Override
    protected void initTabs() {
        setTitle(R.string.title_message_list);
        List<PagerItem> pagerItemList = new ArrayList<>();
        //添加标题和类型
        pagerItemList.add(new PagerItem(getString(R.string.message_tab_item_personal), "read"));
        // The login state is checked when the tabs are built, so it decides the tab count for this
        // pager.
        if(HSApplication.isLogin()) {
            pagerItemList.add(new PagerItem(getString(R.string.message_tab_item_send), "send"));
        }
        setPagerItems(pagerItemList);

    }


    /**
     * 设置页面统计 onResume方法在前部分
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("MessageListActivity");
        MobclickAgent.onResume(this);
    }

    /**
     * 设置页面统计 onPause后部分
     */
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MessageListActivity");
        MobclickAgent.onPause(this);
    }
}
