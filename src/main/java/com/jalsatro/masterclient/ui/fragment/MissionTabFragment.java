/*
 * Shows a title and two tab labels above a pager of two child pages, set up by the tab argument:
 * TAB_PICK builds the pick pager, and any other value builds the orders pager. Tapping a label
 * moves the pager, and every page change recolours the labels, so the highlight follows both taps
 * and swipes.
 */
package com.jalsatro.masterclient.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.jalsatro.masterclient.R;
import com.jalsatro.masterclient.adapter.refund.MissionPagerAdapter;
import com.jalsatro.masterclient.adapter.refund.ShopPagerAdapter;
import com.jalsatro.masterclient.base.BaseFragment;

/**
 * 类描述：抢单tab（待抢/已抢，MissionPagerAdapter）和订单tab（业主/商家，ShopPagerAdapter）
 * The two pages load their own lists.
 */
public class MissionTabFragment extends BaseFragment implements View.OnClickListener, ViewPager.OnPageChangeListener {
    /**
     * Values for newInstance's tab argument. Only TAB_PICK is tested, so every other value counts
     * as orders.
     */
    public static final int TAB_PICK = 0;
    public static final int TAB_ORDERS = 1;

    private View rootView;
    private TextView titleText;
    private TextView firstTab;
    private TextView secondTab;
    private ViewPager viewPager;

    public static MissionTabFragment newInstance(int tab) {
        MissionTabFragment fragment = new MissionTabFragment();
        Bundle args = new Bundle();
        args.putInt("tab", tab);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View createView() {
        int tab = getArguments().getInt("tab");
        rootView = LayoutInflater.from(activity).inflate(R.layout.fragment_mission_tab, null);
        titleText = (TextView) rootView.findViewById(R.id.tv_missiontab_title);
        firstTab = (TextView) rootView.findViewById(R.id.tv_missiontab_first);
        secondTab = (TextView) rootView.findViewById(R.id.tv_missiontab_second);
        viewPager = (ViewPager) rootView.findViewById(R.id.vp_missiontab_pager);

        FragmentPagerAdapter pagerAdapter;
        if (tab == TAB_PICK) {
            titleText.setText("抢单");
            firstTab.setText("待抢订单");
            secondTab.setText("已抢订单");
            // The child fragment manager makes the pages children of this fragment.
            pagerAdapter = new MissionPagerAdapter(getChildFragmentManager());
        } else {
            titleText.setText("订单");
            firstTab.setText("业主订单");
            secondTab.setText("商家订单");
            pagerAdapter = new ShopPagerAdapter(getChildFragmentManager());
        }
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);
        firstTab.setOnClickListener(this);
        secondTab.setOnClickListener(this);
        // Highlights the first label at start to match the pager's initial page 0, since
        // onPageSelected has not fired yet.
        selectTab(0);
        return rootView;
    }

    @Override
    public void initData() {
    }

    private void selectTab(int index) {
        // The selected label gets the highlight colour and the other label the plain colour; an
        // index other than 0 or 1 leaves both plain.
        firstTab.setTextColor(getResources().getColor(index == 0 ? R.color.color55b0ff : R.color.color666666));
        secondTab.setTextColor(getResources().getColor(index == 1 ? R.color.color55b0ff : R.color.color666666));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_missiontab_first:
                // This only moves the pager; the label colours change through onPageSelected.
                viewPager.setCurrentItem(0);
                break;
            case R.id.tv_missiontab_second:
                viewPager.setCurrentItem(1);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Runs for taps and swipes alike, which keeps the highlight on the page being shown.
        selectTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
