/*
 * FragmentPagerAdapter calls getItem only when the FragmentManager does not already hold that
 * page's fragment. Here getItem returns the caller's fragment at that index, so the list's order
 * and size define the pages.
 */
package com.quanotra.community.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of a ViewPager, one per fragment of the given list, in order.
 */
public class SimpleViewPagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> mFragments;

    public SimpleViewPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }
}
