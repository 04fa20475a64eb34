/*
 * Sends debug-level log lines under one fixed tag.
 */
package com.jalsatro.masterclient.utils;

import android.util.Log;

/**
 * Description: 日志打印
 */
public class LogUtils2 {

    private static final String TAG = "MasterClient";

    public static void log(String message) {
        Log.d(TAG, message);
    }
}
