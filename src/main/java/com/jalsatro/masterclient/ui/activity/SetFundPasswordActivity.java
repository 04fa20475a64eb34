/*
 * Asks for a numeric fund password twice on one input widget and, when both entries match, sends a
 * salted MD5 hash of it to the server. passwords holds the first entry and the confirmation. The
 * first completion only stores it and clears the box; the second compares, then either clears for
 * another try or calls submitFundPassword. A successful reply closes the screen; any other reply
 * shows the server message in the force-logout dialog.
 */
package com.jalsatro.masterclient.ui.activity;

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
import com.jalsatro.masterclient.utils.LogUtils2;
import com.jalsatro.masterclient.utils.NetworkUtils;
import com.jalsatro.masterclient.utils.UiHelper;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.lang.reflect.Type;

/**
 * 设置资金密码
 */
public class SetFundPasswordActivity extends BaseActivity {

    private SecurityPasswordEditText passwordEdit;
    private TextView statusText;
    private TextView forgetPwdText;
    /**
     * Index 0 holds the first entry, index 1 the confirmation; index 0 stays set after a mismatch,
     * so a retry only re-enters the confirmation.
     */
    private String[] passwords = new String[2];

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changefundpassword);
        initViews();
        initListeners();
    }

    private void initViews() {
        passwordEdit = (SecurityPasswordEditText) findViewById(R.id.secure_changefundpassword_linear);
        statusText = (TextView) findViewById(R.id.tv_changefundpassword_status);
        forgetPwdText = (TextView) findViewById(R.id.tv_changefundpassword_forgetPwd);
        // First prompt; it changes to the confirmation prompt once the first entry is stored.
        statusText.setText("请输入6位数字资金密码");
        //本界面不显示忘记密码，gone隐藏
        forgetPwdText.setVisibility(View.GONE);
    }

    private void initListeners() {
        passwordEdit.setSecurityEditCompileListener(new OnPasswordCompleteListener() {
            @Override
            public void onPasswordComplete(String pwd) {
                //第一次输入则让用户确认
                if (TextUtils.isEmpty(passwords[0])) {
                    // Clearing the box lets the same widget take the confirmation entry.
                    passwordEdit.clearPassword();//清空输入框
                    statusText.setText("请确认6位密码");
                    passwords[0] = pwd;
                } else {
                    passwords[1] = pwd;
                    //第二次输入后校验两次密码是否一致
                    if (!TextUtils.equals(passwords[0], passwords[1])) {
                        passwordEdit.clearPassword();//清空输入框
                        ToastUtils.showShort("两次输入的密码不一致,请重新确认");
                    } else {
                        //向服务器发送资金密码
                        if (!NetworkUtils.isNetworkAvailable(SetFundPasswordActivity.this)) {
                            // Both entries stay stored here, so completing the confirmation again
                            // repeats the comparison and then submits.
                            UiHelper.showNetErrorDialog(SetFundPasswordActivity.this);
                        } else {
                            submitFundPassword(passwords[0]);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void initContent() {
        setTitleBarBackground(R.color.colorfafafa);
        setTitleColor(getResources().getColor(R.color.color333333));
        setLeftIconVisible(true);
        setTitle("设置资金密码");
    }

    @Override
    protected void initStatusBar() {
        // Colours the status bar to match the title bar background.
        com.jaeger.library.StatusBarUtil.setColor(this, getResources().getColor(R.color.colorfafafa));
    }

    private void submitFundPassword(String pwd) {
        // Only the salted MD5 hex string is sent as moneyPwd, never the typed digits.
        String encryptPwd = EncryptUtils.encryptMD5ToString(pwd, "MD5_SALT_PLACEHOLDER");
        String token = UserSession.getToken();
        int userId = UserSession.getUserId();
        OkGo.<String>post(ServerUrls.SET_MONEY_PWD_URL)
                .tag(this)
                .params("userId", userId)
                .params("moneyPwd", encryptPwd)
                .params("token", token)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Type type = new TypeToken<BaseResponseData>() {
                        }.getType();
                        BaseResponseData parseData = JsonUtils.parseResponse(response.body(), type);
                        if (parseData != null) {
                            ToastUtils.showShort(parseData.getMessage());
                            // The server message is shown first, then a fixed success toast, and
                            // the screen closes.
                            if (parseData.isSuccess()) {
                                ToastUtils.showShort("资金密码设置成功");
                                finish();
                            } else {
                                // Any unsuccessful reply shows the server message in the
                                // force-logout dialog.
                                UiHelper.showForceLogoutDialog(parseData.getMessage(), SetFundPasswordActivity.this);
                            }
                        }
                        LogUtils2.log(response.body());
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        ToastUtils.showLong("请检查您的网络");
                    }
                });
    }
}
