/*
 * One-time setup of app-wide libraries, run on the IntentService worker thread when startInit
 * sends an intent with action INIT; an intent with any other action or none does nothing. It
 * builds an OkHttpClient with body logging, one-minute timeouts and a cookie jar, hands it to OkGo
 * with cache and retry settings, initialises AppConfigManager, sets SmartRefreshLayout's default
 * header and footer factories, and starts JPush. Because startInit only queues the intent, code
 * using these libraries cannot assume the setup has finished when startInit returns.
 */
package com.jalsatro.masterclient.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.jalsatro.masterclient.global.AppConfigManager;
import com.jalsatro.masterclient.global.MasterClientApplication;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.cookie.CookieJarImpl;
import com.lzy.okgo.cookie.store.SPCookieStore;
import com.lzy.okgo.interceptor.HttpLoggingInterceptor;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreater;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreater;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import okhttp3.OkHttpClient;

public class InitIntentService extends IntentService {

    /**
     * The string is the name given to the worker thread.
     */
    public InitIntentService() {
        super("InitService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final String action = intent.getAction();
        if (!TextUtils.isEmpty(action)) {
            if (TextUtils.equals("INIT", action)) {
                OkHttpClient.Builder builder = new OkHttpClient.Builder();
                HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor("OkGo");
                loggingInterceptor.setPrintLevel(HttpLoggingInterceptor.Level.BODY);
                loggingInterceptor.setColorLevel(Level.INFO);
                // 1000 * 60 ms is 60000 ms, one minute, used alike for read, write and connect.
                builder.readTimeout(1000 * 60, TimeUnit.MILLISECONDS);
                builder.writeTimeout(1000 * 60, TimeUnit.MILLISECONDS);
                builder.connectTimeout(1000 * 60, TimeUnit.MILLISECONDS);
                // Cookies are kept by an SPCookieStore built on this service's context and
                // attached to the client through CookieJarImpl.
                CookieJarImpl cookieJar = new CookieJarImpl(new SPCookieStore(this));
                builder.cookieJar(cookieJar);
                // OkGo is given the client built above: REQUEST_FAILED_READ_CACHE tries the
                // network first and reads the cache only when the request fails, cache time -1
                // keeps entries without expiry, and failed requests are retried up to 3 times.
                OkGo.getInstance().init(MasterClientApplication.getApplication())
                        .setOkHttpClient(builder.build())
                        .setCacheMode(CacheMode.REQUEST_FAILED_READ_CACHE)
                        .setCacheTime(-1)
                        .setRetryCount(3);
                AppConfigManager.getInstance().init(MasterClientApplication.getAppContext());
                // These are factories, not instances: each SmartRefreshLayout created later gets
                // its own ClassicsHeader or ClassicsFooter with Translate spinner style.
                SmartRefreshLayout.setDefaultRefreshHeaderCreater(new DefaultRefreshHeaderCreater(){
                    @Override
                    @NonNull
                    public RefreshHeader createRefreshHeader(Context context, RefreshLayout layout) {
                        return new ClassicsHeader(context).setSpinnerStyle(SpinnerStyle.Translate);
                    }
                });
                SmartRefreshLayout.setDefaultRefreshFooterCreater(new DefaultRefreshFooterCreater() {
                    @Override
                    public RefreshFooter createRefreshFooter(Context context, RefreshLayout layout) {
                        return new ClassicsFooter(context).setSpinnerStyle(SpinnerStyle.Translate);
                    }
                });
                // Debug logging is turned off before JPush starts with the application context.
                JPushInterface.setDebugMode(false);
                JPushInterface.init(MasterClientApplication.getAppContext());
            }
        }
    }

    /**
     * Uses the application context, so it can be called without an Activity; it returns at once
     * and the work runs later on the worker thread.
     */
    public static void startInit() {
        Intent intent = new Intent(MasterClientApplication.getAppContext(), InitIntentService.class);
        intent.setAction("INIT");
        MasterClientApplication.getAppContext().startService(intent);
    }
}
