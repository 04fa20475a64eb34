/*
 * Runs the withdrawal screen. The available balance arrives as the string extra "useBalance", and
 * the first bank card returned by the server becomes the default. The user can swap cards through
 * BankcardActivity, whose result returns under request code 1001. Tapping withdraw checks the
 * entered amount against the balance, then opens a lazily built, reused password dialog. Once the
 * password is complete, withdraw posts the amount with a salted MD5 of the password. The shared
 * fields bankCard and withdrawMoney must be set before that request: bankCard by the load or by
 * the picker, withdrawMoney by showPasswordDialog.
 */
package com.jalsatro.masterclient.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.EncryptUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.jalsatro.masterclient.R;
import com.jalsatro.masterclient.base.BaseActivity;
import com.jalsatro.masterclient.global.UserSession;
import com.jalsatro.masterclient.global.ServerUrls;
import com.jalsatro.masterclient.model.BankcardListInfo;
import com.jalsatro.masterclient.model.BaseResponseData;
import com.jalsatro.masterclient.ui.widget.SecurityPasswordEditText;
import com.jalsatro.masterclient.ui.widget.MaskMode;
import com.jalsatro.masterclient.ui.widget.OnPasswordCompleteListener;
import com.jalsatro.masterclient.ui.widget.PriceInputFilter;
import com.jalsatro.masterclient.utils.DensityUtils;
import com.jalsatro.masterclient.utils.JsonUtils;
import com.jalsatro.masterclient.utils.NetworkUtils;
import com.jalsatro.masterclient.utils.UiHelper;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 提现中心的页面
 */

