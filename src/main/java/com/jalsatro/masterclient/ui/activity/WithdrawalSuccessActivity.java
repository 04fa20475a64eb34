/*
 * Shows the confirmation page after a withdrawal: the current time appears as a string, and a "完成"
 * text on the right of the title bar closes the page.
 */
package com.jalsatro.masterclient.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.blankj.utilcode.util.TimeUtils;
import com.jalsatro.masterclient.R;
import com.jalsatro.masterclient.base.BaseActivity;

public class WithdrawalSuccessActivity extends BaseActivity {

    private TextView timeView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdrawalsuccess);
        initViews();
    }

    private void initViews() {
        timeView = (TextView) findViewById(R.id.tv_withdrawalsuccess_time);
        // The time shown is the device time at the moment this page is created.
        timeView.setText(TimeUtils.getNowString());
    }

    @Override
    public void initContent() {
        setTitleColor(getResources().getColor(R.color.color333333));
        setTitleBarBackground(R.color.colorfafafa);
        setRightTextVisible(true);
        setRightText("完成");
        setTitle("结果详情");
        // Tapping the right-hand "完成" text only finishes this activity, returning to whatever
        // screen is below it on the back stack.
        setRightTextListener(new BaseActivity.RightTextClickListener() {
            @Override
            public void onRightTextClick() {
                finish();
            }
        });
    }
}
