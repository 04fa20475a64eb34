/*
 * Lets a logged-in user join in one of two ways chosen on a radio group. The first option asks for
 * confirmation in a DialogPlus dialog and then posts to the cut endpoint. The second opens a
 * bottom popup to pick a payment channel and runs a three-step chain: fetchOrderString gets a
 * guarantee number, createPayOrder posts it to the Ali or Wx order endpoint chosen by payType, and
 * startPay hands the returned PayOrderInfo to AlipayHelper or WxPayManager. The popup lives in the
 * static PopupHolder.popupWindow, which each close path dismisses and resets to null, and while it
 * shows, touches on the activity are dropped. A successful join sets UserSession's SMaster value
 * (2 after deduction, 1 after payment) and opens the matching result screen.
 */
package com.jalsatro.masterclient.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.jalsatro.masterclient.R;
import com.jalsatro.masterclient.base.BaseActivity;
import com.jalsatro.masterclient.global.ServerUrls;
import com.jalsatro.masterclient.global.UserSession;
import com.jalsatro.masterclient.model.BannerInfo;
import com.jalsatro.masterclient.model.BaseResponseData;
import com.jalsatro.masterclient.model.PayOrderInfo;
import com.jalsatro.masterclient.payment.AlipayHelper;
import com.jalsatro.masterclient.utils.DensityUtils;
import com.jalsatro.masterclient.utils.JsonUtils;
import com.jalsatro.masterclient.utils.PopupHolder;
import com.jalsatro.masterclient.utils.UiHelper;
import com.jalsatro.masterclient.wxapi.WxPayManager;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.DialogPlusBuilder;
import com.orhanobut.dialogplus.OnClickListener;
import com.orhanobut.dialogplus.ViewHolder;

import java.lang.reflect.Type;

