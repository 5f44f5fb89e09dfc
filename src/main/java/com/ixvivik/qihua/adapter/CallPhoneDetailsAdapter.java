/*
 * Serves ViewPager pages from a fixed array of fragments. Page i is fragments[i] and the page
 * count is the array length, so the order of the array is the order of the pages.
 */
package com.ixvivik.qihua.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Pages of the contact detail screen, one per fragment in order.
 */
public class CallPhoneDetailsAdapter extends FragmentPagerAdapter {

    private Fragment[] fragments;

    public CallPhoneDetailsAdapter(FragmentManager fm, Fragment[] fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments[position];
    }

    @Override
    public int getCount() {
        return fragments.length;
    }
}
