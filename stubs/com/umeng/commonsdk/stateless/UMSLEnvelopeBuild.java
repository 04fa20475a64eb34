// Stand-in for the Umeng common SDK (com.umeng.commonsdk.stateless.UMSLEnvelopeBuild): only its static context
// field, set by UMConfigure.init.
package com.umeng.commonsdk.stateless;

import android.content.Context;

public class UMSLEnvelopeBuild {

    public static Context mContext;
}
