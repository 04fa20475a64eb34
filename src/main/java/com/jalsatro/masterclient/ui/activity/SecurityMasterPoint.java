/*
 * Shows how far the worker is toward the 5000-yuan deposit needed for guarantee status, using
 * values read from UserSession when the screen is built. initViews picks between a completed view,
 * when the status flag is 3, and a progress bar computed from the collected amount. The rule
 * button opens the same explanation page as the paid screen.
 */
package com.jalsatro.masterclient.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalsatro.masterclient.R;
import com.jalsatro.masterclient.base.BaseActivity;
import com.jalsatro.masterclient.global.UserSession;
import com.jalsatro.masterclient.model.BannerInfo;

import java.text.DecimalFormat;

public class SecurityMasterPoint extends BaseActivity implements View.OnClickListener
{
    TextView titleText;
    TextView tipText;
    ProgressBar progressBar;
    TextView progressText;
    TextView ruleButton;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security_master_point);

        initViews();
    }

    private void initViews()
    {
        titleText = (TextView) findViewById(R.id.activity_security_master_point_title);
        tipText = (TextView) findViewById(R.id.activity_security_master_point_tip);
        progressBar = (ProgressBar) findViewById(R.id.activity_security_master_point_progress);
        progressText = (TextView) findViewById(R.id.activity_security_master_point_progress_text);
        ruleButton = (TextView) findViewById(R.id.activity_seirity_master_pay_rule);

        ruleButton.setOnClickListener(this);

        // Flag 3 shows the full bar and hides the tip; every other value falls to the
        // partial-progress branch.
        if (UserSession.getSMaster() == 3) {
            tipText.setVisibility(View.GONE);
            titleText.setText("恭喜，您已成为保障师傅");
            progressBar.setProgress(100);
            progressText.setText("5000.00元/5000.00元");
        }
        else {
            float currentMoney = UserSession.getCutMoney();

            //保留两位小数
            DecimalFormat f = new DecimalFormat("0.00");
            // For example, 1250.5 gives 100*1250.5/5000 = 25.01, which the int cast truncates to
            // 25.
            progressBar.setProgress((int)(100.0F*currentMoney/5000.0F));
            // The "0.00" pattern always prints two decimals, so 1250.5 becomes
            // "1250.50元/5000.00元".
            progressText.setText(f.format(currentMoney)+"元/5000.00元");
        }
    }

    @Override
    public void initContent() {
        setTitleBarBackground(R.color.colorfafafa);
        setLeftIconVisible(true);
        setTitleText("保障师傅");
        setTitleColor(getResources().getColor(R.color.color333333));
    }

    @Override
    public void onClick(View v)
    {
        //点击：保证金说明
        if(v== ruleButton) {
            BannerInfo bannerInfo=new BannerInfo();
            bannerInfo.setUrl("http://www.feihua58.com");
            bannerInfo.setName("说明");
            Intent intent=new Intent(this, BannerH5Acitivity.class);
            intent.putExtra("bannerInfo",bannerInfo);
            startActivity(intent);
        }
    }
}
