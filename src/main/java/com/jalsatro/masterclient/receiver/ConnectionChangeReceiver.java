/*
 * Broadcast receiver that, each time it fires and NetworkUtils reports no usable network,
 * dismisses the loading indicator through UiHelper; a broadcast that finds the network available
 * changes nothing.
 */
package com.jalsatro.masterclient.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalsatro.masterclient.utils.NetworkUtils;
import com.jalsatro.masterclient.utils.UiHelper;

public class ConnectionChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            UiHelper.dismissLoading();
        }
    }
}
