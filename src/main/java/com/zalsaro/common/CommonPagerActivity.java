package com.zalsaro.common;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.zalsaro.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen of tabs over a pager (layout common_pager_activity_view): the subclass lists the tabs
 * in initTabs() through setPagerItems, and makes each tab's fragment in createFragment(type).
 */
public abstract class CommonPagerActivity extends CommonActivity {
    private TabLayout tabLayout;
    private ViewPager viewPager;

    /** A tab: its title and the type its fragment is made for. */
    public static class PagerItem {
        private final String title;
        private final String type;

        public PagerItem(String title, String type) {
            this.title = title;
            this.type = type;
        }

        public String getTitle() {
            return title;
        }

        public String getType() {
            return type;
        }
    }

    public abstract CommonFragment createFragment(String type);

    /** Lists the tabs, with setPagerItems. */
    protected abstract void initTabs();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout_common);
        viewPager = (ViewPager) findViewById(R.id.view_pager_common);
        initTabs();
    }

    /** Shows these tabs; the tab strip hides when there is only one. */
    protected void setPagerItems(final List<PagerItem> items) {
        final List<PagerItem> tabs = new ArrayList<>(items);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return createFragment(tabs.get(position).getType());
            }

            @Override
            public int getCount() {
                return tabs.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return tabs.get(position).getTitle();
            }
        });
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setVisibility(tabs.size() > 1 ? View.VISIBLE : View.GONE);
    }
}
