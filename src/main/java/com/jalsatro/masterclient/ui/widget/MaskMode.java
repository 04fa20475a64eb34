/*
 * Declares a single password display mode constant, hideNumber.
 */
package com.jalsatro.masterclient.ui.widget;

/**
 * Description: 密码显示模式
 */
public enum MaskMode {
    hideNumber
}
