/*
 * Login screen that checks the trimmed phone number and password with UiHelper and posts them to
 * the login endpoint, using the device id as the alias. On success it sets that id as the JPush
 * alias, signs the user in with MobclickAgent, saves the LoginUserInfo in UserSession, posts a
 * ListWrapper on EventBus and finishes. Separate links open registration, password reset and the
 * privacy page. The loading indicator shown at request start is dismissed on success, error,
 * finish and back.
 */
package com.jalsatro.masterclient.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.jalsatro.masterclient.R;
import com.jalsatro.masterclient.base.BaseActivity;
import com.jalsatro.masterclient.global.ServerUrls;
import com.jalsatro.masterclient.global.UserSession;
import com.jalsatro.masterclient.model.BannerInfo;
import com.jalsatro.masterclient.model.BaseResponseData;
import com.jalsatro.masterclient.model.LoginUserInfo;
import com.jalsatro.masterclient.utils.JsonUtils;
import com.jalsatro.masterclient.utils.UiHelper;
import com.jalsatro.masterclient.wrapper.ListWrapper;
import com.google.gson.reflect.TypeToken;
import com.jaeger.library.StatusBarUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Type;

/**
 * 登录
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Passed to StatusBarUtil in initStatusBar as the view placed under the translucent status
     * bar.
     */
    private RelativeLayout loginTitleLayout;
    private RelativeLayout loginBackLayout;
    private TextView registerText;
    private TextView forgetPasswordText;
    private EditText phoneEdit;
    private EditText passwordEdit;
    private TextView loginButton;
    private TextView privacyPolicyText;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        initViews();
        bindListeners();
    }

    @Override
    protected void initStatusBar() {
        StatusBarUtil.setTranslucentForImageView(this, 0, loginTitleLayout);
    }

    private void initViews() {
        loginTitleLayout = findViewById(R.id.relative_login_title);
        loginBackLayout = findViewById(R.id.relative_login_back);
        registerText = findViewById(R.id.tv_login_registerNewAccout);
        forgetPasswordText = findViewById(R.id.tv_login_forgetPassword);
        phoneEdit = findViewById(R.id.et_login_phoneNum);
        passwordEdit = findViewById(R.id.et_login_pwd);
        loginButton = findViewById(R.id.tv_login_login);
        privacyPolicyText = findViewById(R.id.tv_privacy_policy);
        // Opens the privacy page in BannerH5Acitivity through a BannerInfo carrying the page URL,
        // the same extra key the web activity is given elsewhere.
        privacyPolicyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BannerInfo bannerInfo = new BannerInfo();
                bannerInfo.setUrl("https://www.app-host.example/file/yinsi.html");
                bannerInfo.setName("");
                Intent intent = new Intent(LoginActivity.this, BannerH5Acitivity.class);
                intent.putExtra("bannerInfo", bannerInfo );
                startActivity(intent);
            }
        });
    }

    private void bindListeners() {
        loginBackLayout.setOnClickListener(this);
        registerText.setOnClickListener(this);
        forgetPasswordText.setOnClickListener(this);
        loginButton.setOnClickListener(this);
    }

    @Override
    public void initContent() {
        // The base title bar is hidden; this layout supplies its own title area and back button.
        setTitleBarVisible(false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.relative_login_back:
                finish();
                break;

            case R.id.tv_login_login:
                // 登录请求
                String phoneNum = phoneEdit.getText().toString().trim();
                String password = passwordEdit.getText().toString().trim();
                if (UiHelper.checkMobile(phoneNum) && UiHelper.checkPassword(password)) {
                    login(phoneNum, password);
                    KeyboardUtils.hideSoftInput(this); //强制隐藏键盘
                }
                break;

            case R.id.tv_login_registerNewAccout:
                startActivity(new Intent(this, RegisterActivity.class));
                break;

            case R.id.tv_login_forgetPassword:
                // 忘记密码
                startActivity(new Intent(this, ResetPasswordActivity.class));
                break;

            default:
                break;
        }
    }

    /**
     * 登录网络请求
     */
    private void login(String username, String password) {
        UiHelper.showLoading(this);

        // userType is always "1". The alias sent is the same device id that is set as the JPush
        // alias on success.
        OkGo.<String> post(ServerUrls.LOGIN_URL).tag(this)
                .params("loginName", username)
                .params("", password)
                .params("userType", "1")
                .params("alias", UiHelper.getDeviceId())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // The indicator is dismissed at the start of handling; onFinish dismisses
                        // it again whichever way the request ends.
                        UiHelper.dismissLoading();
                        Type type = new TypeToken<BaseResponseData<LoginUserInfo>>() {
                        }.getType();
                        BaseResponseData responseData = JsonUtils.parseResponse(response.body(), type);
                        // A null parse result shows nothing and leaves the user on the screen.
                        if (responseData != null) {
                            if (responseData.isSuccess()) {
                                // The alias and analytics sign-in run before the session is saved.
                                // The ListWrapper event is posted after UserSession is updated, so
                                // a subscriber that reads the session on receipt finds the new
                                // user.
                                JPushInterface.setAlias(LoginActivity.this, 0, UiHelper.getDeviceId());
                                // The model's numeric user id is converted to a string for the
                                // analytics profile sign-in.
                                MobclickAgent.onProfileSignIn(String.valueOf(((LoginUserInfo)responseData.getModel()).getUserId()));
                                UserSession.setLoggedIn(true, (LoginUserInfo) responseData.getModel()); // 保存登录状态和用户信息
                                EventBus.getDefault().post(new ListWrapper());
                                LoginActivity.this.finish();
                            } else {
                                ToastUtils.showShort(responseData.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        ToastUtils.showLong("请检查您的网络");
                        UiHelper.dismissLoading();
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        UiHelper.dismissLoading();
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // Closes the loading indicator before leaving so it does not stay up after this screen is
        // gone.
        UiHelper.dismissLoading();
        super.onBackPressed();
    }
}
