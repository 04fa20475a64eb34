// Stand-in for blankj utilcode (com.blankj.utilcode.util.LogUtils): debug log of the contents, tagged with the
// calling class.
package com.blankj.utilcode.util;

import android.text.TextUtils;
import android.util.Log;

public final class LogUtils {

    private LogUtils() {
    }

    public static void d(Object... contents) {
        String caller = new Throwable().getStackTrace()[1].getClassName();
        String tag = caller.substring(caller.lastIndexOf('.') + 1);
        Log.d(tag, TextUtils.join(" ", contents));
    }
}
