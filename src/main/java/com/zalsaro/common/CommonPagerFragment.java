package com.zalsaro.common;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalsaro.R;
import com.zalsaro.controller.BaseController;
import com.zalsaro.network.HttpHelper;
import com.zalsaro.network.JsonObject;
import com.zalsaro.network.UrlHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of tabs over a pager whose tabs come from a url: getTabUrl() answers a list of
 * {title, action_url}, and createFragment(url, title) makes each tab's fragment. The answer is
 * cached for five minutes under cacheKey. The title bar shows getTitle() and a pop-up of
 * menuItems; a receiver from createReceiver() is registered for the filter from createFilter().
 */
public abstract class CommonPagerFragment extends CommonLazyLoadFragment<BaseController> {
    private static final int TAB_CACHE_SECONDS = 5 * 60;
    /** The title bar, which child pages may move. */
    public View titleBarView;
    protected List<CommonFragment.MenuItem> menuItems = new ArrayList<>();
    /** The tab list request, also the key of its cached answer. */
    protected UrlHelper cacheKey;
    private BroadcastReceiver receiver;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private final List<CommonFragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    protected abstract String getTabUrl();

    protected abstract CommonFragment createFragment(String url, String title);

    protected abstract String getTitle();

    /** Fills menuItems (and the title bar's right click). */
    protected abstract void initMenuItems();

    /** The receiver to register while the page exists, or null. */
    protected abstract BroadcastReceiver createReceiver();

    protected abstract IntentFilter createFilter();

    @Override
    protected int getLayoutId() {
        return R.layout.common_pager_fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cacheKey = new UrlHelper(getTabUrl(), TAB_CACHE_SECONDS);
        receiver = createReceiver();
        IntentFilter filter = createFilter();
        if (receiver != null && filter != null) {
            getActivity().registerReceiver(receiver, filter);
        } else {
            receiver = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        tabLayout = (TabLayout) view.findViewById(R.id.tab_layout_common);
        viewPager = (ViewPager) view.findViewById(R.id.view_pager_common);
        // Put back after another tab, this page has a new child fragment manager that holds none of
        // the pages the pager would have saved, so the pager saves no state and the tabs load anew.
        viewPager.setSaveEnabled(false);
        initTitleBar(view);
        initMenuItems();
        viewCreated = true;
        needLoad = true;
        return view;
    }

    /**
     * Shows getTitle() in the title bar; a tab page of the main screen has no back arrow. (A
     * subclass's setTitle may need views that its own initTitleBar finds after this one.)
     */
    public void initTitleBar(View view) {
        titleBarView = view.findViewById(R.id.base_title);
        View back = view.findViewById(R.id.iv_back_common);
        if (back != null) {
            back.setVisibility(View.GONE);
        }
        TextView titleView = (TextView) view.findViewById(R.id.tv_title_common);
        if (titleView != null) {
            titleView.setText(getTitle());
        }
    }

    /** The click of the title bar's right text. */
    protected void setTitleRightClick(View.OnClickListener listener) {
        TextView menuText = titleBarView == null ? null : (TextView) titleBarView.findViewById(R.id.tv_menu_text);
        if (menuText != null) {
            menuText.setVisibility(View.VISIBLE);
            menuText.setOnClickListener(listener);
        }
    }

    /** Pops up menuItems under the anchor. */
    protected void showMenu(final View anchor) {
        PopupMenu popupMenu = new PopupMenu(getHostContext(), anchor);
        for (int i = 0; i < menuItems.size(); i++) {
            popupMenu.getMenu().add(0, i, i, menuItems.get(i).getTitle()).setIcon(menuItems.get(i).getIconRes());
        }
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(android.view.MenuItem item) {
                menuItems.get(item.getItemId()).getListener().onClick(anchor);
                return true;
            }
        });
        popupMenu.show();
    }

    /** The fragment of the selected tab, or null while its page is not shown (before the tabs arrive). */
    protected CommonFragment getCurrentFragment() {
        if (viewPager == null || fragments.isEmpty()) {
            return null;
        }
        CommonFragment current = fragments.get(viewPager.getCurrentItem());
        return current.getView() == null ? null : current;
    }

    /** Loads the tab list; a forced load skips the cached one. */
    @Override
    public void loadData(boolean force) {
        super.loadData(force);
        if (force) {
            LocalJsonCache.remove(cacheKey);
        }
        new HttpHelper(getHostContext()).request(cacheKey, new HttpHelper.HttpListener() {
            @Override
            public void onSuccess(JsonObject response, int type) {
                showTabs(response.getList());
            }

            @Override
            public boolean onFinish(int type) {
                hideLoading();
                return false;
            }

            @Override
            public boolean onError(JsonObject response, int type, boolean netError) {
                // The tabs are asked for again the next time the page is seen.
                needLoad = true;
                return false;
            }
        });
    }

    private void showTabs(List<JsonObject> tabs) {
        if (viewPager == null) {
            return;
        }
        fragments.clear();
        titles.clear();
        for (JsonObject tab : tabs) {
            titles.add(tab.get("title"));
            fragments.add(createFragment(tab.get("action_url"), tab.get("title")));
        }
        viewPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public int getItemPosition(Object object) {
                return PagerAdapter.POSITION_NONE;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles.get(position);
            }
        });
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        titleBarView = null;
        viewPager = null;
        tabLayout = null;
    }

    @Override
    public void onDestroy() {
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
            receiver = null;
        }
        super.onDestroy();
    }
}
