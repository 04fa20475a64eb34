/*
 * Shows the user's performance figures: income, tasks taken part in, score and tasks in progress.
 * onPostStart requests them with the session user id and token when a network is available;
 * otherwise it only shows the loading indicator. Network and cached responses are both parsed in
 * onCacheSuccess. A successful response fills the four text views, and an unsuccessful one opens
 * the forced-logout dialog.
 */
package com.jalsatro.masterclient.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.jalsatro.masterclient.R;
import com.jalsatro.masterclient.base.BaseActivity;
import com.jalsatro.masterclient.global.ServerUrls;
import com.jalsatro.masterclient.global.UserSession;
import com.jalsatro.masterclient.model.BaseResponseData;
import com.jalsatro.masterclient.model.MyBusinessInfo;
import com.jalsatro.masterclient.utils.JsonUtils;
import com.jalsatro.masterclient.utils.NetworkUtils;
import com.jalsatro.masterclient.utils.UiHelper;
import com.google.gson.reflect.TypeToken;
import com.jaeger.library.StatusBarUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.lang.reflect.Type;

/**
 * 类说名：我的业绩界面
 */
public class MyBusinessActivity extends BaseActivity {
    private TextView incomeView;
    private TextView missionNumsView;
    private TextView scoreView;
    private TextView currentMissionView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mybusiness);
        initViews();
    }

    private void initViews() {
        incomeView = (TextView) findViewById(R.id.tv_mybusiness_income);
        missionNumsView = (TextView) findViewById(R.id.tv_mybusiness_missionNums);
        scoreView = (TextView) findViewById(R.id.tv_mybusiness_score);
        currentMissionView = (TextView) findViewById(R.id.tv_mybusiness_currentMission);
    }

    @Override
    public void initContent() {
        setTitleBarBackground(R.color.colorfafafa);
        setLeftIconVisible(true);
        setTitle("我的业绩");
        setTitleTextColor(getResources().getColor(R.color.color333333));
    }

    @Override
    protected void initStatusBar() {
        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorfafafa));
    }

    @Override
    protected void onPostStart() {
        // Unlike the other screens, the base onPostStart runs here before the request.
        super.onPostStart();
        if (!NetworkUtils.isNetworkAvailable(this)) {
            UiHelper.showLoading(this);
        } else {
            requestBusinessInfo();
        }
    }

    private void requestBusinessInfo() {
        int userId = UserSession.getUserId();
        String token = UserSession.getToken();

        PostRequest<String> request = OkGo.<String>post(ServerUrls.ACHIEVEMENT_URL)
                .tag(this)
                .params("userId", userId)
                .params("token", token);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // Sends network responses through the cache handler, so both are parsed and shown
                // the same way.
                onCacheSuccess(response);
            }

            @Override
            public void onCacheSuccess(Response<String> response) {
                super.onCacheSuccess(response);

                Type type = new TypeToken<BaseResponseData<MyBusinessInfo>>() {}.getType();
                BaseResponseData<MyBusinessInfo> responseData = JsonUtils.parseResponse(response.body(), type);
                // A body that cannot be parsed leaves the views unchanged without any message.
                if (responseData != null) {
                    if (responseData.isSuccess()) {
                        MyBusinessInfo businessInfo = responseData.getModel();

                        // Counts get the 单 suffix, the score is shown with one decimal and the 分
                        // suffix, and income with two decimals and a ￥ prefix.
                        currentMissionView.setText(businessInfo.getOrderingCount() + "单");
                        scoreView.setText(UiHelper.formatOneDecimal(businessInfo.getScore()) + "分");
                        incomeView.setText("￥" + UiHelper.formatTwoDecimals(businessInfo.getSum()));
                        missionNumsView.setText(businessInfo.getPartakeCount() + "单");
                    } else { //token失效，退出登录
                        // Any unsuccessful status, whatever its message, opens the logout dialog.
                        UiHelper.showForceLogoutDialog(responseData.getMessage(), MyBusinessActivity.this);
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                // Network failures only show a toast; the views keep their previous text.
                ToastUtils.showLong("请检查您的网络");
            }
        });
    }

}
