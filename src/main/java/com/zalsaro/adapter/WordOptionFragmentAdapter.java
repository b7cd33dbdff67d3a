package com.zalsaro.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * The option tabs of a word page: CustomViewPagerAdapter's pages, given fragments first.
 */
public class WordOptionFragmentAdapter extends CustomViewPagerAdapter {

    public WordOptionFragmentAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
        super(fm, titles, fragments);
    }
}
