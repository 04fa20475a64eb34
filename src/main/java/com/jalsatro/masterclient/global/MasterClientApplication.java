package com.jalsatro.masterclient.global;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.blankj.utilcode.util.Utils;
import com.jalsatro.masterclient.service.InitIntentService;
import com.jalsatro.masterclient.service.LocalService;
import com.jalsatro.masterclient.service.RemoteService;
import com.umeng.commonsdk.UMConfigure;

/**
 * Description: 应用入口，保存全局Context与主线程Handler
 */
public class MasterClientApplication extends Application {

    public static Handler mainHandler;

    private static MasterClientApplication application;

    @Override
    public void onCreate() {
        super.onCreate();
        Utils.init(this);
        application = this;
        mainHandler = new Handler(Looper.getMainLooper());

        // This fills UMSLEnvelopeBuild.mContext, which some screens use as a Context.
        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, null);
        // OkGo, refresh headers and JPush are set up off the main thread.
        InitIntentService.startInit();
        // The two services bind each other and restart the other one when it dies.
        startService(new Intent(this, LocalService.class));
        startService(new Intent(this, RemoteService.class));
    }

    public static Application getApplication() {
        return application;
    }

    public static Context getAppContext() {
        return application;
    }
}
