/*
 * Shows the user's bound bank cards in a RecyclerView and runs the flow for unbinding one. Tapping
 * a row's disable view opens a bottom sheet. Choosing disable there sets the shared disabled flag,
 * and the sheet's dismiss listener then opens a password dialog for that card. When the password
 * widget reports a complete entry, requestDisableBankcard posts a salted MD5 of it with the user
 * id, card id and token. On success it closes the dialog and calls the disable listener, while
 * taps on a whole row go to the item click listener instead.
 */
package com.jalsatro.masterclient.adapter.bankcard;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.EncryptUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.jalsatro.masterclient.R;
import com.jalsatro.masterclient.base.BaseListAdapter;
import com.jalsatro.masterclient.base.EmptyViewHolder;
import com.jalsatro.masterclient.base.SimpleViewHolder;
import com.jalsatro.masterclient.listener.OnItemChildClickListener;
import com.jalsatro.masterclient.listener.OnRetryListener;
import com.jalsatro.masterclient.global.ServerUrls;
import com.jalsatro.masterclient.global.UserSession;
import com.jalsatro.masterclient.model.BankcardListInfo;
import com.jalsatro.masterclient.model.BaseResponseData;
import com.jalsatro.masterclient.ui.activity.GetBackFundPasswordActivity;
import com.jalsatro.masterclient.ui.widget.OnPasswordCompleteListener;
import com.jalsatro.masterclient.ui.widget.SecurityPasswordEditText;
import com.jalsatro.masterclient.utils.DensityUtils;
import com.jalsatro.masterclient.utils.JsonUtils;
import com.jalsatro.masterclient.utils.UiHelper;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnClickListener;
import com.orhanobut.dialogplus.ViewHolder;
import com.orhanobut.dialogplus.OnDismissListener;

import java.lang.reflect.Type;
import java.util.List;

public class BankcardListAdapter extends BaseListAdapter<BankcardListInfo.BankCardInfo> {
    private Context context;
    /**
     * Choice made in the bottom sheet. It is set before dismiss() so the sheet's dismiss listener
     * can read it, and it is shared by all rows, so it holds only the latest choice.
     */
    private boolean disabled;
    /**
     * Password dialog from the latest showPasswordDialog call. It is replaced on each call, and
     * the network callback in requestDisableBankcard dismisses whichever dialog is current when
     * the answer arrives.
     */
    private Dialog passwordDialog;
    /**
     * Input widget of the current password dialog; the request callback clears it after each
     * server answer so a new attempt starts empty.
     */
    private SecurityPasswordEditText passwordEdit;
    private View dialogView;
    private TextView forgetPwdView;
    /**
     * Called after a successful unbind; when unset, nothing is notified.
     */
    private OnRetryListener disableListener;
    private OnItemChildClickListener itemClickListener;

