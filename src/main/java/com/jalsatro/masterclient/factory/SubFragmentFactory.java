/*
 * Builds a new MissionListFragment on each call, passing true, unlike ChildFragmentFactory, and
 * the position unchanged with no range check.
 */
package com.jalsatro.masterclient.factory;

import android.support.v4.app.Fragment;

import com.jalsatro.masterclient.ui.fragment.MissionListFragment;

/**
 * 类描述：抢单页面的fragment工厂（MissionPagerAdapter），0 待抢订单 1 已抢订单
 */
public class SubFragmentFactory {

    public static Fragment getFragment(int position) {
        return MissionListFragment.newInstance(true, position);
    }
}
