/*
 * Lazily creates one shared AppConfigManager; getInstance is synchronized, so threads calling it
 * together on first use still receive the same object.
 */
package com.jalsatro.masterclient.global;

import android.content.Context;

/**
 * Description: 应用配置管理
 */
public class AppConfigManager {

    private static AppConfigManager instance;

    public static synchronized AppConfigManager getInstance() {
        if (instance == null) {
            instance = new AppConfigManager();
        }
        return instance;
    }

    public void init(Context context) {
    }
}
