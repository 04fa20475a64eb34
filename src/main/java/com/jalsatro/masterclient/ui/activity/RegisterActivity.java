/*
 * Registers a new account by phone number, SMS code and password. Tapping the code button
 * validates the number and asks the server to send an SMS, and a countdown starts on that button
 * once the server accepts. Tapping confirm validates all three fields and the agreement checkbox
 * before posting the registration, and a successful reply moves on to ProfessionActivity with the
 * new user id. The agreement link opens a bundled HTML page in BannerH5Acitivity. CountDownHelper
 * is called only through static methods, so its countdown state lives in the helper rather than in
 * this activity, and the lifecycle overrides pause, resume and cancel it.
 */
package com.jalsatro.masterclient.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.jalsatro.masterclient.R;
import com.jalsatro.masterclient.base.BaseActivity;
import com.jalsatro.masterclient.global.ServerUrls;
import com.jalsatro.masterclient.model.BannerInfo;
import com.jalsatro.masterclient.model.BaseResponseData;
import com.jalsatro.masterclient.model.LoginUserInfo;
import com.jalsatro.masterclient.utils.CountDownHelper;
import com.jalsatro.masterclient.utils.JsonUtils;
import com.jalsatro.masterclient.utils.UiHelper;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.lang.reflect.Type;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvGetCellCode;
    private EditText etPhone;
    private EditText etCellCode;
    private EditText etPwd;
    private TextView tvConfirm;
    /**
     * Scratch copies of the inputs, refreshed from the text fields on every click before they are
     * validated or sent.
     */
    private String phone;
    private String verifyCode;
    private String password;
    private TextView tvAgreement;
    private CheckBox agreementCheckBox;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initViews();
        initListeners();
    }

    /**
     * Only the code button, confirm button and agreement link get click handlers; the checkbox is
     * read directly when confirm is tapped.
     */
    private void initListeners() {
        tvGetCellCode.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);
        tvAgreement.setOnClickListener(this);
    }

    private void initViews() {
        tvGetCellCode = (TextView) findViewById(R.id.tv_getCellCode);
        etPhone = (EditText) findViewById(R.id.et_phone);
        etCellCode = (EditText) findViewById(R.id.et_cellCode);
        etPwd = (EditText) findViewById(R.id.et_pwd);
        tvConfirm = (TextView) findViewById(R.id.tv_confirm);
        tvAgreement = (TextView) findViewById(R.id.tv_register_agreement);
        agreementCheckBox = (CheckBox) findViewById(R.id.checkbox_register_agreement);
    }

    @Override
    public void initContent() {

        setTitleBarBackground(R.color.colorfafafa);
        setTitleText(getResources().getString(R.string.register));
        setTitleTextColor(getResources().getColor(R.color.color333333));
        setLeftIconVisible(true);
        com.jaeger.library.StatusBarUtil.setColor(this, getResources().getColor(R.color.colorfafafa));
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_getCellCode:
                // Trimmed before checking, so spaces around the number neither fail validation nor
                // reach the server.
                phone = etPhone.getText().toString().trim();
                if (UiHelper.checkMobile(phone)) {
                    sendVerifyCode(phone);
                }
                break;

            case R.id.tv_confirm:
                phone = etPhone.getText().toString().trim();
                verifyCode = etCellCode.getText().toString().trim();
                password = etPwd.getText().toString().trim();
                // Checks run in the order phone, code, password, and the first one returning false
                // ends the click with nothing sent; the agreement checkbox is consulted only after
                // all three pass.
                if (!UiHelper.checkMobile(phone)) {
                    return;
                }
                if (!UiHelper.checkVerifyCode(verifyCode)) {
                    return;
                }
                if (!UiHelper.checkPassword(password)) {
                    return;
                }
                if (agreementCheckBox.isChecked()) {
                    // The loading indicator is shown before the request is sent; the callback's
                    // onError and onFinish both dismiss it, so it goes away whatever the outcome.
                    UiHelper.showLoading(this);
                    register(phone, verifyCode, password);
                } else {
                    // Toast asks the user to read and accept the user agreement first.
                    ToastUtils.showShort("请先阅读并同意用户协议");
                }
                break;
            case R.id.tv_register_agreement:
                // BannerInfo carries the asset URL and page name for the agreement screen;
                // putExtra accepts it only because the class is Serializable or Parcelable.
                BannerInfo bannerInfo = new BannerInfo();
                bannerInfo.setUrl("file:///android_asset/agreement.html");
                bannerInfo.setName("用户注册协议");
                Intent intent = new Intent(this, BannerH5Acitivity.class);
                intent.putExtra("bannerInfo", bannerInfo);
                startActivity(intent);
                break;
        }
    }

    private void sendVerifyCode(String phone) {
        OkGo.<String>post(ServerUrls.SEND_SMS_URL)
                .tag(this)
                .params("loginName", phone)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // A null parse result is ignored, leaving the button as it was and showing
                        // no message.
                        BaseResponseData baseResponseData = JsonUtils.fromJson(response.body(), BaseResponseData.class);
                        if (baseResponseData != null) {
                            if (baseResponseData.isSuccess()) {
                                // The countdown starts only after the server confirms the SMS,
                                // called with the code button, 60 * 1000 = 60000 and 1000.
                                CountDownHelper.startCountDown(tvGetCellCode, 60 * 1000, 1000);
                                ToastUtils.showShort("验证码发送成功，请注意查收");
                            } else {
                                ToastUtils.showShort(baseResponseData.getMessage());
                                CountDownHelper.cancelCountDown();
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        ToastUtils.showLong("请检查您的网络");
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }
                });
    }

    /**
     * Posts the registration with userType fixed to "1". On success the model's userId goes to
     * ProfessionActivity under the "userId" extra and this screen finishes, so Back does not
     * return to the filled-in form. On a server rejection its message is toasted and the user
     * stays here.
     */
    private void register(String phone, String verifyCode, String password) {
        OkGo.<String>post(ServerUrls.REGISTER_URL)
                .tag(this)
                .params("loginName", phone)
                .params("pwd", password)
                .params("userType", "1")
                .params("verifyCode", verifyCode)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        UiHelper.dismissLoading();
                        Type type = new TypeToken<BaseResponseData<LoginUserInfo>>() {
                        }.getType();
                        // The TypeToken hands the parser the full generic type
                        // BaseResponseData<LoginUserInfo> instead of the erased class, so getModel
                        // yields a LoginUserInfo.
                        BaseResponseData<LoginUserInfo> loginInfo = JsonUtils.parseResponse(response.body(), type);
                        if (loginInfo != null) {
                            if (loginInfo.isSuccess()) {
                                int userId = loginInfo.getModel().getUserId();
                                Intent intent = new Intent(RegisterActivity.this, ProfessionActivity.class);
                                intent.putExtra("userId", userId);
                                startActivity(intent);
                                RegisterActivity.this.finish();
                            } else {
                                ToastUtils.showShort(loginInfo.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        ToastUtils.showLong("请检查您的网络");
                        UiHelper.dismissLoading();
                    }

                    // OkGo calls onFinish after the success or error callback, so the loading
                    // indicator is dismissed on every path.
                    @Override
                    public void onFinish() {
                        UiHelper.dismissLoading();
                        super.onFinish();
                    }
                });
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Pausing on stop and resuming on start ties the countdown to the screen being visible, and
     * onDestroy cancels it so it does not outlive the activity.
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
}
