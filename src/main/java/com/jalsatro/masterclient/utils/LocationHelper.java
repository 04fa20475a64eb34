/*
 * Wraps one AMap location client shared across the app. getInstance creates it on first use with
 * the application context, and on every call it swaps in the given listener, so only the latest
 * caller receives fixes.
 */
package com.jalsatro.masterclient.utils;

import android.os.Handler;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.jalsatro.masterclient.global.MasterClientApplication;

/**
 * Description: 高德定位封装，定位结果回调给最近一次getInstance传入的监听
 */
public class LocationHelper {

    private static LocationHelper instance;

    private AMapLocationClient locationClient;

    /**
     * Private so the client is only reached through getInstance.
     */
    private LocationHelper() {
        locationClient = new AMapLocationClient(MasterClientApplication.getAppContext());
    }

    public static LocationHelper getInstance(AMapLocationListener listener) {
        if (instance == null) {
            instance = new LocationHelper();
        }
        // Replaces rather than adds: an earlier listener stops getting results.
        instance.locationClient.setLocationListener(listener);
        return instance;
    }

    /**
     * Tells the handler (what 0, obj "locating") that locating has begun; the fix itself arrives
     * at the listener's onLocationChanged.
     */
    public void startLocation(Handler handler) {
        handler.sendMessage(handler.obtainMessage(0, "locating"));
        locationClient.startLocation();
    }

    /**
     * Stops updates for whichever listener is currently set.
     */
    public void stopLocation() {
        locationClient.stopLocation();
    }
}
