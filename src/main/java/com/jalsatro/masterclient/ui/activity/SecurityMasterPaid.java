/*
 * Screen for a worker who has paid the guarantee deposit. It offers an explanation page and a way
 * to quit and have the deposit refunded. initViews inflates the confirmation dialog's content once
 * and prepares a DialogPlusBuilder. On each tap of the quit button, showQuitDialog attaches that
 * content and a click handler and creates the dialog. Confirming calls requestRefund, which posts
 * userId and token. On a success response it sets the session flag to 0 and finishes the activity.
 */
package com.jalsatro.masterclient.ui.activity;

import android.content.Context;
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
import com.jalsatro.masterclient.model.BannerInfo;
import com.jalsatro.masterclient.model.BaseResponseData;
import com.jalsatro.masterclient.utils.DensityUtils;
import com.jalsatro.masterclient.utils.JsonUtils;
import com.jalsatro.masterclient.utils.UiHelper;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.DialogPlusBuilder;
import com.orhanobut.dialogplus.ViewHolder;

import java.lang.reflect.Type;

public class SecurityMasterPaid extends BaseActivity implements View.OnClickListener {

    TextView ruleText;
    TextView quitButton;

    /**
     * The builder and dialogView are created once in initViews and reused by every showQuitDialog
     * call.
     */
    private DialogPlusBuilder dialogBuilder;
    /**
     * Replaced with a newly created dialog on each showQuitDialog call.
     */
    private DialogPlus dialog;
    private View dialogView;

    final Context context=this;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_seirity_master_pay);
        initViews();
    }

    private void initViews() {
        ruleText = (TextView) findViewById(R.id.activity_seirity_master_pay_rule);
        quitButton = (TextView) findViewById(R.id.activity_seirity_master_pay_quit_btn);
        ruleText.setOnClickListener(this);
        quitButton.setOnClickListener(this);

        // Inflated with a null parent; its four labels are filled right below, before any dialog
        // uses it.
        dialogView = View.inflate(this, R.layout.dialog_mission_cancelmission, null);
        // 文本
        ((TextView) dialogView.findViewById(R.id.et_title)).setText("");
        ((TextView) dialogView.findViewById(R.id.et_editPrice)).setText("确定要退出保障师傅？\n退出后，接单率会降低");
        ((TextView) dialogView.findViewById(R.id.tv_confirm)).setText("退保证金");
        ((TextView) dialogView.findViewById(R.id.tv_cancel)).setText("留下");

        // Because it is not cancelable, back and outside taps don't close the dialog; only the two
        // buttons do. The 270dp width is converted to pixels for this screen's density.
        dialogBuilder = DialogPlus.newDialog(this)
                .setCancelable(false)
                .setContentBackgroundResource(R.drawable.shape_dialog_mission_changeprice)//设置背景
                .setGravity(Gravity.CENTER)
                .setContentWidth(DensityUtils.dp2px(this, 270.0F));
    }

    // 显示退出保障师傅的确认对话框
    public void showQuitDialog() {
        // Each call sets the same content view and listener on the shared builder and creates a
        // new DialogPlus from it.
        dialog = dialogBuilder
                .setContentHolder(new ViewHolder(dialogView))
                .setOnClickListener(new com.orhanobut.dialogplus.OnClickListener() {
                    @Override
                    public void onClick(DialogPlus dialog, View view) {
                        switch (view.getId()) {
                            case R.id.tv_confirm:
                               // requestRefund only starts the asynchronous post and shows the
                               // loading view, so the dialog closes without waiting for the
                               // server's answer.
                               requestRefund();
                                dialog.dismiss();
                                break;
                            case R.id.tv_cancel:
                                dialog.dismiss();
                                break;
                            default:
                                break;
                        }
                    }
                })
                .create();
        dialog.show();
    }

    @Override
    public void initContent() {
        setTitleBarBackground(R.color.colorfafafa);
        setLeftIconVisible(true);
        setTitleText("保障师傅");
        setTitleColor(getResources().getColor(R.color.color333333));
    }

    @Override
    public void onClick(View v) {
        // 点击退出保证师傅
        if(v== quitButton) {
            showQuitDialog();
        }

        //点击：保证金说明
        else if(v== ruleText) {
            // Builds a BannerInfo with a fixed address and the name "说明", then passes it as the
            // "bannerInfo" extra to the web page screen.
            BannerInfo bannerInfo=new BannerInfo();
            bannerInfo.setUrl("http://www.feihua58.com");
            bannerInfo.setName("说明");
            Intent intent=new Intent(this, BannerH5Acitivity.class);
            intent.putExtra("bannerInfo",bannerInfo);
            startActivity(intent);
        }
    }

    // 尝试退保证金
    private void requestRefund() {
        UiHelper.showLoading(this);
        int userId = UserSession.getUserId();
        String token = UserSession.getToken();
        // The request is tagged with this activity, as in the other screens.
        OkGo.<String>post(ServerUrls.GUARANTEE_REFUND_URL)
                .tag(this)
                .params("userId",userId)
                .params("token", token)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // Sends network responses through the cached-response handler, so both
                        // follow one parse path.
                        onCacheSuccess(response);
                    }

                    @Override
                    public void onCacheSuccess(Response<String> response) {
                        super.onCacheSuccess(response);
                        // A raw BaseResponseData type, so only the success flag and message are
                        // used and no model is read.
                        Type type = new TypeToken<BaseResponseData>() {
                        }.getType();
                        BaseResponseData responseData = JsonUtils.parseResponse(response.body(), type);

                        // Loading is dismissed before the result is checked, so it also closes
                        // when parsing returns null.
                        UiHelper.dismissLoading();
                        if (responseData != null) {
                            if (responseData.isSuccess()) {
                                ToastUtils.showShort("退款成功...");
                                //退出保障师傅，标志位改为0
                                UserSession.setSMaster(0);
                                // Closes this screen after the flag is cleared; no other screen is
                                // opened here.
                                finish();
                            } else {
                                //失败
                                ToastUtils.showShort(responseData.getMessage());
                                // On a failed refund, the server message is shown as a toast and
                                // in the force-logout dialog.
                                UiHelper.showForceLogoutDialog(responseData.getMessage(), SecurityMasterPaid.this);
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        ToastUtils.showLong("请检查您的网络");
                        // Network errors only hide the loading view; the session flag stays
                        // unchanged.
                        UiHelper.dismissLoading();
                    }
                });
    }
}
