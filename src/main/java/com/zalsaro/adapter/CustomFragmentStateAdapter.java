/*
 * Pages a fixed list of fragments through FragmentStatePagerAdapter, with optional tab titles
 * matched by position.
 */
package com.zalsaro.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of fragments, with tab titles when they are set.
 */
public class CustomFragmentStateAdapter extends FragmentStatePagerAdapter {
    private final List<? extends Fragment> fragments;
    private List<String> titles = new ArrayList<>();

    public CustomFragmentStateAdapter(FragmentManager fm, List<? extends Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    public void setTitles(List<String> titles) {
        // Null resets to no titles. Notifying the pager makes it read the titles again.
        this.titles = titles == null ? new ArrayList<String>() : titles;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Positions past the end of the title list get an empty title: three fragments with two
        // titles leave the third tab blank.
        return position < titles.size() ? titles.get(position) : "";
    }
}