public class JoinSecurityMasterActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds this activity so the anonymous network and payment callbacks can build Intents without
     * qualifying the outer class.
     */
    private final Context context = this;
    private RadioGroup radioGroup;
    private TextView submitButton;
    private TextView quitButton;

    /**
     * Only used as the parent view for showAtLocation; the popup is placed at the bottom of the
     * window with zero offsets whatever this view's position.
     */
    private View payPopupAnchor;
    private View payPopupView;
    private RelativeLayout aliPayLayout;
    private RelativeLayout wxPayLayout;
    private RadioButton aliPayRadio;
    private RadioButton wxPayRadio;
    private ImageView closePayButton;
    private TextView confirmPayButton;
    /**
     * payType starts at -1, which matches neither constant, so the first selectPayType call always
     * updates both radio buttons; afterwards it changes only through selectPayType.
     */
    private final int PAY_TYPE_ALI = 0;
    private final int PAY_TYPE_WX = 1;
    private int payType = -1;

    /**
     * Built once in initViews and reused; each showDeductConfirmDialog creates a new DialogPlus
     * from it around the same inflated deductDialogView.
     */
    private DialogPlusBuilder deductDialogBuilder;
    private DialogPlus deductDialog;
    private View deductDialogView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_security_master);

        initViews();
    }

    private void initViews() {
        radioGroup = findViewById(R.id.activity_join_security_master_radiogroup);
        submitButton = findViewById(R.id.activity_join_security_master_btn);
        submitButton.setOnClickListener(this);

        // Option one is checked by default, so the "please choose" toast in onClick runs only when
        // no button in the group is checked.
        radioGroup.check(R.id.activity_join_security_master_radio_one);

        payPopupAnchor = findViewById(R.id.activity_join_security_master_view);

        quitButton = findViewById(R.id.quit_security_master_btn);
        quitButton.setOnClickListener(this);

        // setCancelable(false) leaves the dialog's tv_confirm and tv_cancel handlers in
        // showDeductConfirmDialog as the only ways to close it.
        deductDialogBuilder = DialogPlus.newDialog(this)
                .setCancelable(false)
                .setContentBackgroundResource(R.drawable.shape_dialog_mission_changeprice)
                .setGravity(Gravity.CENTER)
                .setContentWidth(DensityUtils.dp2px(this, 270f));
        // Inflated once and shared by every dialog instance, so its title and message text are set
        // here only once.
        deductDialogView = View.inflate(this, R.layout.dialog_mission_cancelmission, null);
        ((TextView) (deductDialogView.findViewById(R.id.et_title))).setText("");
        ((TextView) (deductDialogView.findViewById(R.id.et_editPrice))).setText("确定以订单扣点方式加入保障师傅吗");

        // Must run before any click is handled, because onClick, showPayPopup and selectPayType
        // all dereference the popup widgets it assigns.
        initPayView();
    }

    @Override
    public void initContent() {
        setTitleBarBackground(R.color.colorfafafa);
        setLeftIconVisible(true);
        setTitle("");
        setTitleColor(getResources().getColor(R.color.color333333));
    }

    public void showDeductConfirmDialog() {
        // The listener dispatches on the clicked view's id. Confirm dismisses the dialog before
        // submitJoinRequest, so the loading indicator appears over the page rather than over the
        // dialog.
        deductDialog = deductDialogBuilder.setContentHolder(new ViewHolder(deductDialogView))
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(DialogPlus dialog, View view) {
                        switch (view.getId()) {
                            case R.id.tv_confirm:
                                dialog.dismiss();
                                submitJoinRequest();
                                break;
                            case R.id.tv_cancel:
                                dialog.dismiss();
                                break;
                        }
                    }
                })
                .create();
        deductDialog.show();
    }

    @Override
    public void onClick(View view) {
        // One listener serves the page buttons and the popup widgets; views are compared by
        // identity against the fields assigned in initViews and initPayView.
        if (view == submitButton) {

            int checkedId = radioGroup.getCheckedRadioButtonId();
            if (checkedId == R.id.activity_join_security_master_radio_one) {
                showDeductConfirmDialog();
            } else if (checkedId == R.id.activity_join_security_master_radio_two) {
                showPayPopup();
            } else {
                ToastUtils.showShort("请选择付费方式！");
            }
        } else if (view == aliPayLayout) {
            selectPayType(PAY_TYPE_ALI);
        } else if (view == wxPayLayout) {
            selectPayType(PAY_TYPE_WX);
        } else if (view == closePayButton) {
            if (PopupHolder.popupWindow != null) {
                PopupHolder.popupWindow.dismiss();
                PopupHolder.popupWindow = null;
            }
        } else if (view == confirmPayButton) {
            // The popup is closed first, but payType keeps the chosen channel, which
            // createPayOrder and startPay read later.
            dismissPayPopup();
            fetchOrderString();
        } else if (view == quitButton) {
            // Opens the web page activity, passing a BannerInfo as the "bannerInfo" extra.
            BannerInfo bannerInfo = new BannerInfo();
            bannerInfo.setUrl("");
            bannerInfo.setName("");
            Intent intent = new Intent(this, BannerH5Acitivity.class);
            intent.putExtra("bannerInfo", bannerInfo);
            startActivity(intent);
        }
    }

    private void showPayPopup() {
        // The PopupWindow is created lazily and reused while the static holder is non-null. Each
        // close path nulls it, so the next show usually builds a fresh one, and content,
        // background and animation are set again on every show.
        if (PopupHolder.popupWindow == null) {
            PopupHolder.popupWindow = new PopupWindow();
            PopupHolder.popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            PopupHolder.popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        PopupHolder.popupWindow.setContentView(payPopupView);
        PopupHolder.popupWindow.setBackgroundDrawable(new BitmapDrawable());
        PopupHolder.popupWindow.setAnimationStyle(R.style.popwindow_anmi_style);
        // Dims the activity to 0.7 while the popup shows; the dismiss listener registered below
        // sets it back to 1.
        setWindowAlpha(this, 0.7f);
        PopupHolder.popupWindow.setOutsideTouchable(false);
        // Not focusable, so key events still reach the activity and onKeyDown can close the popup
        // on back.
        PopupHolder.popupWindow.setFocusable(false);
        PopupHolder.popupWindow.showAtLocation(payPopupAnchor, Gravity.BOTTOM, 0, 0);

        // 默认选择支付宝支付
        selectPayType(PAY_TYPE_ALI);


        // Registered on each show, so whichever path dismisses the popup, the activity window
        // returns to full opacity.
        PopupHolder.popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(JoinSecurityMasterActivity.this, 1f);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The static holder would otherwise keep a popup that holds this activity's views after
        // the activity is destroyed.
        if (PopupHolder.popupWindow != null) {
            PopupHolder.popupWindow.dismiss();
            PopupHolder.popupWindow = null;
        }
    }

    /**
     * An alpha of exactly 1 clears FLAG_DIM_BEHIND and any other value adds it; for example,
     * showPayPopup passes 0.7 (dim on) and the dismiss listener passes 1 (dim off).
     */
    private void setWindowAlpha(Activity activity, float alpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        if (alpha == 1f) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        activity.getWindow().setAttributes(lp);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While the popup is showing, every touch on the activity window is dropped by returning
        // false. The popup has its own window, so its views still receive touches.
        if (PopupHolder.popupWindow != null && PopupHolder.popupWindow.isShowing()) {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With the popup open, back only closes it and returns false without calling super, so the
        // activity stays. Otherwise it dismisses the loading indicator, finishes, and still passes
        // the event to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (PopupHolder.popupWindow != null) {
                PopupHolder.popupWindow.dismiss();
                PopupHolder.popupWindow = null;
                return false;
            } else {
                UiHelper.dismissLoading();
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initPayView() {
        payPopupView = LayoutInflater.from(this).inflate(R.layout.dialog_pay, null);

        // The radio buttons are made unclickable so taps reach the surrounding layouts, whose
        // clicks call selectPayType; their checked state changes only there.
        aliPayRadio = (RadioButton) payPopupView.findViewById(R.id.rbtn_payment_alipay);
        wxPayRadio = (RadioButton) payPopupView.findViewById(R.id.rbtn_payment_wxpay);
        // 防止穿透布局触发点击事件
        aliPayRadio.setClickable(false);
        wxPayRadio.setClickable(false);
        aliPayLayout = (RelativeLayout) payPopupView.findViewById(R.id.relative_payment_payByAli);
        wxPayLayout = (RelativeLayout) payPopupView.findViewById(R.id.relative_payment_payByWx);
        closePayButton = (ImageView) payPopupView.findViewById(R.id.iv_payment_closeDialog);
        confirmPayButton = (TextView) payPopupView.findViewById(R.id.tv_payment_pay);

        // Since payType is still -1, this checks the Ali button and sets payType to PAY_TYPE_ALI
        // before the popup is ever shown.
        selectPayType(PAY_TYPE_ALI);

        aliPayLayout.setOnClickListener(this);
        wxPayLayout.setOnClickListener(this);
        closePayButton.setOnClickListener(this);
        confirmPayButton.setOnClickListener(this);
    }

    private void selectPayType(int type) {
        // For example, with payType 0 and type 1 the Ali button is unchecked, the Wx button
        // checked and payType becomes 1; calling again with 1 changes nothing.
        if (payType != type) {
            aliPayRadio.setChecked(type == PAY_TYPE_ALI);
            wxPayRadio.setChecked(type == PAY_TYPE_WX);
            payType = type;
        }
    }

    private void dismissPayPopup() {
        if (PopupHolder.popupWindow != null) {
            PopupHolder.popupWindow.dismiss();
            PopupHolder.popupWindow = null;
        }
    }

    private void submitJoinRequest() {
        // The indicator is dismissed in both the parse path and onError, so each way the request
        // can end closes it.
        UiHelper.showLoading(this);

        int userId = UserSession.getUserId();
        String token = UserSession.getToken();

        OkGo.<String>post(ServerUrls.GUARANTEE_CUT_URL)
                .tag(this)
                .params("userId", userId)
                .params("token", token)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // Network results are routed through onCacheSuccess, so network and cached
                        // responses are parsed and handled the same way.
                        onCacheSuccess(response);
                    }

                    @Override
                    public void onCacheSuccess(Response<String> response) {
                        super.onCacheSuccess(response);
                        Type type = new TypeToken<BaseResponseData>() {
                        }.getType();
                        BaseResponseData responseData = JsonUtils.parseResponse(response.body(), type);
                        // Dismissed before branching; if parsing returns null, nothing else
                        // happens and the user stays on this page.
                        UiHelper.dismissLoading();
                        if (responseData != null) {
                            if (responseData.isSuccess()) {
                                ToastUtils.showShort("");
                                Intent intent = new Intent(context, SecurityMasterPoint.class);
                                startActivity(intent);
                                // 2 marks a join by order deduction; both payment success paths
                                // set 1 instead.
                                UserSession.setSMaster(2);
                                finish();
                            } else {
                                ToastUtils.showShort(responseData.getMessage());
                                // On failure the server message is shown both as a toast and in
                                // the force-logout dialog.
                                UiHelper.showForceLogoutDialog(responseData.getMessage(), JoinSecurityMasterActivity.this);
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        ToastUtils.showLong("请检查您的网络");
                        UiHelper.dismissLoading();
                    }
                });
    }

    /**
     * The loading indicator shown in fetchOrderString stays up until one of these callbacks
     * dismisses it.
     */
    private void payByAlipay(PayOrderInfo payOrderInfo) {
        String rawData = payOrderInfo.getOrderStr();
        AlipayHelper alipayHelper = new AlipayHelper(this, rawData, new AlipayHelper.PayCallback() {

            @Override
            public void onSuccess() {
                UiHelper.dismissLoading();
                ToastUtils.showShort("");
                Intent intent = new Intent(context, SecurityMasterPaid.class);
                startActivity(intent);
                UserSession.setSMaster(1);
                finish();
            }

            @Override
            public void onProcessing() {
                UiHelper.dismissLoading();
                ToastUtils.showShort("");
            }

            @Override
            public void onFailure(int errCode) {
                // Codes 1 to 3 and every other code each show a toast; the indicator is dismissed
                // after the switch in all cases.
                switch (errCode) {
                    case 1:
                        ToastUtils.showShort("");
                        break;
                    case 2:
                        ToastUtils.showShort("");
                        break;
                    case 3:
                        ToastUtils.showShort("");
                        break;

                    default:
                        ToastUtils.showShort("");
                        break;
                }
                UiHelper.dismissLoading();
            }

            @Override
            public void onCancel() {
                UiHelper.dismissLoading();
                ToastUtils.showShort("您已取消支付...");
            }
        });
        alipayHelper.pay();
    }

    private void payByWxpay(PayOrderInfo payOrderInfo) {
        // init is called with the application context on every payment, before getInstance is
        // used.
        WxPayManager.init(getApplicationContext(), "");

        WxPayManager.getInstance().pay(payOrderInfo, new WxPayManager.WxPayListener() {

            @Override
            public void onSuccess() {
                UiHelper.dismissLoading();
                ToastUtils.showShort("");
                Intent intent = new Intent(context, SecurityMasterPaid.class);
                startActivity(intent);
                UserSession.setSMaster(1);
                finish();
            }

            @Override
            public void onFailure(int errCode) {
                switch (errCode) {
                    case 1:
                        ToastUtils.showShort("未安装微信或微信版本过低");
                        break;
                    case 2:
                        ToastUtils.showShort("");
                        break;
                    case 3:
                        ToastUtils.showShort("");
                        break;

                    // Other codes show no toast, but the indicator is still dismissed below.
                    default:
                        break;
                }
                UiHelper.dismissLoading();
            }

            @Override
            public void onCancel() {
                UiHelper.dismissLoading();
                ToastUtils.showShort("您已取消支付...");
            }
        });
    }

    /**
     * First step of the pay chain. The loading indicator shown here stays up on the success path
     * through createPayOrder and into the payment callbacks.
     */
    private void fetchOrderString() {
        UiHelper.showLoading(this);

        int userId = UserSession.getUserId();
        String token = UserSession.getToken();

        OkGo.<String>post(ServerUrls.GUARANTEE_NO_URL)
                .tag(this)
                .params("userId", userId)
                .params("token", token)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        onCacheSuccess(response);
                    }

                    @Override
                    public void onCacheSuccess(Response<String> response) {
                        super.onCacheSuccess(response);
                        Type type = new TypeToken<BaseResponseData>() {
                        }.getType();
                        BaseResponseData responseData = JsonUtils.parseResponse(response.body(), type);
                        // Success returns early without dismissing the indicator, because the next
                        // steps own it; a server failure or a null parse falls through to
                        // dismissLoading.
                        if (responseData != null) {
                            if (responseData.isSuccess()) {
                                // The model is cast straight to String and passed on as the
                                // guarantee number.
                                String guaranteeNo = (String) responseData.getModel();
                                createPayOrder(guaranteeNo);
                                return;
                            }
                            ToastUtils.showShort(responseData.getMessage());
                            UiHelper.showForceLogoutDialog(responseData.getMessage(), JoinSecurityMasterActivity.this);
                        }
                        UiHelper.dismissLoading();
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        ToastUtils.showLong("请检查您的网络");
                        UiHelper.dismissLoading();
                    }
                });
    }

    private void createPayOrder(String guaranteeNo) {
        int userId = UserSession.getUserId();
        String token = UserSession.getToken();

        // The endpoint follows payType: PAY_TYPE_ALI (0) selects the Ali URL and any other value,
        // including PAY_TYPE_WX (1), selects the Wx URL.
        OkGo.<String>post( payType== PAY_TYPE_ALI ? ServerUrls.GUARANTEE_ALIPAY_URL : ServerUrls.GUARANTEE_WXPAY_URL)
                .tag(this)
                .params("userId", userId)
                .params("token", token)
                .params("guaranteeNo", guaranteeNo)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        onCacheSuccess(response);
                    }

                    @Override
                    public void onCacheSuccess(Response<String> response) {
                        super.onCacheSuccess(response);
                        Type type = new TypeToken<BaseResponseData<PayOrderInfo>>() {
                        }.getType();
                        BaseResponseData<PayOrderInfo> responseData = JsonUtils.parseResponse(response.body(), type);
                        if (responseData != null) {
                            if (responseData.isSuccess()) {
                                PayOrderInfo orderInfo = responseData.getModel();
                                // A successful response with a null model falls through to
                                // dismissLoading with no toast.
                                if (orderInfo != null) {
                                    startPay(orderInfo);
                                    return ;
                                }
                            } else {
                                ToastUtils.showShort(responseData.getMessage());
                                UiHelper.showForceLogoutDialog(responseData.getMessage(), JoinSecurityMasterActivity.this);
                            }
                        }
                        UiHelper.dismissLoading();
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        ToastUtils.showLong("请检查您的网络");
                        UiHelper.dismissLoading();
                    }
                });
    }

    private void startPay(PayOrderInfo payOrderInfo) {
        // Uses the same test as the endpoint choice in createPayOrder, so order info from the Ali
        // endpoint goes to AlipayHelper and any other goes to WxPayManager.
        if (payType == PAY_TYPE_ALI) {
            payByAlipay(payOrderInfo);
        } else {
            payByWxpay(payOrderInfo);
        }
    }

}
