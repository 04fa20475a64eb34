// Stand-in for the Umeng common SDK (com.umeng.commonsdk.UMConfigure): init keeps the application context in
// UMSLEnvelopeBuild.mContext, where the app reads it.
package com.umeng.commonsdk;

import android.content.Context;

import com.umeng.commonsdk.stateless.UMSLEnvelopeBuild;

public class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    public static void init(Context context, int deviceType, String pushSecret) {
        UMSLEnvelopeBuild.mContext = context.getApplicationContext();
    }
}
