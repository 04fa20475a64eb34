/*
 * Changes the six-digit fund password through three entries on one input widget. The first
 * completed entry is hashed and checked against the server. Once it passes, the next entry is kept
 * as the new password and the one after it is compared with it, and a match is hashed and sent to
 * set the fund password. The oldPasswordVerified flag and the two-slot inputPasswords array carry
 * the user's progress between completions, and the status text is rewritten at each stage. The
 * forget-password link leaves for GetBackFundPasswordActivity instead.
 */
package com.jalsatro.masterclient.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.EncryptUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.jalsatro.masterclient.R;
import com.jalsatro.masterclient.base.BaseActivity;
import com.jalsatro.masterclient.global.ServerUrls;
import com.jalsatro.masterclient.global.UserSession;
import com.jalsatro.masterclient.model.BaseResponseData;
import com.jalsatro.masterclient.ui.widget.OnPasswordCompleteListener;
import com.jalsatro.masterclient.ui.widget.SecurityPasswordEditText;
import com.jalsatro.masterclient.utils.JsonUtils;
import com.jalsatro.masterclient.utils.NetworkUtils;
import com.jalsatro.masterclient.utils.UiHelper;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.lang.reflect.Type;

/**
 * 修改资金密码
 */
public class ResetFundPasswordActivity extends BaseActivity implements View.OnClickListener {

