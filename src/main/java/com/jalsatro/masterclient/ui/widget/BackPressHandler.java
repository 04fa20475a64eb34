package com.jalsatro.masterclient.ui.widget;

import android.app.Activity;
import android.view.KeyEvent;

import com.blankj.utilcode.util.ToastUtils;

/**
 * Description: 再按一次返回键退出
 */
public class BackPressHandler {

    private static final long EXIT_INTERVAL = 2000;

    private Activity activity;
    private long lastBackTime;

    public BackPressHandler(Activity activity) {
        this.activity = activity;
    }

    /**
     * Consumes the back key: the first press only warns, a second one within two seconds
     * finishes the activity. Other keys are not handled.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        long now = System.currentTimeMillis();
        if (now - lastBackTime < EXIT_INTERVAL) {
            activity.finish();
        } else {
            lastBackTime = now;
            ToastUtils.showShort("再按一次退出程序");
        }
        return true;
    }
}
