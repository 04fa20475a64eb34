/*
 * Shows the user's usable and total balance and controls access to withdrawal. onPostStart
 * requests the account data with the session user id and token. A successful response fills both
 * amount views and stores the balance strings plus the money-password and bank-card flags. The
 * withdrawal tap checks those flags in order: money password, then bank card, then a nonzero
 * usable balance. Only then does it open WithdrawalActivity with the usable balance. An
 * unsuccessful response brings up the forced-logout dialog along with a toast.
 */
package com.jalsatro.masterclient.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.jalsatro.masterclient.R;
import com.jalsatro.masterclient.base.BaseActivity;
import com.jalsatro.masterclient.global.ServerUrls;
import com.jalsatro.masterclient.global.UserSession;
import com.jalsatro.masterclient.model.BaseResponseData;
import com.jalsatro.masterclient.model.LoginUserInfo;
import com.jalsatro.masterclient.utils.DensityUtils;
import com.jalsatro.masterclient.utils.JsonUtils;
import com.jalsatro.masterclient.utils.NetworkUtils;
import com.jalsatro.masterclient.utils.UiHelper;
import com.google.gson.reflect.TypeToken;
import com.jaeger.library.StatusBarUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnClickListener;
import com.orhanobut.dialogplus.ViewHolder;

import java.lang.reflect.Type;

/**
 * 类说名：我的账户界面
 */
public class MyAccountActivity extends BaseActivity implements View.OnClickListener{
    private TextView balanceView;
    private TextView unbalanceView;
    private TextView withdrawalView;

    /**
     * Kept as the server's strings: shown with a ￥ prefix, and useBalance is passed on to
     * WithdrawalActivity.
     */
    private String useBalance;
    private String totalBalance;

    /**
     * Both flags stay 0 until a response arrives. A withdrawal tap before then stops at the
     * money-password toast.
     */
    private int hasMoneyPwd;
    private int hasBankCard;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myaccount);
        initViews();
        bindListeners();
        //查看余额明细
        findViewById(R.id.relative_myaccount_balanceDetails).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MyAccountActivity.this, BalanceDetailActivity.class));
            }
        });
    }

    private void bindListeners() {
        withdrawalView.setOnClickListener(this);
    }

    @Override
    public void initContent() {
        setTitleBarBackground(R.color.colorfafafa);
        setLeftIconVisible(true);
        setTitle("我的账户");
        setTitleTextColor(getResources().getColor(R.color.color333333));
    }

    @Override
    protected void initStatusBar() {
        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorfafafa));
    }

    private void initViews() {
        balanceView = (TextView) findViewById(R.id.tv_myaccount_balance);
        unbalanceView = (TextView) findViewById(R.id.tv_myaccount_unbalance);
        withdrawalView = (TextView) findViewById(R.id.tv_myaccount_withdrawal);
    }

    @Override
    protected void onPostStart() {
        // Without a network the loading indicator is shown and no request is made on this call.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            UiHelper.showLoading(this);
        } else {
            requestAccountInfo();
        }
    }

    private void requestAccountInfo() {
        int userId = UserSession.getUserId();
        String token = UserSession.getToken();

        PostRequest<String> request = OkGo.<String>post(ServerUrls.GET_BALANCE_URL)
                .tag(this)
                .params("userId", userId)
                .params("token", token);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Type type = new TypeToken<BaseResponseData<LoginUserInfo>>() {}.getType();
                BaseResponseData<LoginUserInfo> responseData = JsonUtils.parseResponse(response.body(), type);

                // A body that cannot be parsed is ignored without any message.
                if (responseData != null) {
                    if (responseData.isSuccess()) {
                        LoginUserInfo userInfo = responseData.getModel();

                        useBalance = userInfo.getUseBalance();
                        totalBalance = userInfo.getTotalBalance();
                        hasMoneyPwd = userInfo.getHasMoneyPwd();
                        hasBankCard = userInfo.getHasBankCard();

                        balanceView.setText("￥" + useBalance);
                        unbalanceView.setText("￥" + totalBalance);
                    } else {
                        // Any unsuccessful status takes the forced-logout path, and the message
                        // appears both in the dialog and as a toast.
                        UiHelper.showForceLogoutDialog(responseData.getMessage(), MyAccountActivity.this);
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

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_myaccount_withdrawal: //提现
                // The checks run in a fixed order, so a user missing both a password and a card
                // sees only the password message.
                if (hasMoneyPwd == 0) {
                    ToastUtils.showShort("您尚未设置资金密码");
                    return;
                }

                if (hasBankCard == 0) {
                    showAddBankcardDialog();
                    return;
                }

                if (hasWithdrawableBalance()) {
                    Intent intent = new Intent(this, WithdrawalActivity.class);
                    intent.putExtra("useBalance", useBalance);
                    startActivity(intent);
                } else {
                    ToastUtils.showShort("您目前没有可提现的余额");
                }
                break;
        }
    }

    /**
     * 可用余额不为0
     */
    public boolean hasWithdrawableBalance() {
        // Parses the balance string. "0.00" gives 0 and returns false, while "12.50" returns true.
        // A negative value also returns true, and text that is not a number throws
        // NumberFormatException.
        double balance = Double.valueOf(useBalance);
        return balance != 0;
    }

    /**
     * 显示添加银行卡对话框
     */
    public void showAddBankcardDialog() {
        // The dialog cannot be cancelled, so only the close icon or the add button closes it. The
        // add button always dismisses first, then opens AddBankcardActivity only when
        // getIsValidate() is 1; otherwise it shows a toast.
        OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(DialogPlus dialog, View view) {
                switch (view.getId()) {
                    case R.id.iv_addBankCard_close:
                        dialog.dismiss();
                        break;
                    case R.id.tv_addBankCard_add:
                        dialog.dismiss();
                        if (UserSession.getIsValidate() != 1) {
                            ToastUtils.showShort("请先实名认证");
                            return;
                        }

                        startActivity(new Intent(MyAccountActivity.this, AddBankcardActivity.class));

                        break;
                }
            }
        };

        DialogPlus
                .newDialog(this)
                .setContentHolder(new ViewHolder(R.layout.dialog_withdrawal_addbankcard))
                .setContentBackgroundResource(R.drawable.shape_dialog_mission_changeprice)
                .setCancelable(false)
                .setGravity(Gravity.CENTER)
                .setContentWidth(DensityUtils.dp2px(this, 270.0F))
                .setOnClickListener(clickListener)
                .create()
                .show();
    }
}