    private SecurityPasswordEditText passwordInput;
    private TextView statusText;
    private TextView forgetPwdText;
    /**
     * Slot 0 holds the new password and slot 1 its confirmation; an empty slot 0 means the next
     * completed entry is the new password.
     */
    private String[] inputPasswords = new String[2];
    /**
     * Set to true only by a successful old-password check; until then every completed entry is
     * treated as the old password.
     */
    private boolean oldPasswordVerified = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changefundpassword);
        initViews();
        initListeners();
    }

    private void initViews() {
        passwordInput = (SecurityPasswordEditText) findViewById(R.id.secure_changefundpassword_linear);
        statusText = (TextView) findViewById(R.id.tv_changefundpassword_status);
        forgetPwdText = (TextView) findViewById(R.id.tv_changefundpassword_forgetPwd);
        statusText.setText("请输入原6位资金密码,进行验证");
    }

    private void initListeners() {
        // Called each time the widget reports a complete password; the branch taken depends on
        // oldPasswordVerified and on whether slot 0 is filled.
        passwordInput.setSecurityEditCompileListener(new OnPasswordCompleteListener() {
            @Override
            public void onPasswordComplete(String password) {
                if (!oldPasswordVerified) {  //还未输入原密码
                    //验证输入的密码是否正确
                    if (!NetworkUtils.isNetworkAvailable(ResetFundPasswordActivity.this)) {
                        // With no network only a dialog is shown and nothing is sent, so the
                        // widget keeps its digits and the flag stays false.
                        UiHelper.showNetErrorDialog(ResetFundPasswordActivity.this);
                    } else {
                        verifyOldFundPassword(password);
                    }
                } else {  //已经输入过原密码
                    if (TextUtils.isEmpty(inputPasswords[0])) { //输入新密码
                        // The widget is cleared so the confirmation starts empty, and the forget
                        // link stays hidden from here on.
                        passwordInput.clearPassword();
                        forgetPwdText.setVisibility(View.GONE);
                        inputPasswords[0] = password;
                        statusText.setText("确认新密码");
                    } else {  //输入确认密码
                        inputPasswords[1] = password;
                        //判断两次输入的密码是否一致
                        if (TextUtils.equals(inputPasswords[0], inputPasswords[1])) {
                            //两次密码相同，调用接口设置资金密码
                            if (!NetworkUtils.isNetworkAvailable(ResetFundPasswordActivity.this)) {
                                UiHelper.showNetErrorDialog(ResetFundPasswordActivity.this);
                            } else {
                                changeFundPassword(inputPasswords[0]);
                            }
                        } else {
                            //两次密码不一致 清除输入
                            passwordInput.clearPassword();
                            // Only the widget is cleared; slot 0 keeps the first new password, so
                            // the next completed entry is again taken as the confirmation rather
                            // than restarting the new password.
                            ToastUtils.showShort("两次输入的密码不一致,请重新确认");
                        }
                    }
                }
            }
        });
        forgetPwdText.setOnClickListener(this);
    }

    @Override
    public void initContent() {
        setTitleBarBackground(R.color.colorfafafa);
        setTitleTextColor(getResources().getColor(R.color.color333333));
        setLeftIconVisible(true);
        setTitleText("修改资金密码");
    }

    @Override
    protected void initStatusBar() {
        com.jaeger.library.StatusBarUtil.setColor(this, getResources().getColor(R.color.colorfafafa));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_changefundpassword_forgetPwd:
                startActivity(new Intent(this, GetBackFundPasswordActivity.class));
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Hashes the new password with the same salted MD5 as the old-password check, so the server
     * stores the form that later checks send, and posts it with the session user id and token.
     * Success toasts and finishes the screen; a rejection passes the server's message to
     * UiHelper.showForceLogoutDialog and also toasts it. Neither path clears the widget or the
     * stored entries.
     */
    private void changeFundPassword(String fundPassword) {
        //设置新密码
        int userId = UserSession.getUserId();
        String token = UserSession.getToken();
        String password = EncryptUtils.encryptMD5ToString(fundPassword, "MD5_SALT_PLACEHOLDER");
        OkGo.<String>post(ServerUrls.SET_MONEY_PWD_URL)
                .tag(this)
                .params("userId", userId)
                .params("moneyPwd", password)
                .params("token", token)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Type type = new TypeToken<BaseResponseData>() {
                        }.getType();
                        BaseResponseData responseData = JsonUtils.parseResponse(response.body(), type);
                        if (responseData != null) {
                            if (responseData.isSuccess()) {
                                ToastUtils.showShort("资金密码设置成功");
                                finish();
                            } else {
                                UiHelper.showForceLogoutDialog(responseData.getMessage(), ResetFundPasswordActivity.this);
                                ToastUtils.showShort(responseData.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        ToastUtils.showLong("请检查您的网络");
                    }
                });
    }

    /**
     * Sends the salted MD5 of the entered digits with the session user id and token. A successful
     * reply sets oldPasswordVerified; a rejection passes the server's message to
     * UiHelper.showForceLogoutDialog and leaves the flag false. Either way updateVerifyStatus then
     * redraws the screen, but a null parse result or a network error leaves the digits in the
     * widget and the flag unchanged.
     */
    private void verifyOldFundPassword(String fundPassword) {
        int userId = UserSession.getUserId();
        String token = UserSession.getToken();
        // EncryptUtils.encryptMD5ToString appends the salt to the digits before hashing and
        // returns the digest as a hex string.
        String password = EncryptUtils.encryptMD5ToString(fundPassword, "MD5_SALT_PLACEHOLDER");
        OkGo.<String>post(ServerUrls.CHECK_MONEY_PWD_URL)
                .tag(this)
                .params("userId", userId)
                .params("oldPwd", password)
                .params("token", token)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Type type = new TypeToken<BaseResponseData>() {
                        }.getType();
                        BaseResponseData responseData = JsonUtils.parseResponse(response.body(), type);
                        if (responseData != null) {
                            if (responseData.isSuccess()) {
                                oldPasswordVerified = true;
                            } else {
                                UiHelper.showForceLogoutDialog(responseData.getMessage(), ResetFundPasswordActivity.this);
                                oldPasswordVerified = false;
                            }
                            updateVerifyStatus();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        ToastUtils.showLong("请检查您的网络");
                    }
                });
    }

    /**
     * Moves the screen on after an old-password check. On success the widget is cleared, the
     * prompt asks for a new 6-digit password and the forget link is hidden. On failure the widget
     * is cleared and both the status line and a toast say the old password was wrong, so the next
     * entry is checked again.
     */
    private void updateVerifyStatus() {
        if (oldPasswordVerified) {
            passwordInput.clearPassword();
            statusText.setText("请输入6位数字新密码");
            forgetPwdText.setVisibility(View.GONE);
        } else {
            passwordInput.clearPassword();
            oldPasswordVerified = false;
            statusText.setText("原密码不正确，请重新输入");
            ToastUtils.showShort("原密码不正确，请重新输入");
        }
    }
}
