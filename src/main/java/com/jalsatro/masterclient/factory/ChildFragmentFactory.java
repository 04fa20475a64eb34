/*
 * Builds a new MissionListFragment on each call, passing false and the position unchanged; there
 * is no range check on position.
 */
package com.jalsatro.masterclient.factory;

import android.support.v4.app.Fragment;

import com.jalsatro.masterclient.ui.fragment.MissionListFragment;

/**
 * 类描述：订单页面的fragment工厂（ShopPagerAdapter），0 业主订单 1 商家订单
 */
public class ChildFragmentFactory {

    public static Fragment getFragment(int position) {
        return MissionListFragment.newInstance(false, position);
    }
}
