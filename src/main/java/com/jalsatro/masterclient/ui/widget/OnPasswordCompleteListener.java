/*
 * Callback that receives the full entered password as one string.
 */
package com.jalsatro.masterclient.ui.widget;

/**
 * Description: 密码输入满6位时回调
 */
public interface OnPasswordCompleteListener {

    void onPasswordComplete(String password);
}
