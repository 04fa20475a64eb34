/*
 * Converts dp to whole pixels by screen density.
 */
package com.jalsatro.masterclient.utils;

import android.content.Context;

/**
 * Description: dp与px换算
 */
public class DensityUtils {

    public static int dp2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to nearest: 10dp at density 2.75 gives 28.
        return (int) (dp * density + 0.5f);
    }
}
