// Stand-in for blankj utilcode (com.blankj.utilcode.util.ActivityUtils): the newest live activity, and starting an
// activity from it (or from the application, as a new task, when none is alive).
package com.blankj.utilcode.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public final class ActivityUtils {

    private ActivityUtils() {
    }

    public static Activity getTopActivity() {
        return Utils.ACTIVITIES.isEmpty() ? null : Utils.ACTIVITIES.getLast();
    }

    public static void startActivity(Intent intent) {
        Context context = getTopActivity();
        if (context == null) {
            context = Utils.getApp();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