public class WithdrawalActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Public and static, so it is shared by every instance and readable from outside this class.
     * It defaults to hiding the digits.
     */
    public static MaskMode maskMode = MaskMode.hideNumber; // 密码隐藏模式
    /**
     * Kept as the raw string from the intent. The label shows it as is, and it is parsed with
     * Double.valueOf only when withdraw is tapped.
     */
    private String useBalance;// 可用余额
    private View passwordDialogView;
    private AlertDialog passwordDialog;
    private TextView balanceView, withdrawButton, bankNameView, cardNumView, dialogMoneyView;
    private ImageView closeView;
    private EditText moneyEditText;
    private RelativeLayout bankCardLayout;
    private SecurityPasswordEditText passwordEditText;
    /**
     * Null until loadDefaultBankCard or the card picker sets it. withdraw refuses to send while it
     * is null.
     */
    private BankcardListInfo.BankCardInfo bankCard;
    /**
     * Stored in a field because the completion listener is created only once, with the first
     * dialog, and must see the amount of each later call.
     */
    private double withdrawMoney;// 密码框对应的提现金额

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdrawal);
        Intent intent = getIntent();
        useBalance = intent.getStringExtra("useBalance");
        initViews();
        bindClickListeners();
        // 初始化默认银行卡
        loadDefaultBankCard();
    }

    private void initViews() {
        moneyEditText = (EditText) findViewById(R.id.et_withdrawal_money);
        // Every character typed into the amount box passes through PriceInputFilter.
        InputFilter[] filters = {new PriceInputFilter()};
        moneyEditText.setFilters(filters);
        balanceView = (TextView) findViewById(R.id.tv_withdrawal_balance);
        withdrawButton = (TextView) findViewById(R.id.tv_withdrawal_withdraw);
        bankNameView = (TextView) findViewById(R.id.tv_withdrawal_bankName);
        cardNumView = (TextView) findViewById(R.id.tv_withdrawal_cardNum);
        bankCardLayout = (RelativeLayout) findViewById(R.id.relative_withdrawal_bankcard);
        // The balance is prefixed with the yuan sign and shown unformatted.
        balanceView.setText("￥"+useBalance);
    }

    private void bindClickListeners() {
        withdrawButton.setOnClickListener(this);
        bankCardLayout.setOnClickListener(this);
    }

    @Override
    public void initContent() {
        setTitleBarBackground(R.color.colorfafafa);
        setLeftIconVisible(true);
        setTitle("提现");
        setTitleColor(getResources().getColor(R.color.color333333));
    }


    /**
     * 显示密码输入框
     */
    public void showPasswordDialog(final double money) {
        // Zero or negative amounts return without showing the dialog.
        if(money<=0){
            return;
        }
        withdrawMoney = money;
        // The view, the dialog and the completion listener are built only on the first call. Later
        // calls reuse them and just update the amount.
        if(passwordDialog==null){
            passwordDialogView = LayoutInflater.from(this).inflate(R.layout.dialog_withdrawal_password,null);
            passwordEditText = (SecurityPasswordEditText) passwordDialogView.findViewById(R.id.security_linear);
            dialogMoneyView = (TextView) passwordDialogView.findViewById(R.id.tv_withdrawal_money);
            closeView = (ImageView) passwordDialogView.findViewById(R.id.iv_withdrawal_close);
            passwordDialog = new AlertDialog.Builder(this).create();
            passwordDialog.setCanceledOnTouchOutside(false);
            passwordDialog.setView(passwordDialogView);
            closeView.setOnClickListener(this);
            // 输入密码完毕之后自动认证密码
            passwordEditText.setSecurityEditCompileListener(new OnPasswordCompleteListener() {
                @Override
                public void onPasswordComplete(String value) {
                    // 检查网络是否可用
                    if (!NetworkUtils.isNetworkAvailable(WithdrawalActivity.this)) {
                        UiHelper.showNetErrorDialog(WithdrawalActivity.this);
                    } else {
                        withdraw(withdrawMoney,value);
                    }
                }
            });
        }
        // Replaced on every call. Dismissing the dialog, for example through the close icon or
        // after success, hides the soft keyboard.
        passwordDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                KeyboardUtils.hideSoftInput(WithdrawalActivity.this);
            }
        });
        // Clears the digits left from a previous attempt, so a reopened dialog starts empty. The
        // amount text is formatted by UiHelper.formatTwoDecimals.
        passwordEditText.clearPassword();
        dialogMoneyView.setText("￥"+ UiHelper.formatTwoDecimals(money));
        passwordDialog.show();
        // Runs after show(), so the fixed size set there applies to the window of the dialog now
        // on screen.
        adjustDialogSize();
    }

    /**
     * 修改对话框大小
     */
    private void adjustDialogSize(){
        WindowManager.LayoutParams params =passwordDialog.getWindow().getAttributes();
        // The fixed 300×200dp box is converted to pixels for the current screen density.
        params.width=DensityUtils.dp2px(this,300);
        params.height=DensityUtils.dp2px(this,200);
        passwordDialog.getWindow().setAttributes(params);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_withdrawal_close:
                // The close icon exists only in the dialog view, and it is bound in
                // showPasswordDialog before any tap can reach it.
                passwordDialog.dismiss();
                break;
            case R.id.tv_withdrawal_withdraw:
                // Checks run in order: empty, then zero, then above the balance. For example, with
                // useBalance "100.00" and input 150, the toast reads "您最多可提现100.0", because the
                // double is concatenated directly.
                String moneyStr = moneyEditText.getText().toString().trim();
                if(TextUtils.isEmpty(moneyStr)){
                    ToastUtils.showShort("请输入提现金额");
                    break;
                }
                double money =  Double.valueOf(moneyStr);
                double balance = Double.valueOf(useBalance);
                // Exact comparison, so input such as "0.00" parses to 0.0 and is rejected here.
                if (money==0){
                    ToastUtils.showShort("提现金额不能为0");
                    break;
                }
                if(money>balance){
                    ToastUtils.showShort("您最多可提现"+balance);
                    break;
                }
                // 显示密码输入框
                showPasswordDialog(money);
                break;
            case R.id.relative_withdrawal_bankcard:
                // The selectBankCard extra is set to 1, and the result returns under request code
                // 1001.
                Intent intent = new Intent(this,BankcardActivity.class);
                intent.putExtra("selectBankCard",1);
                startActivityForResult(intent,1001);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode==RESULT_OK&&data!=null){
            if(requestCode==1001){
                // A chosen card replaces the default. Only the last four digits are shown, so
                // "6222020200112233" displays as "尾号2233".
                bankCard = (BankcardListInfo.BankCardInfo) data.getSerializableExtra("bankCardInfo");
                if(bankCard!=null){
                    String cardType = bankCard.getCardType();
                    String cardNo = bankCard.getCardNo();
                    bankNameView.setText(cardType);
                    cardNumView.setText("尾号"+cardNo.substring(cardNo.length()-4,cardNo.length()));
                }
            }
        }
    }

    /**
     * 初始化默认银行卡
     */
    private void loadDefaultBankCard() {
        // Without a network only the error dialog appears, and no default card is loaded.
        if(!NetworkUtils.isNetworkAvailable(this)){
            UiHelper.showNetErrorDialog(this);
        }else{
            final int userId = UserSession.getUserId();
            final String token = UserSession.getToken();

            // Posts userId and token to the bank-card list endpoint.
            PostRequest<String> request = OkGo.<String>post(ServerUrls.BANK_CARD_LIST_URL).tag(this)
                    .params("userId", userId)
                    .params("token", token);
            request.execute(new StringCallback() {

                @Override
                public void onSuccess(Response<String> response) {
                    // The generic TypeToken keeps the model typed as BankcardListInfo, so getModel
                    // returns the card list.
                    Type type = new TypeToken<BaseResponseData<BankcardListInfo>>() {}.getType();
                    BaseResponseData<BankcardListInfo> baseResponseData = JsonUtils.parseResponse(response.body(),type);
                    if(baseResponseData!=null) {
                        if (baseResponseData.isSuccess()) {
                            BankcardListInfo bankcardListInfo = baseResponseData.getModel();
                            List<BankcardListInfo.BankCardInfo> bankCardList = bankcardListInfo.getBankCardList();
                            // A null or empty list leaves bankCard null, so a later withdraw shows
                            // "请选择银行卡".
                            if (bankCardList == null || bankCardList.isEmpty()) {
                                return;
                            }
                            // 设置对应的bankName,cardNo
                            bankCard = bankCardList.get(0);
                            String cardType = bankCard.getCardType();
                            String cardNo = bankCard.getCardNo();
                            bankNameView.setText(cardType);
                            cardNumView.setText("尾号"+cardNo.substring(cardNo.length()-4,cardNo.length()));
                        } else {
                            // A failed list request goes to showForceLogoutDialog and also toasts
                            // the server message.
                            UiHelper.showForceLogoutDialog(baseResponseData.getMessage(), WithdrawalActivity.this);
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
    }

    /**
     * 提现
     */
    private void withdraw(double money,String password) {
        // Sends only when a card is chosen and the password is non-empty. A missing card shows a
        // toast, while an empty password with a card present does nothing.
        if(bankCard!=null&&!TextUtils.isEmpty(password)){
            final String token = UserSession.getToken();
            final int userId = UserSession.getUserId();
            final int bankCardId = bankCard.getId();
            // The password is replaced by its salted MD5 hex string before it is added, so only
            // the hash goes into the request.
            password = EncryptUtils.encryptMD5ToString(password,"MD5_SALT_PLACEHOLDER"); // md5加密
            // Posts userId, the card id, the amount, the hashed password and token to the
            // withdrawal endpoint.
            PostRequest<String> request = OkGo.<String>post(ServerUrls.WITHDRAW_APPLY_URL).tag(WithdrawalActivity.this)
                    .params("userId", userId)
                    .params("bankCardId",bankCardId)
                    .params("money",money)
                    .params("moneyPwd",password)
                    .params("token", token);
            request.execute(new StringCallback() {

                @Override
                public void onSuccess(Response<String> response) {
                    Type type = new TypeToken<BaseResponseData>() {}.getType();
                    BaseResponseData baseResponseData = JsonUtils.parseResponse(response.body(),type);
                    if(baseResponseData!=null) {
                        // The server message is toasted whatever the outcome.
                        ToastUtils.showShort(baseResponseData.getMessage());
                        if (baseResponseData.isSuccess()) {
                            // On success the dialog closes, the result page opens, and this
                            // activity finishes so Back does not return to the form.
                            passwordDialog.dismiss();
                            startActivity(new Intent(WithdrawalActivity.this,WithdrawalSuccessActivity.class));
                            finish();
                        } else {
                            // On failure, showForceLogoutDialog is given the message, and the
                            // digits are cleared so the user can enter the password again in the
                            // same dialog.
                            UiHelper.showForceLogoutDialog(baseResponseData.getMessage(), WithdrawalActivity.this);
                            passwordEditText.clearPassword();
                        }
                    }
                }
            });
        } else if (bankCard == null) {
            ToastUtils.showShort("请选择银行卡");
        }

    }
}
