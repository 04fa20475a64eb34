/*
 * Resets the login password using the phone number, an SMS code and the new password typed twice.
 * The code button validates the number and requests an SMS, driving a countdown on that button
 * through the static CountDownHelper, which the lifecycle overrides pause, resume and cancel. The
 * next button checks every field, posts the reset, and on success clears the session, posts a
 * ListWrapper event and opens LoginActivity. When the launching intent carries a "tel" extra,
 * onPostStart fills in and locks the phone field.
 */
package com.jalsatro.masterclient.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.jalsatro.masterclient.R;
import com.jalsatro.masterclient.base.BaseActivity;
import com.jalsatro.masterclient.global.ServerUrls;
import com.jalsatro.masterclient.global.UserSession;
import com.jalsatro.masterclient.model.BaseResponseData;
import com.jalsatro.masterclient.utils.CountDownHelper;
import com.jalsatro.masterclient.utils.JsonUtils;
import com.jalsatro.masterclient.utils.UiHelper;
import com.jalsatro.masterclient.wrapper.ListWrapper;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Type;

public class ResetPasswordActivity extends BaseActivity implements View.OnClickListener {

    private TextView nextButton;
    private TextView getCodeButton;
    private EditText phoneInput;
    private EditText newPwdInput;
    private EditText confirmPwdInput;
    private EditText codeInput;
    /**
     * Holds the "tel" extra read in onPostStart. The click handler reads the phone field instead,
     * which holds this value whenever the field is locked.
     */
    private String tel;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resetpassword);
        initViews();
        initListeners();
    }

    private void initListeners() {
        nextButton.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
    }

    private void initViews() {
        nextButton = (TextView) findViewById(R.id.tv_resetpassword_nextMove);
        getCodeButton = (TextView) findViewById(R.id.tv_resetpassword_getCode);
        phoneInput = (EditText) findViewById(R.id.tv_resetpassword_phoneNum);
        newPwdInput = (EditText) findViewById(R.id.et_resetpassword_newPassword1);
        confirmPwdInput = (EditText) findViewById(R.id.et_resetpassword_newPassword2);
        codeInput = (EditText) findViewById(R.id.et_cellCode);
    }

    @Override
    public void initContent() {
        setLeftIconVisible(true);
        setTitleBarBackground(R.color.colorfafafa);
        setTitleTextColor(getResources().getColor(R.color.color333333));
        setTitleText("重置密码");
    }

    @Override
    protected void initStatusBar() {
        com.jaeger.library.StatusBarUtil.setColor(this, getResources().getColor(R.color.colorfafafa));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_resetpassword_getCode:
                // Trimming before the check keeps stray spaces out of both validation and the SMS
                // request.
                final String tel = phoneInput.getText().toString().trim();
                if (UiHelper.checkMobile(tel)) {
                    sendVerifyCode(tel);
                }
                break;
            case R.id.tv_resetpassword_nextMove:
                final String phone = phoneInput.getText().toString().trim();
                String verifyCode = codeInput.getText().toString().trim();
                String newPwd1 = newPwdInput.getText().toString().trim();
                String newPwd2 = confirmPwdInput.getText().toString().trim();
                // Checks run phone, code, first password, second password, then whether the two
                // match; the first one returning false ends the click without a request.
                if (!UiHelper.checkMobile(phone)) {
                    return;
                }
                if (!UiHelper.checkVerifyCode(verifyCode)) {
                    return;
                }
                if (!UiHelper.checkPassword(newPwd1)) {
                    return;
                }
                if (!UiHelper.checkPassword(newPwd2)) {
                    return;
                }
                if (!UiHelper.checkPasswordMatch(newPwd1, newPwd2)) {
                    return;
                }
                resetPassword(phone, verifyCode, newPwd1, newPwd2);
                break;
        }
    }

    /**
     * Posts the phone as tel, the first new password as pwd, userType 1 and the code. A rejection
     * only toasts the server's message, keeping the user on this screen with the fields filled.
     */
    private void resetPassword(String tel, String verifyCode, String newPwd1, String newPwd2) {
        if (!TextUtils.isEmpty(tel)) {
            OkGo.<String>post(ServerUrls.EDIT_PWD_URL)
                    .tag(this)
                    .params("tel", tel)
                    .params("pwd", newPwd1)
                    .params("userType", 1)
                    .params("verifyCode", verifyCode) //验证码
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            Type type = new TypeToken<BaseResponseData>() {
                            }.getType();
                            BaseResponseData responseData = JsonUtils.parseResponse(response.body(), type);
                            if (responseData != null) {
                                if (responseData.isSuccess()) {
                                    // Shows the server's message with a suffix asking the user to
                                    // log in again.
                                    ToastUtils.showShort(responseData.getMessage() + ",请重新登录");
                                    // The session is cleared with setLoggedIn(false, null) before
                                    // the ListWrapper event goes out, so any subscriber that reads
                                    // UserSession runs after that call.
                                    UserSession.setLoggedIn(false, null);
                                    EventBus.getDefault().post(new ListWrapper());
                                    // LoginActivity is started and this screen finished, so Back
                                    // does not return to the reset form.
                                    startActivity(new Intent(ResetPasswordActivity.this, LoginActivity.class));
                                    ResetPasswordActivity.this.finish();
                                } else {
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
    }

    /**
     * Pausing on stop and resuming on start follow the screen's visibility. These calls take no
     * view, so they act on countdown state kept in the helper rather than in this activity.
     */
    @Override
    protected void onStop() {
        super.onStop();
        CountDownHelper.pauseCountDown();
    }

    @Override
    protected void onStart() {
        super.onStart();
        CountDownHelper.resumeCountDown();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CountDownHelper.cancelCountDown();
    }

    /**
     * The countdown starts as soon as a reply arrives and before the body is parsed, called with
     * 60 * 1000 = 60000 and 1000. It is cancelled again only when the parsed reply reports
     * failure, so an unparseable body leaves it running. A network error shows a toast and starts
     * no countdown.
     */
    private void sendVerifyCode(String phoneNumber) {
        OkGo.<String>post(ServerUrls.SEND_SMS_URL)
                .tag(this)
                .params("loginName", phoneNumber)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        CountDownHelper.startCountDown(getCodeButton, 60 * 1000, 1000);
                        BaseResponseData baseResponseData = JsonUtils.fromJson(response.body(), BaseResponseData.class);
                        if (baseResponseData != null) {
                            if (baseResponseData.isSuccess()) {
                                ToastUtils.showShort("验证码发送成功，请注意查收");
                            } else {
                                ToastUtils.showShort(baseResponseData.getMessage());
                                CountDownHelper.cancelCountDown();
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        ToastUtils.showShort("请检查您的网络");
                    }
                });
    }

    /**
     * Reads the "tel" extra. With none, the phone field stays editable and shows a hint asking for
     * the number; with one, the number is filled in and the field is disabled, so the reset
     * targets that number.
     */
    @Override
    protected void onPostStart() {
        tel = getIntent().getStringExtra("tel");
        if (TextUtils.isEmpty(tel)) {
            phoneInput.setHint("请输入您的手机号");
            phoneInput.setEnabled(true);
        } else {
            phoneInput.setText(tel);
            phoneInput.setEnabled(false);
        }
    }
}
