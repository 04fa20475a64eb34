/*
 * Shows the account's security rows (phone, login password, fund password and bank cards) and
 * sends each row tap to the screen that edits it. onCreate binds the four TextViews, makes this
 * activity their click listener and registers it on EventBus until onDestroy. onPostStart posts
 * userId and token to the server. On success, showUserInfo stores the bank-card count,
 * fund-password state and phone number in fields that onClick later reads to pick the target
 * screen. A failed request detaches the listeners, and a later successful one attaches them again.
 */
package com.jalsatro.masterclient.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.jalsatro.masterclient.R;
import com.jalsatro.masterclient.base.BaseActivity;
import com.jalsatro.masterclient.global.ServerUrls;
import com.jalsatro.masterclient.global.UserSession;
import com.jalsatro.masterclient.model.BaseResponseData;
import com.jalsatro.masterclient.model.LoginUserInfo;
import com.jalsatro.masterclient.utils.JsonUtils;
import com.jalsatro.masterclient.utils.LogUtils2;
import com.jalsatro.masterclient.utils.NetworkUtils;
import com.jalsatro.masterclient.utils.UiHelper;
import com.jalsatro.masterclient.wrapper.BaseWrapper;
import com.jalsatro.masterclient.wrapper.ListWrapper;
import com.google.gson.reflect.TypeToken;
import com.jaeger.library.StatusBarUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.lang.reflect.Type;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SafeCenterActivity extends BaseActivity implements View.OnClickListener {

    /**
     * onClick has no case for the phone row, so a tap on it falls through to default and does
     * nothing.
     */
    private TextView phoneText, loginPasswordText, fundPasswordText, bankcardText;
    /**
     * Set only by showUserInfo, so it stays 0 until a load succeeds, and the bank-card row then
     * opens the add screen.
     */
    private int bankCardCount;        //银行卡数量,不为0则显示数量（e.g. 1张），为0则显示“添加”
    /**
     * onClick acts only on 0 and 1; any other value the server returns makes a tap on the
     * fund-password row do nothing.
     */
    private int fundPasswordState;    //资金密码状态,0-未设置，1-已设置
    /**
     * Null until the first successful load; onClick passes whatever it holds as the "tel" extra.
     */
    private String tel;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_safecenter);
        initViews();
        // setListeners dereferences the views bound in initViews, so that call must come first.
        setListeners();
        // This registration is what lets onBaseEvent receive events; onDestroy removes it.
        EventBus.getDefault().register(this);
    }

    private void initViews() {
        phoneText = (TextView) findViewById(R.id.tv_safecenter_phone);
        loginPasswordText = (TextView) findViewById(R.id.tv_safecenter_loginPassword);
        fundPasswordText = (TextView) findViewById(R.id.tv_safecenter_fundPassword);
        bankcardText = (TextView) findViewById(R.id.tv_safecenter_bankcardManage);
    }

    private void setListeners() {
        phoneText.setOnClickListener(this);
        loginPasswordText.setOnClickListener(this);
        fundPasswordText.setOnClickListener(this);
        bankcardText.setOnClickListener(this);
    }

    @Override
    public void initContent() {
        setTitleBarVisible(true);
        setLeftIconVisible(true);
        setTitleText("安全中心");
        setTitleColor(getResources().getColor(R.color.color333333));
        setTitleBarBackground(R.color.colorfafafa);
    }

    @Override
    protected void initStatusBar() {
        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorfafafa));
    }

    @Override
    public void onClick(View v) {
        // Branches on the view id, so any other view that gets this listener ends up in default.
        switch (v.getId()) {
            case R.id.tv_safecenter_loginPassword:
                Intent intent = new Intent(this, ResetPasswordActivity.class);
                intent.putExtra("tel", tel);
                startActivity(intent);
                break;
            case R.id.tv_safecenter_fundPassword:
                // State 0 opens the screen that sets a fund password and state 1 opens the screen
                // that resets it.
                if (fundPasswordState == 0) {
                    startActivity(new Intent(this, SetFundPasswordActivity.class));
                } else if (fundPasswordState == 1) {
                    startActivity(new Intent(this, ResetFundPasswordActivity.class));
                }
                break;
            case R.id.tv_safecenter_bankcardManage:
                // The real-name check comes before the card count: any flag other than 1 shows the
                // toast and leaves, whatever bankCardCount holds.
                if (UserSession.getIsValidate() != 1) {
                    ToastUtils.showShort("请先实名认证");
                    break;
                } else {
                    // A count of 0 opens the add-card screen; any other count, for example 2,
                    // opens the card list.
                    if (bankCardCount == 0) {
                        startActivity(new Intent(this, AddBankcardActivity.class));
                    } else {
                        startActivity(new Intent(this, BankcardActivity.class));
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPostStart() {
        // With no network, it shows the error dialog and returns before any request, so the fields
        // keep their earlier values.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            UiHelper.showNetErrorDialog(SafeCenterActivity.this);
            return;
        }
        String userId = String.valueOf(UserSession.getUserId());
        String token = UserSession.getToken();
        // The tag ties the request to this activity, so OkGo can find it by that tag.
        OkGo.<String>post(ServerUrls.SAFE_CENTER_URL)
                .tag(this)
                .params("userId", userId)
                .params("token", token)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        LogUtils2.log(response.body());
                        Type type = new TypeToken<BaseResponseData<LoginUserInfo>>() {
                        }.getType();
                        BaseResponseData<LoginUserInfo> userInfoResponseData = JsonUtils.parseResponse(response.body(), type);
                        // If the body can't be parsed into a response, nothing happens: no
                        // message, and the listeners stay as they were.
                        if (userInfoResponseData != null) {
                            if (userInfoResponseData.isSuccess()) {
                                LoginUserInfo data = userInfoResponseData.getModel();
                                showUserInfo(data);
                                // Attaches the listeners again in case an earlier onError removed
                                // them.
                                setListeners();
                            } else {
                                // Any non-success response opens the force-logout dialog with the
                                // server message and also shows that message as a toast.
                                UiHelper.showForceLogoutDialog(userInfoResponseData.getMessage(), SafeCenterActivity.this);
                                ToastUtils.showShort(userInfoResponseData.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        ToastUtils.showLong("请检查您的网络");
                        // Detaching the listeners stops taps on rows whose state never loaded.
                        // A later successful request attaches them again.
                        phoneText.setOnClickListener(null);
                        loginPasswordText.setOnClickListener(null);
                        fundPasswordText.setOnClickListener(null);
                        bankcardText.setOnClickListener(null);
                    }
                });
    }

    private void showUserInfo(LoginUserInfo data) {
        bankCardCount = data.getHasBankCard();
        fundPasswordState = data.getHasMoneyPwd();
        tel = data.getTel();

        phoneText.setText(tel);
        // For example, state 1 shows "修改"; 0 shows "设置"; any other value also shows "修改".
        fundPasswordText.setText((fundPasswordState == 0) ? "设置" : "修改");
        // For example, a count of 3 shows "3张".
        bankcardText.setText((bankCardCount == 0) ? "添加" : bankCardCount + "张");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBaseEvent(BaseWrapper wrapper) {
        // Only the ListWrapper subtype closes the screen; other BaseWrapper events are ignored.
        // Because of ThreadMode.MAIN, finish runs on the main thread.
        if (wrapper instanceof ListWrapper) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
