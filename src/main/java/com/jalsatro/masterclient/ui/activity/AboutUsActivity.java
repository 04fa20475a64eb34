/*
 * Shows the about page: the app's version name under the title bar set up in initContent, and a
 * privacy-policy link that opens a web page. The link reuses BannerH5Acitivity by handing it a
 * BannerInfo built here, the same way a banner would be opened.
 */
package com.jalsatro.masterclient.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.AppUtils;
import com.jalsatro.masterclient.R;
import com.jalsatro.masterclient.base.BaseActivity;
import com.jalsatro.masterclient.model.BannerInfo;

/**
 * 关于我们页
 */

public class AboutUsActivity extends BaseActivity {

    /**
     * Both views are looked up in initViews, so they stay null until onCreate has set the
     * layout.
     */
    private TextView versionText, privacyPolicyText;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aboutus);
        // Must follow setContentView, because initViews finds its views in that layout.
        initViews();
    }

    private void initViews() {
        versionText = (TextView) findViewById(R.id.tv_aboutus_version);
        // AppUtils reads the installed package's version name, so a version name of 1.2.0 shows as
        // V1.2.0.
        versionText.setText("V" + AppUtils.getAppVersionName());
        privacyPolicyText = (TextView) findViewById(R.id.tv_privacy_policy);
        privacyPolicyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The BannerInfo goes under the key "bannerInfo", the key BannerH5Acitivity reads;
                // its name becomes that page's title and its URL the page it loads.
                BannerInfo bannerInfo = new BannerInfo();
                bannerInfo.setName("隐私政策");
                bannerInfo.setUrl("https://www.provider.example/file/yinsi.html");
                Intent intent = new Intent(AboutUsActivity.this, BannerH5Acitivity.class);
                intent.putExtra("bannerInfo", bannerInfo);
                AboutUsActivity.this.startActivity(intent);

            }
        });
    }

    @Override
    public void initContent() {
        setTitleBarVisible(true);
        setLeftIconVisible(true);
        setTitle("关于我们");
        setTitleBarBackground(R.color.colorfafafa);
        setTitleColor(getResources().getColor(R.color.color333333));
    }
}
