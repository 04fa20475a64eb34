package com.jalsatro.masterclient.factory;

import android.support.v4.app.Fragment;

import com.jalsatro.masterclient.ui.fragment.HomeFragment;
import com.jalsatro.masterclient.ui.fragment.MessageFragment;
import com.jalsatro.masterclient.ui.fragment.MineFragment;
import com.jalsatro.masterclient.ui.fragment.MissionTabFragment;

/**
 * 类描述：首页tab的fragment工厂，position即activity_main中linear_main_switchers的子view下标
 * A new fragment per call: the FragmentPagerAdapter calls getItem once per position and keeps
 * that instance in its FragmentManager.
 */
public class FragmentFactory {

    public static Fragment getFragment(int position) {
        Fragment fragment = null;
        switch (position) {
            case 0: // 首页
                fragment = new HomeFragment();
                break;
            case 1: // 消息
                fragment = new MessageFragment();
                break;
            case 2: // 抢单
                fragment = MissionTabFragment.newInstance(MissionTabFragment.TAB_PICK);
                break;
            case 3: // 订单
                fragment = MissionTabFragment.newInstance(MissionTabFragment.TAB_ORDERS);
                break;
            case 4: // 我的
                fragment = new MineFragment();
                break;
            default:
                break;
        }
        return fragment;
    }
}
