/*
 * Reports whether the device currently has a connected active network.
 */
package com.jalsatro.masterclient.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Description: 网络状态判断
 */
public class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        // No active network gives null, which counts as unavailable, and so does a network that is
        // still connecting.
        return networkInfo != null && networkInfo.isConnected();
    }
}
