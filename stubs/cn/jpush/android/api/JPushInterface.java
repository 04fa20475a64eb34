// Stand-in for JPush (cn.jpush.android.api.JPushInterface): no push service is reached; the alias is kept.
// Pushes arrive as the broadcasts MyJpushReceiver handles (action "cn.jpush.android.intent.
// NOTIFICATION_OPENED", extra "cn.jpush.android.EXTRA"), sent by whoever stands for the push server.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    private static String alias;

    public static void setDebugMode(boolean enable) {
    }

    public static void init(Context context) {
    }

    public static void setAlias(Context context, int sequence, String alias) {
        JPushInterface.alias = alias;
    }
}
