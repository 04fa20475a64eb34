/*
 * One static slot that any code may set or read.
 */
package com.jalsatro.masterclient.utils;

import android.widget.PopupWindow;

/**
 * Description: 当前显示的支付弹窗
 */
public class PopupHolder {

    public static PopupWindow popupWindow;
}
