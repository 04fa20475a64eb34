/*
 * Binds a bank card in two steps driven by one button. In the first step the card number is sent
 * to the server, which returns the bank's name. On success the card layout is hidden, the phone
 * layout is shown and step moves on. In the second step the phone number is sent with the card
 * number and bank name saved in the first, and a success dialog closes the activity. The step
 * field alone decides what the button does, and it only moves forward.
 */
package com.jalsatro.masterclient.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.jalsatro.masterclient.R;
import com.jalsatro.masterclient.base.BaseActivity;
import com.jalsatro.masterclient.global.ServerUrls;
import com.jalsatro.masterclient.global.UserSession;
import com.jalsatro.masterclient.model.BankCardInfo;
import com.jalsatro.masterclient.model.BaseResponseData;
import com.jalsatro.masterclient.utils.JsonUtils;
import com.jalsatro.masterclient.utils.LogUtils2;
import com.jalsatro.masterclient.utils.NetworkUtils;
import com.jalsatro.masterclient.utils.UiHelper;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnClickListener;
import com.orhanobut.dialogplus.ViewHolder;

import java.lang.reflect.Type;

/**
 * Description: 添加银行卡页面
 */

public class AddBankcardActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Only one of these two layouts is visible at a time: the card layout while step is
     * stepCardInput, and the phone layout once verification succeeds.
     */
    private LinearLayout cardNumLayout, phoneNumLayout;
    private TextView nextButton, bankNameText, holderNameText;// 下一步、银行卡行名、持卡人
    private EditText cardNoEdit, phoneNumEdit;// 银行卡号、手机号

    /**
     * Both are final with constant initializers, which makes them compile-time constants and so
     * allowed as case labels in onClick.
     */
    private final int stepCardInput = 0;// 输入卡号的步骤
    private final int stepPhoneInput = 1;// 输入手机号的步骤

    private int step = stepCardInput;// 当前在第几步
    /**
     * Set by verifyCardNo (cardNo before its request, bankName from the reply) and read by
     * submitBindCard, so step two sends the card that step one checked.
     */
    private String bankName, cardNo;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addbankcard);
        // Must run before initListeners, which sets the click listener on nextButton; that field is
        // null until initViews finds it.
        initViews();
        initListeners();
    }

    private void initListeners() {
        nextButton.setOnClickListener(this);
    }

    private void initViews() {
        cardNumLayout = (LinearLayout) findViewById(R.id.linear_addbankcard_enterCardNum);
        phoneNumLayout = (LinearLayout) findViewById(R.id.linear_addbankcard_enterPhoneNum);
        nextButton = (TextView) findViewById(R.id.tv_addbankcard_nextMove);
        cardNoEdit = (EditText) findViewById(R.id.et_addbankcard_cardNo);
        bankNameText = (TextView) findViewById(R.id.tv_addbankcard_bankName);
        phoneNumEdit = (EditText) findViewById(R.id.et_addbankcard_phoneNum);
        holderNameText = (TextView) findViewById(R.id.tv_addbankcard_holderName);

        cardNumLayout.setVisibility(View.VISIBLE);
        phoneNumLayout.setVisibility(View.GONE);
        // The holder name is the logged-in user's name and is only displayed; the bind request
        // sends userId, not this name.
        String userName = UserSession.getUserName();
        holderNameText.setText(userName);
    }

    @Override
    public void initContent() {
        setLeftIconVisible(true);
        setTitle("添加银行卡");
        setTitleBarBackground(R.color.colorfafafa);
        setTitleColor(getResources().getColor(R.color.color333333));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_addbankcard_nextMove:
                // The same button verifies in the first step and submits in the second; any other
                // step value does nothing.
                switch (step) {
                    case stepCardInput:
                        verifyCardNo();
                        break;
                    case stepPhoneInput:
                        submitBindCard();
                        break;
                }
                break;
        }
    }

    /**
     * 显示绑卡成功对话框
     */
    private void showSuccessDialog() {
        // The dialog can't be cancelled by back or an outside touch, so the only way out is its
        // button, which both dismisses it and closes this page.
        DialogPlus dialog = DialogPlus.newDialog(this)
                .setContentHolder(new ViewHolder(R.layout.dialog_addbankcard_testsuccess))
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(DialogPlus dialog, View view) {
                        if (view.getId() == R.id.tv_addbankcard_success) {
                            dialog.dismiss();
                            AddBankcardActivity.this.finish();
                        }
                    }
                })
                .setGravity(Gravity.CENTER).setCancelable(false).create();
        dialog.show();
    }

    /**
     * 提交绑定银行卡
     */
    private void submitBindCard() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            UiHelper.showNetErrorDialog(this);
            return;
        }
        String phoneNum = phoneNumEdit.getText().toString().trim();
        int userId = UserSession.getUserId();
        // An invalid number stops here before any request; whatever the user is told comes from
        // UiHelper.checkMobile.
        if (!UiHelper.checkMobile(phoneNum)) {
            return;
        }
        String token = UserSession.getToken();
        // The request is tagged with this activity so OkGo can find or cancel it by that tag.
        PostRequest request = OkGo.post(ServerUrls.CHECK_BANK_CARD_URL)
                .tag(this)
                .params("tel", phoneNum)
                .params("userId", userId)
                .params("bankCard", cardNo)
                .params("bankName", bankName)
                .params("token", token);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Type type = new TypeToken<BaseResponseData>() {
                }.getType();
                BaseResponseData responseData = JsonUtils.parseResponse(response.body(), type);
                // A body that fails to parse gives null, and then nothing is shown beyond the log
                // line below.
                if (responseData != null) {
                    boolean success = responseData.isSuccess();
                    if (success) {
                        showSuccessDialog();// 显示成功对话框
                    } else {
                        // A failed reply passes its message both to the forced-logout dialog
                        // helper and to a toast.
                        UiHelper.showForceLogoutDialog(responseData.getMessage(),AddBankcardActivity.this);
                        ToastUtils.showShort(responseData.getMessage());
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

    /**
     * 校验银行卡卡号,并且获取银行卡所属银行名称
     */
    private void verifyCardNo() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            UiHelper.showNetErrorDialog(this);
            return;
        }
        // Trimmed before the empty check, so input of only spaces counts as empty and no request
        // is made.
        cardNo = cardNoEdit.getText().toString().trim();
        if (TextUtils.isEmpty(cardNo)) {
            ToastUtils.showShort("请输入您本人的银行卡号");
            return;
        }
        PostRequest post = OkGo.post(ServerUrls.BANK_NAME_URL)
                .tag(this)
                .params("bankCard", cardNo);
        post.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                LogUtils2.log(response.body());
                Type type = new TypeToken<BaseResponseData<BankCardInfo>>() {
                }.getType();
                BaseResponseData<BankCardInfo> responseData = JsonUtils.parseResponse(response.body(), type);
                if (responseData != null) {
                    boolean success = responseData.isSuccess();
                    if (success) {
                        BankCardInfo bankCardInfo = responseData.getModel();
                        // Saving bankName, switching layouts and advancing step happen together,
                        // so the phone step is reached only with a bank name the server gave.
                        bankName = bankCardInfo.getBankName();
                        bankNameText.setText(bankName);
                        nextButton.setText("确认");
                        cardNumLayout.setVisibility(View.GONE);
                        phoneNumLayout.setVisibility(View.VISIBLE);
                        // From here on the button submits; nothing in this activity leads back to
                        // the card step.
                        step = stepPhoneInput;
                    } else {
                        // Failure keeps step at the card input, so the user can correct the number
                        // and press the button again.
                        ToastUtils.showShort("您输入的卡号不正确或不支持所属银行，请重新输入");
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
