/*
 * Resets the funds password in two stages on one screen. In stage one the session phone number is
 * shown; the get-code button asks for an SMS code and, once the server accepts, runs a 60-second
 * countdown on that button. The next button checks the typed code locally and then on the server.
 * Server success swaps in stage two, a password pad where the first complete entry is kept and the
 * second must match it. setFundPassword then hashes the password and posts it with the session
 * user id and token. The countdown is paused in onStop, resumed in onStart and cancelled in
 * onDestroy.
 */
package com.jalsatro.masterclient.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.jalsatro.masterclient.utils.CountDownHelper;
import com.jalsatro.masterclient.utils.JsonUtils;
import com.jalsatro.masterclient.utils.LogUtils2;
import com.jalsatro.masterclient.utils.NetworkUtils;
import com.jalsatro.masterclient.utils.UiHelper;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.lang.reflect.Type;

/**
 * 类描述：找回资金密码
 */

public class GetBackFundPasswordActivity extends BaseActivity implements View.OnClickListener {

    private TextView nextButton;
    private LinearLayout newPwdGetCodeLayout;
    private LinearLayout newPwdLayout;
    private SecurityPasswordEditText passwordEdit;
    private TextView hintView;
    /**
     * Index 0 holds the first entry and index 1 the confirmation. Index 0 is never cleared here,
     * so after a mismatch each new entry is compared again with the same first password.
     */
    private String[] passwordInputs = new String[2];
    private TextView getCodeButton;
    private TextView phoneView;
    private EditText codeEdit;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_getbackfundpassword);
        initViews();
        initListeners();
    }

    private void initViews() {
        nextButton = (TextView) findViewById(R.id.tv_getbackfundpassword_nextMove);

        newPwdGetCodeLayout = (LinearLayout) findViewById(R.id.linear_getbackfundpassword_newPwd_getCode);
        newPwdLayout = (LinearLayout) findViewById(R.id.linear_getbackfundpassword_newPwd);

        passwordEdit = (SecurityPasswordEditText) findViewById(R.id.secure_getbackfundpassword_linear);

        hintView = (TextView) findViewById(R.id.tv_getbackfundpassword_newPassword);//设置或者确认密码

        getCodeButton = (TextView) findViewById(R.id.tv_getbackfundpassword_getCode);
        phoneView = (TextView) findViewById(R.id.tv_getbackfundpassword_phone);
        codeEdit = (EditText) findViewById(R.id.et_cellCode);


        String tel = UserSession.getTel();
        phoneView.setText(tel);

        // The screen starts in stage one; only a successful verifyCode shows the password pad.
        newPwdGetCodeLayout.setVisibility(View.VISIBLE);
        newPwdLayout.setVisibility(View.GONE);

    }

    private void initListeners() {
        nextButton.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);


        passwordEdit.setSecurityEditCompileListener(new OnPasswordCompleteListener() {
            @Override
            public void onPasswordComplete(String content) {

                // The array starts with nulls and TextUtils.isEmpty treats null as empty, so the
                // first completed entry fills slot 0.
                if (TextUtils.isEmpty(passwordInputs[0])) {
                    passwordInputs[0] = content;
                    // The pad is cleared so the confirmation is typed from empty, and the hint
                    // switches to the confirm prompt.
                    passwordEdit.clearPassword();
                    hintView.setText("请确认新密码");
                } else {
                    passwordInputs[1] = content;
                    // TextUtils.equals also compares null safely.
                    if (TextUtils.equals(passwordInputs[0], passwordInputs[1])) {
                        //设置资金密码
                        setFundPassword(passwordInputs[0]);
                    } else {
                        // On a mismatch only the pad is cleared; slot 0 stays filled, so the
                        // screen remains in confirm mode.
                        passwordEdit.clearPassword();
                        hintView.setText("两次输入的密码不一致,请重新确认");
                        ToastUtils.showShort("两次输入的密码不一致,请重新确认");
                    }

                }

            }
        });
    }


    @Override
    public void initContent() {
        setTitle("找回资金密码");
        setTitleBarBackground(R.color.colorfafafa);
        setLeftIconVisible(true);
        setTitleColor(getResources().getColor(R.color.color333333));

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.tv_getbackfundpassword_getCode:

                // Checks connectivity before asking for a code, so an offline tap never starts the
                // countdown.
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    UiHelper.showNetErrorDialog(this);
                } else {
                    sendVerifyCode();
                }

                break;

            case R.id.tv_getbackfundpassword_nextMove:

                String cellCode = codeEdit.getText().toString().trim();

                // When UiHelper.checkVerifyCode rejects the code, no request is sent and the
                // screen stays in stage one.
                boolean isCodeCorrect = UiHelper.checkVerifyCode(cellCode);
                if (isCodeCorrect) {
                    if (!NetworkUtils.isNetworkAvailable(this)) {
                        UiHelper.showNetErrorDialog(this);

                    } else {
                        verifyCode(cellCode);
                    }
                }
                break;
        }
    }


    /**
     * 验证短信验证码
     *
     * @param cellCode
     */
    private void verifyCode(String cellCode) {
        // Sends the session phone as loginName together with the typed code for the server to
        // check.
        String tel = UserSession.getTel();
        OkGo.<String>post(ServerUrls.CHECK_MONEY_SMS_URL)
                .tag(this)
                .params("loginName", tel)
                .params("verifyCode", cellCode)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Type type = new TypeToken<BaseResponseData>() {
                        }.getType();
                        BaseResponseData baseResponseData = JsonUtils.parseResponse(response.body(), type);

                        if (baseResponseData != null) {
                            if (baseResponseData.isSuccess()) {
                                // Hiding the next button along with stage one stops the code from
                                // being checked again while the pad is shown.
                                nextButton.setVisibility(View.GONE);
                                newPwdGetCodeLayout.setVisibility(View.GONE);
                                newPwdLayout.setVisibility(View.VISIBLE);

                            } else {
                                ToastUtils.showShort(baseResponseData.getMessage());
                            }
                        }

                        // Logs the raw body on every successful response, even when parsing
                        // returned null.
                        LogUtils2.log(response.body());

                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        ToastUtils.showLong("请检查您的网络");
                    }
                });
    }

    /**
     * 发送短信验证码
     */
    private void sendVerifyCode() {
        String tel = UserSession.getTel();
        // tag(this) labels the request in OkGo with this activity.
        OkGo.<String>post(ServerUrls.SEND_MONEY_SMS_URL)
                .tag(this)
                .params("loginName", tel)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {

                        LogUtils2.log(response.body());
                        Type type = new TypeToken<BaseResponseData>() {
                        }.getType();

                        BaseResponseData baseResponseData = JsonUtils.parseResponse(response.body(), type);

                        if (baseResponseData != null) {
                            if (baseResponseData.isSuccess()) {
                                //验证码发送成功
                                CountDownHelper.startCountDown(getCodeButton, 60 * 1000L, 1000L);
                            } else {
                                ToastUtils.showShort(baseResponseData.getMessage());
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
     * 设置资金密码
     *
     * @param password
     */
    private void setFundPassword(String password) {


        // The network is checked only after both entries match; if offline, slot 0 stays set, so
        // the next completed entry is compared with it again.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            UiHelper.showNetErrorDialog(this);
        } else {


            int userId = UserSession.getUserId();
            String userToken = UserSession.getToken();
            // Only the salted MD5 hex string made by EncryptUtils is sent, never the typed
            // password.
            String withDrawPwd = EncryptUtils.encryptMD5ToString(password, "MD5_SALT_PLACEHOLDER");

            // Posts the session user id, the hashed password and the session token.
            OkGo.<String>post(ServerUrls.SET_MONEY_PWD_URL)
                    .tag(this)
                    .params("userId", userId)
                    .params("moneyPwd", withDrawPwd)
                    .params("token", userToken)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {

                            Type type = new TypeToken<BaseResponseData>() {
                            }.getType();
                            BaseResponseData baseResponseData = JsonUtils.parseResponse(response.body(), type);
                            if (baseResponseData != null) {
                                if (baseResponseData.isSuccess()) {
                                    ToastUtils.showShort("资金密码设置成功");
                                    finish();
                                } else {
                                    String message = baseResponseData.getMessage();
                                    // A failure message goes both to
                                    // UiHelper.showForceLogoutDialog and to a short toast.
                                    UiHelper.showForceLogoutDialog(message, GetBackFundPasswordActivity.this);
                                    ToastUtils.showShort(message);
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


    }

    @Override
    protected void onStop() {
        super.onStop();
        // CountDownHelper is called statically with no reference to this screen; the timer is
        // paused while the screen is hidden.
        CountDownHelper.pauseCountDown();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart also runs on the first show, before any countdown exists, so resume is called
        // then as well.
        CountDownHelper.resumeCountDown();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here stops the countdown from running on after this screen is destroyed.
        CountDownHelper.cancelCountDown();
    }
}
