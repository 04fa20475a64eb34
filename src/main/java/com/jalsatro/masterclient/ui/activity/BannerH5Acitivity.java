/*
 * Displays the web page named by a BannerInfo passed under "bannerInfo", using its name as the
 * title. onCreate reads the extra, then initWebView configures the WebView, loads the URL or
 * closes the page when it is empty, and sets the title. onDestroy tears the WebView down.
 */
package com.jalsatro.masterclient.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalsatro.masterclient.R;
import com.jalsatro.masterclient.base.BaseActivity;
import com.jalsatro.masterclient.model.BannerInfo;

public class BannerH5Acitivity extends BaseActivity {

    private WebView webView;
    private BannerInfo bannerInfo;
    private String url;
    private String title;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bannerh5);
        // The extra must be present; both URL and title are read from it before the WebView is set
        // up.
        bannerInfo = (BannerInfo) getIntent().getSerializableExtra("bannerInfo");
        url = bannerInfo.getUrl();
        title = bannerInfo.getName();
        initWebView();
    }

    private void initWebView() {
        webView = (WebView) findViewById(R.id.web_bannerh5_content);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);

        settings.setLoadWithOverviewMode(false);
        // 设置是否支持缩放
        settings.setSupportZoom(true);
        // Cached content is used when present, even if stale, and the network only otherwise.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        settings.setAllowFileAccess(true);

        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        //开启自动加载图片
        settings.setLoadsImagesAutomatically(true);

        settings.setDefaultTextEncodingName("utf-8");
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        // 系统默认会通过用户默认浏览器来打开网页
        // 跳转网页不用系统浏览器打开
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 使用WebView加载显示url
                view.loadUrl(url);
                // Returning true after loading the link here keeps navigation inside this WebView
                // instead of handing it to another app.
                return true;
            }
        });

        // An empty URL closes the page at once; the title below is still set before it goes.
        if (TextUtils.isEmpty(url)) {
            finish();
        }else{
            webView.loadUrl(url);
        }

        if (TextUtils.isEmpty(title)) {
            setTitle("大师傅");
        }else{
            setTitle(title);
        }

    }

    @Override
    public void initContent() {
        setLeftIconVisible(true);
        setTitleColor(getResources().getColor(R.color.color333333));
        setTitleBarBackground(R.color.colorfafafa);
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // An empty page and cleared history come first, then the view leaves its parent before
            // destroy, and nulling the field makes the block run once.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();

            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
