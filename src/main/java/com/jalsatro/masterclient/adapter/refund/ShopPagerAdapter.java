/*
 * Supplies the two pages of a ViewPager, asking ChildFragmentFactory for the fragment at index 0
 * or 1. FragmentPagerAdapter calls getItem only when the FragmentManager does not already hold
 * that page's fragment.
 */
package com.jalsatro.masterclient.adapter.refund;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.jalsatro.masterclient.factory.ChildFragmentFactory;

/**
 * 类描述：全部订单pager适配器
 */
public class ShopPagerAdapter extends FragmentPagerAdapter {

    public ShopPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int i) {
        return ChildFragmentFactory.getFragment(i);
    }

    @Override
    public int getCount() {
        // Fixed at two, so getItem only ever receives indices 0 and 1.
        return 2;
    }
}
