/*
 * Keeps a static list of activities for the whole process; removal matches by equals, so removing
 * one that is absent does nothing.
 */
package com.jalsatro.masterclient.global;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 打开的Activity列表
 */
public class ActivityStack {

    private static final List<Activity> activities = new ArrayList<>();

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }
}
