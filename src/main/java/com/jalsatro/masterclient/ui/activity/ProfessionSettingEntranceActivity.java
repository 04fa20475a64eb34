/*
 * Entry screen for the work settings: three text items each open a separate screen, namely the
 * settings form, the service and case screen, and the case showcase.
 */
package com.jalsatro.masterclient.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.jalsatro.masterclient.R;
import com.jalsatro.masterclient.base.BaseActivity;
import com.jaeger.library.StatusBarUtil;

public class ProfessionSettingEntranceActivity extends BaseActivity implements View.OnClickListener {


    private TextView settingView;
    private TextView caseView;
    private TextView caseShowView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_professionsettingentrance);
        initView();
        initListener();
    }

    private void initView() {
        settingView = (TextView) findViewById(R.id.tv_professionsettingentrance_setting);
        caseView = (TextView) findViewById(R.id.tv_professionsettingentrance_case);
        caseShowView = (TextView) findViewById(R.id.tv_professionsettingentrance_caseShow);
    }

    private void initListener() {
        settingView.setOnClickListener(this);
        caseView.setOnClickListener(this);
        caseShowView.setOnClickListener(this);
    }

    @Override
    public void initContent() {
        setTitleText("接工设置");
        setTitleTextColor(getResources().getColor(R.color.color333333));
        setTitleBarBackground(R.color.colorfafafa);
        setLeftIconVisible(true);
    }

    @Override
    protected void initStatusBar() {
        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorfafafa));
    }

    @Override
    public void onClick(View v) {
        // Each item only starts its target screen and does not wait for a result, so this screen
        // keeps no state.
        switch (v.getId()) {
            case R.id.tv_professionsettingentrance_setting:
                startActivity(new Intent(this, ProfessionSettingActivity.class));
                break;
            case R.id.tv_professionsettingentrance_case:
                startActivity(new Intent(this, ServiceAndCaseActivity.class));
                break;
            case R.id.tv_professionsettingentrance_caseShow:
                startActivity(new Intent(this, ShowCaseActivity.class));
                break;
        }
    }
}
