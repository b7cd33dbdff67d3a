/*
 * Forum host: a pager fragment whose tabs come from "board/tabs?new_tab=1", each tab being a
 * TopicContentFragment for one board. Its title bar hides the back button and shows two icons: a
 * search icon that forwards to the current tab's openSearch, and a menu icon listing the user's
 * own topics, replies and saved posts. A forum-update broadcast clears the cached tab data and
 * reloads it, and a sticky code 39 event reloads the current tab.
 */
package com.zalsaro.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsaro.R;
import com.zalsaro.common.CommonFragment;
import com.zalsaro.common.CommonPagerFragment;
import com.zalsaro.common.LocalJsonCache;
import com.zalsaro.event.CommenEvent;
import com.zalsaro.ui.activity.question.BoardManageActivity;
import com.zalsaro.ui.activity.study.course.SearchListActivity;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TopicFragment extends CommonPagerFragment {
    private TextView tvTitle;
    private ImageView ivMenuSecondCommonTitle;

    public static TopicFragment newInstance(String title) {
        TopicFragment fragment = new TopicFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_topic_content;
    }

    @Override
    protected CommonFragment createFragment(String url, String title) {
        return TopicContentFragment.newInstance(url, title);
    }

    /**
     * Relies on initTitleBar having run, since that is where tvTitle is assigned.
     */
    @Override
    public void setTitle(CharSequence title) {
        tvTitle.setText(title);
    }

    @Override
    public void initTitleBar(View view) {
        super.initTitleBar(view);
        ((ImageView) view.findViewById(R.id.iv_back_common)).setVisibility(View.GONE);
        ivMenuSecondCommonTitle = (ImageView) view.findViewById(R.id.iv_menu_second_common_title);
        ivMenuSecondCommonTitle.setVisibility(View.VISIBLE);
        ImageView ivMenuCommonTitle = (ImageView) view.findViewById(R.id.iv_menu_common_title);
        ivMenuCommonTitle.setVisibility(View.VISIBLE);
        ivMenuCommonTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMenu(view);
            }
        });
        tvTitle = (TextView) view.findViewById(R.id.tv_title_common);
        tvTitle.setText(getTitle());
        setupSearchClick();
    }

    @Override
    protected String getTitle() {
        return getString(R.string.fragment_title_forum);
    }

    @Override
    protected void initMenuItems() {
        setTitleRightClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), BoardManageActivity.class));
            }
        });
        menuItems.clear();
        menuItems.add(new CommonFragment.MenuItem(getString(R.string.menu_item_my_topic),
                R.drawable.ic_topic_ask, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SearchListActivity.class);
                intent.putExtra("title", getString(R.string.topic_list_title_mine));
                intent.putExtra("url", "topic/list?my_pub=1");
                startActivity(intent);
            }
        }));
        menuItems.add(new CommonFragment.MenuItem(getString(R.string.menu_item_my_reply),
                R.drawable.ic_topic_item_reply, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SearchListActivity.class);
                intent.putExtra("title", getString(R.string.topic_list_title_reply));
                intent.putExtra("url", "topic/list?my_reply=1");
                startActivity(intent);
            }
        }));
        menuItems.add(new CommonFragment.MenuItem(getString(R.string.setting_item_mark),
                R.drawable.ic_topic_collect, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SearchListActivity.class);
                intent.putExtra("title", "我收藏的帖子");
                intent.putExtra("url", "topic/list?my_mark=1");
                startActivity(intent);
            }
        }));
    }

    @Override
    protected String getTabUrl() {
        return "board/tabs?new_tab=1";
    }


    @Override
    protected BroadcastReceiver createReceiver() {
        // On the forum-update action, the cached tab response under cacheKey is dropped and
        // needLoad is set, so the next lazyLoad fetches the tabs again. That load runs at once
        // only while the page is visible.
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("com.zalsaro.anim_broadcast.update_forum_top")) {
                    LocalJsonCache.remove(cacheKey);
                    needLoad = true;
                    initMenuItems();
                    if (visible) {
                        lazyLoad();
                    }
                }
            }
        };
    }

    @Override
    protected IntentFilter createFilter() {
        return new IntentFilter("com.zalsaro.anim_broadcast.update_forum_top");
    }

    /**
     * Reports the page end under the same name that onResume uses for the page start.
     */
    @Override
    public void onPause() {
        super.onPause();
        // 统计相关
        MobclickAgent.onPageEnd("TopicFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        // 统计相关
        MobclickAgent.onPageStart("TopicFragment");
    }

    /**
     * 设置搜索
     */
    public void setupSearchClick() {
        // The cast holds because createFragment produces only TopicContentFragment pages.
        ivMenuSecondCommonTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final TopicContentFragment currentFragment = (TopicContentFragment) getCurrentFragment();
                currentFragment.openSearch();
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void refreshCurItem(CommenEvent event) {
        if (event.getCode() == 39) {
            CommonFragment currentFragment = getCurrentFragment();
            currentFragment.loadData(true);
        }
    }
}
