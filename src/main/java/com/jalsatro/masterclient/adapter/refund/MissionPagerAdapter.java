/*
 * Supplies the two pages of a ViewPager, asking SubFragmentFactory for the fragment at index 0 or
 * 1. FragmentPagerAdapter calls getItem only when the FragmentManager does not already hold that
 * page's fragment.
 */
package com.jalsatro.masterclient.adapter.refund;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.jalsatro.masterclient.factory.SubFragmentFactory;

/**
 * 类描述：全部订单pager适配器
 */
public class MissionPagerAdapter extends FragmentPagerAdapter {

    public MissionPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int i) {
        return SubFragmentFactory.getFragment(i);
    }

    @Override
    public int getCount() {
        // Fixed at two, so getItem only ever receives indices 0 and 1.
        return 2;
    }
}
