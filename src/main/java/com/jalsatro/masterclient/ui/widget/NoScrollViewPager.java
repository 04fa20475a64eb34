/*
 * Both touch hooks return false, so the pager neither takes touches from its pages nor handles
 * swipes itself.
 */
package com.jalsatro.masterclient.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Description: 不能左右滑动的ViewPager，只能通过setCurrentItem切换
 */
public class NoScrollViewPager extends ViewPager {

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Child views still receive every touch.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }
}
