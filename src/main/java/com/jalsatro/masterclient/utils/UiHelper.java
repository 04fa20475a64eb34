package com.jalsatro.masterclient.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Window;
import android.widget.ProgressBar;

import com.blankj.utilcode.util.ToastUtils;
import com.jalsatro.masterclient.global.MasterClientApplication;
import com.jalsatro.masterclient.global.UserSession;
import com.jalsatro.masterclient.ui.activity.LoginActivity;
import com.jalsatro.masterclient.wrapper.ListWrapper;

import org.greenrobot.eventbus.EventBus;

import java.text.DecimalFormat;
import java.util.UUID;

/**
 * Description: 界面相关的公共方法：输入校验、加载框、提示对话框、格式化
 */
public class UiHelper {

    /**
     * The server puts this in the message of every answer refused for a missing or expired
     * token; no other failure message contains it.
     */
    private static final String RELOGIN_MARK = "重新登录";

    private static Dialog loadingDialog;
    private static Dialog forceLogoutDialog;

    public static boolean checkMobile(String mobile) {
        if (TextUtils.isEmpty(mobile)) {
            ToastUtils.showShort("请输入手机号");
            return false;
        }
        if (!mobile.matches("^1\\d{10}$")) {
            ToastUtils.showShort("请输入正确的手机号");
            return false;
        }
        return true;
    }

    public static boolean checkPassword(String password) {
        if (TextUtils.isEmpty(password)) {
            ToastUtils.showShort("请输入密码");
            return false;
        }
        if (password.length() < 6 || password.length() > 16) {
            ToastUtils.showShort("密码长度为6-16位");
            return false;
        }
        return true;
    }

    public static boolean checkPasswordMatch(String password, String confirmPassword) {
        if (!TextUtils.equals(password, confirmPassword)) {
            ToastUtils.showShort("两次输入的密码不一致");
            return false;
        }
        return true;
    }

    public static boolean checkVerifyCode(String verifyCode) {
        if (TextUtils.isEmpty(verifyCode)) {
            ToastUtils.showShort("请输入验证码");
            return false;
        }
        if (!verifyCode.matches("^\\d{4,6}$")) {
            ToastUtils.showShort("验证码格式不正确");
            return false;
        }
        return true;
    }

    /**
     * One loading dialog at a time; a new one replaces the one still showing.
     */
    public static void showLoading(Context context) {
        dismissLoading();
        loadingDialog = new Dialog(context);
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.setContentView(new ProgressBar(context));
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
    }

    public static void dismissLoading() {
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            loadingDialog = null;
        }
    }

    public static void showNetErrorDialog(final Context context) {
        new AlertDialog.Builder(context)
                .setTitle("网络不可用")
                .setMessage("当前网络不可用，请检查网络设置")
                .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * Called with the message of every refused request. Only a refused token (the message asks
     * to log in again) ends the session: the user data is cleared and the dialog leads to the
     * login screen. Other messages are left to the caller.
     */
    public static void showForceLogoutDialog(String message, final Context context) {
        if (message == null || !message.contains(RELOGIN_MARK)) {
            return;
        }
        // A dialog on a closed screen went with it, though it still says showing.
        if (forceLogoutDialog != null && forceLogoutDialog.isShowing() && !forceLogoutDialog.getOwnerActivity().isFinishing()
                && !forceLogoutDialog.getOwnerActivity().isDestroyed()) {
            return;
        }
        dismissLoading();
        UserSession.setLoggedIn(false, null);
        forceLogoutDialog = new AlertDialog.Builder(context)
                .setTitle("下线通知")
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("重新登录", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // posted only now, as it closes some screens (SafeCenterActivity), and the dialog with them
                        EventBus.getDefault().post(new ListWrapper());
                        context.startActivity(new Intent(context, LoginActivity.class));
                    }
                })
                .create();
        forceLogoutDialog.setOwnerActivity((Activity) context);
        forceLogoutDialog.show();
    }

    public static String formatOneDecimal(double value) {
        return new DecimalFormat("0.0").format(value);
    }

    public static String formatTwoDecimals(double value) {
        return new DecimalFormat("0.00").format(value);
    }

    /**
     * An id made once per installation and kept; used as the push alias.
     */
    public static String getDeviceId() {
        SharedPreferences prefs = MasterClientApplication.getAppContext()
                .getSharedPreferences("device", Context.MODE_PRIVATE);
        String deviceId = prefs.getString("deviceId", null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("deviceId", deviceId).apply();
        }
        return deviceId;
    }

    public static void postOnMainThread(Runnable runnable) {
        MasterClientApplication.mainHandler.post(runnable);
    }
}