    public void setItemClickListener(OnItemChildClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setDisableListener(OnRetryListener disableListener) {
        this.disableListener = disableListener;
    }

    public BankcardListAdapter(Context context, List<BankcardListInfo.BankCardInfo> items) {
        super(items);
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view;
        // View type 0 inflates a card row and 1 the empty placeholder; any other type leaves
        // holder null.
        switch (viewType) {
            case 0:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bankcard_bankcard, parent, false);
                holder = new BankcardViewHolder(view);
                break;
            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bankcard_empty, parent, false);
                holder = new EmptyViewHolder(view);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SimpleViewHolder) {
            BankcardViewHolder viewHolder = (BankcardViewHolder) holder;
            BankcardListInfo.BankCardInfo bankCard = items.get(position);
            // A null item keeps the inflated row as it is, with no text set and no listeners
            // attached.
            if (bankCard != null) {
                viewHolder.disableView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The bottom sheet cannot be cancelled from outside, so it closes only
                        // through one of its two buttons, each of which records the choice before
                        // dismissing.
                        DialogPlus.newDialog(context).
                                setCancelable(false)
                                .setContentHolder(new ViewHolder(R.layout.dialog_bankcard_disablebankcard))
                                .setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(DialogPlus dialog, View view) {
                                        switch (view.getId()) {
                                            case R.id.tv_bankcard_disable:
                                                disabled = true;
                                                dialog.dismiss();
                                                break;
                                            case R.id.tv_bankcard_cancelDisable:
                                                disabled = false;
                                                dialog.dismiss();
                                                break;
                                        }
                                    }
                                }).setGravity(Gravity.BOTTOM)
                                .setOutAnimation(R.anim.dialog_hide_anim)
                                .setOnDismissListener(new OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogPlus dialog) {
                                        // Runs after either button, but only the disable choice
                                        // moves on to the password step, for the card bound to
                                        // this row.
                                        if (disabled) {
                                            showPasswordDialog(bankCard);
                                        }
                                    }
                                }).create()
                                .show();
                    }
                });
                String cardType = bankCard.getCardType();
                String cardNo = bankCard.getCardNo();
                viewHolder.typeView.setText(cardType);
                // Shows a prefix plus only the last four characters, e.g. card number
                // 6222021234567890 becomes 尾号7890.
                viewHolder.numberView.setText("尾号" + cardNo.substring(cardNo.length() - 4, cardNo.length()));
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemClickListener != null) {
                            // The position passed is the one captured when this row was bound.
                            itemClickListener.onItemChildClick(BankcardListAdapter.this, v, position);
                        }
                    }
                });
            }
        }
    }

    /**
     * Builds a fresh dialog on each call and stores it and its password widget in fields that the
     * request callback uses later. The context must be an Activity, because dismissal hides the
     * soft keyboard through a cast to Activity.
     */
    public void showPasswordDialog(final BankcardListInfo.BankCardInfo bankCard) {
        dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_bankcard_enterpassword, null);
        passwordEdit = (SecurityPasswordEditText) dialogView.findViewById(R.id.security_linear);
        ImageView closeView = (ImageView) dialogView.findViewById(R.id.iv_bankcard_close);
        forgetPwdView = (TextView) dialogView.findViewById(R.id.tv_forgetPwd);
        //密码输入完成后提交解绑银行卡请求
        passwordEdit.setSecurityEditCompileListener(new OnPasswordCompleteListener() {
            @Override
            public void onPasswordComplete(String password) {
                requestDisableBankcard(password, bankCard);
            }
        });
        //关闭出入密码的dialog
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (passwordDialog != null) {
                    passwordDialog.dismiss();
                }
            }
        });
        //显示对话框
        passwordDialog = new Dialog(context);
        passwordDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Touching outside does not close it; only the close icon, the forget-password link or a
        // successful unbind do.
        passwordDialog.setCanceledOnTouchOutside(false);
        passwordDialog.setContentView(dialogView);
        passwordDialog.show();
        // Runs after show(), so it sizes the window that is now displayed.
        adjustDialogWidth();
        // Every way of dismissing, including success and the forget-password link, passes through
        // here and hides the keyboard.
        passwordDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                KeyboardUtils.hideSoftInput((Activity) context);
            }
        });
        //点击忘记密码，跳转到重置资金密码的页面
        forgetPwdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first, so it and the keyboard are gone before the reset
                // screen opens.
                passwordDialog.dismiss();
                context.startActivity(new Intent(context, GetBackFundPasswordActivity.class));
            }
        });
    }

    /**
     * 调整dialog的宽度
     */
    private void adjustDialogWidth() {
        // For example, a 1080 px wide screen at density 3 gives 1080 − 150 = 930 px of dialog
        // width.
        Window dialogWindow = passwordDialog.getWindow();
        WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        p.width = ScreenUtils.getScreenWidth() - DensityUtils.dp2px(context, 50.0F); // 宽度为屏幕宽度减去边距
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;// 高度随内容自适应
        p.gravity = Gravity.NO_GRAVITY;
        dialogWindow.setAttributes(p);
    }

    /**
     * 解除绑定银行卡的请求
     */
    private void requestDisableBankcard(final String password, BankcardListInfo.BankCardInfo bankCard) {
        // The request is sent only when the user id and card id are non-zero and the hash is
        // non-empty. Otherwise the method returns with no message and the dialog stays open. The
        // token is sent without any check.
        int userId = UserSession.getUserId();
        int bankcardId = bankCard.getId();
        String token = UserSession.getToken();
        // The password is hashed with a salt through EncryptUtils, and only this hash, not the
        // typed digits, is put in the request.
        String moneyPwd = EncryptUtils.encryptMD5ToString(password, "MD5_SALT_PLACEHOLDER");
        if (userId != 0 && bankcardId != 0 && (!TextUtils.isEmpty(moneyPwd))) {
            PostRequest<String> request = OkGo.<String>post(ServerUrls.UN_BUNDLING_URL);
            request.params("userId", userId);
            request.params("bankCardId", bankcardId);
            request.params("moneyPwd", moneyPwd);
            request.params("token", token);
            request.execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    Type type = new TypeToken<BaseResponseData>() {
                    }.getType();
                    BaseResponseData responseData = JsonUtils.parseResponse(response.body(), type);
                    // When parsing gives null, no toast is shown and the dialog stays open with
                    // its digits.
                    if (responseData != null) {
                        ToastUtils.showShort(responseData.getMessage());
                        if (responseData.isSuccess()) {
                            //清空已输入的密码
                            passwordEdit.clearPassword();
                            //退选当前的对话框，解绑成功
                            passwordDialog.dismiss();
                            if (disableListener != null) {
                                disableListener.onRetry();
                            }
                        } else {
                            // Any unsuccessful answer shows the server message in UiHelper's
                            // force-logout dialog and clears the digits so the password can be
                            // typed again.
                            UiHelper.showForceLogoutDialog(responseData.getMessage(), context);
                            passwordEdit.clearPassword();
                        }
                    }
                }

                @Override
                public void onError(Response<String> response) {
                    // On a network or HTTP failure the dialog and its entered digits stay as they
                    // are, and only a toast is added.
                    super.onError(response);
                    ToastUtils.showLong("请检查您的网络");
                }
            });
        }
    }

    /**
     * Holds the bank name, masked number and disable trigger of one card row.
     */
    class BankcardViewHolder extends SimpleViewHolder {
        TextView typeView;
        private TextView numberView;
        private TextView disableView;

        public BankcardViewHolder(View itemView) {
            super(itemView);
            typeView = (TextView) itemView.findViewById(R.id.tv_bankcard_bankName);
            numberView = (TextView) itemView.findViewById(R.id.tv_bankcard_cardNum);
            disableView = (TextView) itemView.findViewById(R.id.tv_bankcard_disableBankcard);
        }
    }


}
