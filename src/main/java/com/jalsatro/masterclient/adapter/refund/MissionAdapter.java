/*
 * Renders each work order as a card in a RecyclerView list and drives the order's status changes
 * from that card. onBindViewHolder folds the refund flag into a display status from 0 to 10.
 * bindStatusViews and applyActionButtons then pick the labels and which buttons show, looked up by
 * order source (0 owner, 1 shop). A tap on the action button goes through dispatchStatusAction to
 * one of the confirmation dialogs. Each confirm calls postStatusChange, which posts the new status
 * to the server and, on success, asks the OnLoadMoreListener to reload. All dialogs come from one
 * shared DialogPlusBuilder, and the two price dialogs share one inflated view and EditText.
 */
package com.jalsatro.masterclient.adapter.refund;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.jalsatro.masterclient.R;
import com.jalsatro.masterclient.base.BaseListAdapter;
import com.jalsatro.masterclient.base.EmptyViewHolder;
import com.jalsatro.masterclient.global.ServerUrls;
import com.jalsatro.masterclient.global.UserSession;
import com.jalsatro.masterclient.listener.OnLoadMoreListener;
import com.jalsatro.masterclient.model.BaseResponseData;
import com.jalsatro.masterclient.model.MissionInfo;
import com.jalsatro.masterclient.ui.activity.MissionDetailActivity;
import com.jalsatro.masterclient.ui.activity.RefoundDetailActivity;
import com.jalsatro.masterclient.ui.activity.RefundActivity;
import com.jalsatro.masterclient.ui.widget.PriceInputFilter;
import com.jalsatro.masterclient.utils.CircleCropTransformation;
import com.jalsatro.masterclient.utils.DensityUtils;
import com.jalsatro.masterclient.utils.JsonUtils;
import com.jalsatro.masterclient.utils.NetworkUtils;
import com.jalsatro.masterclient.utils.UiHelper;
import com.jalsatro.masterclient.holder.MissionViewHolder;
import com.google.gson.reflect.TypeToken;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.DialogPlusBuilder;
import com.orhanobut.dialogplus.OnClickListener;
import com.orhanobut.dialogplus.OnDismissListener;
import com.orhanobut.dialogplus.ViewHolder;
import com.umeng.commonsdk.stateless.UMSLEnvelopeBuild;

import java.lang.reflect.Type;

/**
 * 类描述：全部工单适配器
 */
public class MissionAdapter extends BaseListAdapter<MissionInfo> {

    /**
     * The activity is used for the Dexter permission request and the forced-logout dialog; the
     * separate context is used for inflation, Glide, resources and intents.
     */
    private Activity activity;
    /**
     * Each dialog field holds the most recent dialog of its kind; every show method replaces it
     * with a newly created one.
     */
    private DialogPlus acceptDialog;
    private DialogPlus arriveDialog;
    private DialogPlus changePriceDialog;
    private DialogPlus completeDialog;
    private DialogPlus priceDialog;
    private DialogPlus startDialog;
    private DialogPlus cancelDialog;
    /**
     * Notified after a status change succeeds on the server so the host can reload the list; if it
     * is null, nothing refreshes.
     */
    private OnLoadMoreListener listener;
    /**
     * Shared by every dialog: non-cancelable, centered and 270 dp wide. Each show method sets its
     * own content holder and click listener on it before calling create().
     */
    private DialogPlusBuilder dialogBuilder;

    private Context context;
    /**
     * Inflated once and reused by both price dialogs. Its EditText is read on confirm and cleared
     * on dismiss, so the next price dialog opens with an empty field.
     */
    private View changePriceView;
    private EditText priceEditText;

    /**
     * Set by the hosting screen; it is used only after a successful status update.
     */
    public void setListener(OnLoadMoreListener listener) {
        this.listener = listener;
    }

    public MissionAdapter(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
        // The price view is built here rather than per dialog, so the price input filter is
        // attached only once.
        changePriceView = View.inflate(context, R.layout.dialog_mission_changeprice, null);
        priceEditText = (EditText) changePriceView.findViewById(R.id.et_editPrice);
        priceEditText.setFilters(new InputFilter[]{new PriceInputFilter()});

        // Non-cancelable, so each dialog is closed by its confirm or cancel handler calling
        // dismiss().
        dialogBuilder = DialogPlus.newDialog(context)
                .setCancelable(false)
                .setContentBackgroundResource(R.drawable.shape_dialog_mission_changeprice)
                .setGravity(Gravity.CENTER)
                .setOutAnimation(R.anim.dialog_hide_anim1)
                .setContentWidth(DensityUtils.dp2px(context, 270.0F));
    }

    /**
     * Status labels for owner orders (source 0), indexed by display status 0–10. The display
     * status must stay in that range because it indexes these arrays directly. Entries 8 and 9
     * share one label, so refund-in-progress and refund-failed look the same on the card.
     */
    String[] ownerStatusNames = {"已取消", "待确认", "待上门", "已到达", "待业主付款", "待竣工", "待验收", "已竣工", "退款/售后", "退款/售后", "已退款"};
    /**
     * Action button captions, indexed the same way. An empty entry pairs with a status at which
     * bindStatusViews hides the button.
     */
    String[] ownerActionTexts = {"", "接受预约", "已到达", "进行施工", "修改金额", "施工完成", "", "", "", "退款详情", "退款详情"};
    /**
     * Shop orders (source 1) put the shop's payment at status 2, so their awaiting-visit status is
     * 3 instead of 2. From status 5 on, the two tables match.
     */
    String[] shopStatusNames = {"已取消", "待确认", "待商家付款", "待上门", "待施工", "待竣工", "待验收", "已竣工", "退款/售后", "退款/售后", "已退款"};
    String[] shopActionTexts = {"", "接受预约", "", "已到达", "进行施工", "施工完成", "", "", "", "退款详情", "退款详情"};

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 0 is an order card and 1 is the empty-list placeholder; any other type returns
        // null.
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case 0:
                View missionView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mission_mission, parent, false);
                holder = new MissionViewHolder(missionView);
                break;
            case 1:
                View noOrder = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_home_noorder, parent, false);
                holder = new EmptyViewHolder(noOrder);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // Only order cards are bound; the placeholder needs no data.
        if (holder instanceof MissionViewHolder) {
            final MissionViewHolder h = (MissionViewHolder) holder;
            final MissionInfo mission = items.get(position);
            // A null entry skips binding and leaves the card's views and listeners as they were
            // set for whatever it showed before.
            if (mission != null) {
                //订单状态 0-已取消；1-待接受预约；2-待上门（订单预约成功，业主给商家预约上门）；3-已到达；4-待业主付款；5-待竣工；6-待验收(业主点已完工);7-已竣工(商家完成验收);8-退款中/申诉中;9-退款申诉失败;10-已退款
                final int status = mission.getStatus();
                //0-业主预约 1-商家预约
                final int source = mission.getSource();
                //退款标记
                final int isRefund = mission.getIsRefund();

                // Folds the refund flag into one display status used for labels, visibility and
                // actions. A cancelled order with any positive flag becomes 10, flag 1 becomes 8,
                // and any other positive flag becomes 9. For example, status 5 with isRefund 2
                // gives 9, which shows the refund-detail button.
                int realStatus = status;
                if (isRefund > 0) {
                    if (status == 0) {//已取消的订单
                        realStatus = 10;//已退款
                    } else {
                        if (isRefund == 1) {//订单状态变为退款/售后中
                            realStatus = 8;
                        } else {
                            realStatus = 9;//退款/售后失败
                        }
                    }
                }

                // Sets the status text, source label and button visibility from the display
                // status, not from the raw server status.
                bindStatusViews(h, source, realStatus);
                // Owner orders show the order price; shop orders show the hoped price.
                switch (source) {
                    case 0:
                        h.orderAmount.setText("￥" + mission.getPrice());
                        break;
                    case 1:
                        h.orderAmount.setText("￥" + mission.getHopePrice());
                        break;
                }

                //初始化时间
                String orderTime = mission.getOrderTime();
                // Keeps the text up to the last colon and drops what follows, so "09:30:00"
                // becomes "09:30". The value is expected to contain a colon.
                if (!TextUtils.isEmpty(orderTime)) {
                    h.date.setText("预约：" + orderTime.substring(0, orderTime.lastIndexOf(":")));
                }
                //图片
                String userPicUrl = mission.getSource() == 1 ? ServerUrls.SHOP_LOGO_URL + mission.getUserPic() : ServerUrls.WORKER_HEAD_IMG_URL + mission.getUserPic();
                // The avatar base URL depends on source: SHOP_LOGO_URL for source 1,
                // WORKER_HEAD_IMG_URL otherwise. The image is cropped to a circle, with a
                // placeholder shown while it loads.
                Glide.with(context).load(userPicUrl).bitmapTransform(new Transformation[]{new CircleCropTransformation(UMSLEnvelopeBuild.mContext)}).placeholder(R.drawable.login_icon).into(h.customerImage);
                h.customerName.setText(mission.getLinkman());
                h.customerNum.setText(mission.getTel());
                h.customerAddress.setText(mission.getAddress());
                // Cancelled (0), completed (7) and refunded (10) orders show address and phone as
                // hidden in grey and remove the call button. Because cards are recycled, the else
                // branch must restore the text, colour and button for every other status.
                if (realStatus == 0 || realStatus == 7 || realStatus == 10) {//已取消、已竣工、已退款订单，地址、联系电话显示隐藏、不能拨打电话
                    h.customerAddress.setText("地址已隐藏");
                    h.customerNum.setText("联系方式已隐藏");
                    h.customerAddress.setTextColor(context.getResources().getColor(R.color.color999999));
                    h.customerNum.setTextColor(context.getResources().getColor(R.color.color999999));
                    h.callCustomer.setVisibility(View.GONE);
                } else {
                    h.customerAddress.setText(mission.getAddress());
                    h.customerNum.setText(mission.getTel());
                    h.customerAddress.setTextColor(context.getResources().getColor(R.color.color333333));
                    h.customerNum.setTextColor(context.getResources().getColor(R.color.color333333));
                    h.callCustomer.setVisibility(View.VISIBLE);
                }
                //点击下一步
                final int currentStatus = realStatus;
                // The listener captures the display status computed at bind time, so the action
                // chosen on tap matches the labels shown on the card.
                h.nextMove.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Checked before any dialog opens, so no confirmation is shown while
                        // offline.
                        if (!NetworkUtils.isNetworkAvailable(context)) {
                            ToastUtils.showShort("请检查您的网络");
                            return;
                        }
                        // Reads the item again at tap time, by the position captured at bind, to
                        // get its source and id.
                        MissionInfo mission = items.get(position);
                        dispatchStatusAction(mission.getSource(), currentStatus, mission.getId());
                    }
                });

                //点击item-跳转工单或退款详情页面 isRefund退款时携带状态位
                h.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only flag 1 (refund in progress) opens the refund page, which also
                        // receives the flag under "refund". Flag 2 and unflagged orders open the
                        // order detail page. Both pass the order id under "mission".
                        if (isRefund == 1) {//退款中状态的跳转到退款中间页
                            Intent intent = new Intent(context, RefundActivity.class);
                            intent.putExtra("mission", items.get(position).getId());
                            intent.putExtra("refund", isRefund);
                            ActivityUtils.startActivity(intent);
                        } else {
                            Intent intent = new Intent(context, MissionDetailActivity.class);
                            intent.putExtra("mission", items.get(position).getId());
                            ActivityUtils.startActivity(intent);
                        }
                    }
                });
                //取消工单
                h.cancelOrder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!NetworkUtils.isNetworkAvailable(context)) {
                            ToastUtils.showShort("请检查您的网络");
                            return;
                        }
                        // Looked up by position at tap time. Cancel is reachable only where
                        // bindStatusViews shows the button, which is owner statuses 1 and 3.
                        MissionInfo mission = items.get(position);
                        showCancelDialog(mission.getId(), mission.getSource());
                    }
                });
                //拨打联系电话
                h.callCustomer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Asks for CALL_PHONE at runtime through Dexter and dials directly with
                        // ACTION_CALL only once the permission is granted; a denial shows a toast.
                        Dexter.withActivity(activity).withPermission("android.permission.CALL_PHONE").withListener(new PermissionListener() {
                            @Override
                            public void onPermissionGranted(PermissionGrantedResponse response) {
                                MissionInfo mission = items.get(position);
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_CALL);
                                // The item is re-read when the grant arrives, so the number
                                // dialled is the one at that position at that moment.
                                intent.setData(Uri.parse("tel:" + mission.getTel()));
                                ActivityUtils.startActivity(intent);
                            }

                            @Override
                            public void onPermissionDenied(PermissionDeniedResponse deniedResponse) {
                                ToastUtils.showShort("无拨打电话权限");
                            }

                            @Override
                            public void onPermissionRationaleShouldBeShown(PermissionRequest request, PermissionToken token) {
                                // Continues the system request without showing any explanation.
                                token.continuePermissionRequest();
                            }
                        }).check();

                    }
                });
            }
        }
    }

    /**
     * Picks, per source and display status, whether the amount row, the action button and the
     * cancel button show. Owner orders show the amount from status 4 on, offer cancel only at 1
     * and 3, and hide the action button at 0 and at 6–8. Shop orders always show the amount, never
     * offer cancel, and show the action button only at 4, 5, 9 and 10. Statuses or sources outside
     * these cases leave the views unchanged.
     */
    private void bindStatusViews(MissionViewHolder holder, int source, int status) {
        switch (source) {
            case 0://业主下单的工单
                switch (status) {
                    case 0://已取消
                        applyActionButtons(holder, View.GONE, status, View.GONE, View.GONE, source);
                        break;
                    case 1://待接受预约
                        applyActionButtons(holder, View.GONE, status, View.VISIBLE, View.VISIBLE, source);
                        break;
                    case 2://待上门
                        applyActionButtons(holder, View.GONE, status, View.VISIBLE, View.GONE, source);
                        break;
                    case 3://已到达
                        applyActionButtons(holder, View.GONE, status, View.VISIBLE, View.VISIBLE, source);
                        break;
                    case 4://待业主付款
                        applyActionButtons(holder, View.VISIBLE, status, View.VISIBLE, View.GONE, source);
                        break;
                    case 5://待竣工
                        applyActionButtons(holder, View.VISIBLE, status, View.VISIBLE, View.GONE, source);
                        break;
                    case 6://待竣工验收
                        applyActionButtons(holder, View.VISIBLE, status, View.GONE, View.GONE, source);
                        break;
                    case 7://已竣工
                        applyActionButtons(holder, View.VISIBLE, status, View.GONE, View.GONE, source);
                        break;
                    case 8://退款中/售后中
                        applyActionButtons(holder, View.VISIBLE, status, View.GONE, View.GONE, source);
                        break;
                    case 9://商家或客户退款/申诉失败
                    case 10://已退款
                        applyActionButtons(holder, View.VISIBLE, status, View.VISIBLE, View.GONE, source);
                        break;
                }
                break;
            case 1://商家下单的工单
                switch (status) {
                    case 0://已取消
                        applyActionButtons(holder, View.VISIBLE, status, View.GONE, View.GONE, source);
                        break;
                    case 1://待接受预约
                        applyActionButtons(holder, View.VISIBLE, status, View.GONE, View.GONE, source);
                        break;
                    case 2://待商家付款
                        applyActionButtons(holder, View.VISIBLE, status, View.GONE, View.GONE, source);
                        break;
                    case 3://待上门
                        applyActionButtons(holder, View.VISIBLE, status, View.GONE, View.GONE, source);
                        break;
                    case 4://待施工
                        applyActionButtons(holder, View.VISIBLE, status, View.VISIBLE, View.GONE, source);
                        break;
                    case 5://待竣工
                        applyActionButtons(holder, View.VISIBLE, status, View.VISIBLE, View.GONE, source);
                        break;
                    case 6://待验收
                        applyActionButtons(holder, View.VISIBLE, status, View.GONE, View.GONE, source);
                        break;
                    case 7://已竣工
                        applyActionButtons(holder, View.VISIBLE, status, View.GONE, View.GONE, source);
                        break;
                    case 8://退款中/售后中
                        applyActionButtons(holder, View.VISIBLE, status, View.GONE, View.GONE, source);
                        break;
                    case 9://商家或客户退款/申诉失败
                    case 10://已退款
                        applyActionButtons(holder, View.VISIBLE, status, View.VISIBLE, View.GONE, source);
                        break;
                }
                break;
        }
    }

    /**
     * Applies the chosen visibilities and reads the action caption and status label from the
     * source's tables, indexed by status. Note the argument order: amount, status, action, cancel,
     * source.
     */
    private void applyActionButtons(MissionViewHolder holder, int amountVisible, int status, int moveVisible, int cancelVisible, int source) {
        switch (source) {
            case 0://业主
                holder.totalPriceLayout.setVisibility(amountVisible);
                holder.nextMove.setVisibility(moveVisible);
                holder.nextMove.setText(ownerActionTexts[status]);
                holder.cancelOrder.setVisibility(cancelVisible);
                holder.orderStatus.setText(ownerStatusNames[status]);
                holder.orderResource.setText("业主");
                break;
            case 1://商家
                holder.totalPriceLayout.setVisibility(amountVisible);
                holder.nextMove.setVisibility(moveVisible);
                holder.nextMove.setText(shopActionTexts[status]);
                holder.cancelOrder.setVisibility(cancelVisible);
                holder.orderStatus.setText(shopStatusNames[status]);
                holder.orderResource.setText("商家");
                break;
        }
    }

    /**
     * Maps a tap on the action button to the next step. For owner orders: 1 accepts, 2 confirms
     * arrival, 3 enters a price, 4 revises the price, and 5 confirms completion. For shop orders:
     * 1 accepts, 3 confirms arrival, 4 starts construction, and 5 confirms completion. For both
     * sources, 9 and 10 open refund details, and any other status does nothing.
     */
    private void dispatchStatusAction(int source, int status, int missionId) {
        switch (source) {
            case 0://业主下的工单
                switch (status) {
                    //订单状态 0-已取消；1-待接受预约；2-待上门（订单预约成功，业主给商家预约上门）；3-已到达；4-待业主付款；5-待竣工；6-待验收(业主点已完工);7-已竣工(商家完成验收)；8-退款中；9-退款失败；10-已退款
                    case 1://待接受预约
                        showAcceptDialog(missionId, source);
                        break;
                    case 2://待上门
                        showConfirmArriveDialog(missionId, source);
                        break;
                    case 3://已到达
                        showChangePriceDialog(missionId, source);
                        break;
                    case 4://待业主付款
                        showHopePriceDialog(missionId, source);
                        break;
                    case 5://待竣工
                        showConfirmCompleteDialog(missionId, source);
                        break;
                    case 9://商家或客户退款/申诉失败
                    case 10://已退款
                        showRefundDetail(missionId);
                        break;
                }
                break;
            case 1://商家下单的工单
                switch (status) {
                    case 1://待接受预约
                        showAcceptDialog(missionId, source);
                        break;
                    case 3://待上门
                        showConfirmArriveDialog(missionId, source);
                        break;
                    case 4://待施工
                        showStartConstructionDialog(missionId, source);
                        break;
                    case 5://待竣工
                        showConfirmCompleteDialog(missionId, source);
                        break;
                    case 9://商家或客户退款/申诉失败
                    case 10://已退款
                        showRefundDetail(missionId);
                        break;
                }
                break;
        }
    }

    //显示退款详情
    private void showRefundDetail(int missionId) {
        // Only the order id is passed, under "mission".
        Intent intent = new Intent(context, RefoundDetailActivity.class);
        intent.putExtra("mission", missionId);
        ActivityUtils.startActivity(intent);
    }

    //展示确认完成弹窗
    private void showConfirmCompleteDialog(final int missionId, final int source) {
        // Confirming posts status 6 (awaiting acceptance). The dialog is dismissed before the
        // request starts.
        completeDialog = dialogBuilder.setContentHolder(new ViewHolder(R.layout.dialog_mission_confirmcomplete))
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(DialogPlus dialog, View view) {
                        switch (view.getId()) {
                            case R.id.tv_confirm:
                                dialog.dismiss();
                                //完成施工
                                postStatusChange(6, null, null, missionId, source);
                                break;
                            case R.id.tv_cancel:
                                dialog.dismiss();
                                break;
                        }
                    }
                })
                .create();
        completeDialog.show();
    }

    //展示确认修改弹窗  修改金额 只有业主 状态为已到达才能修改
    private void showChangePriceDialog(final int missionId, final int source) {
        // Reuses the shared price view. An empty entry, or a value of 0 or less, shows a toast and
        // keeps the dialog open.
        changePriceDialog = dialogBuilder.setContentHolder(new ViewHolder(changePriceView))
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(DialogPlus dialog, View view) {
                        switch (view.getId()) {
                            case R.id.tv_cancel:
                                dialog.dismiss();
                                break;
                            case R.id.tv_confirmPrice:
                                // The trimmed text is checked for emptiness before it is parsed,
                                // so an empty field never reaches Double.valueOf.
                                String price = priceEditText.getText().toString().trim();
                                if (TextUtils.isEmpty(price)) {
                                    ToastUtils.showShort("金额不能为空");
                                } else {
                                    if (Double.valueOf(price) <= 0.00) {
                                        ToastUtils.showShort("金额不能为0");
                                    } else {
                                        dialog.dismiss();
                                        // Owner orders send the amount as orderPrice with status 4
                                        // (awaiting owner payment); shop orders send it as
                                        // hopePrice with status 2.
                                        switch (source) {
                                            case 0://业主下单
                                                postStatusChange(4, price, null, missionId, source);
                                                break;
                                            case 1://商家下单
                                                postStatusChange(2, null, price, missionId, source);
                                                break;
                                        }
                                    }
                                }
                                break;
                        }
                    }
                }).setOnDismissListener(new OnDismissListener() {
                    // Clearing on every dismiss, including cancel, keeps an old amount from
                    // showing the next time either price dialog opens.
                    @Override
                    public void onDismiss(DialogPlus dialog) {
                        //对话框关闭时清除金额
                        priceEditText.setText("");
                    }
                })
                .create();
        changePriceDialog.show();
    }

    //展示开始施工弹窗
    private void showStartConstructionDialog(final int missionId, final int source) {
        // Confirming posts status 5, which for shop orders means awaiting completion.
        startDialog = dialogBuilder.setContentHolder(new ViewHolder(R.layout.dialog_mission_startconstruction))
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(DialogPlus dialog, View view) {
                        switch (view.getId()) {
                            case R.id.tv_confirm:
                                dialog.dismiss();
                                //开始施工
                                postStatusChange(5, null, null, missionId, source);
                                break;
                            case R.id.tv_cancel:
                                dialog.dismiss();
                                break;
                        }
                    }
                })
                .create();
        startDialog.show();
    }

    //展示确认到达弹窗
    private void showConfirmArriveDialog(final int missionId, final int source) {
        // The arrival status differs by source: owner orders move to 3 (arrived) and shop orders
        // to 4 (awaiting construction), matching the two label tables.
        arriveDialog = dialogBuilder.setContentHolder(new ViewHolder(R.layout.dialog_mission_confirmarrive))
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(DialogPlus dialog, View view) {
                        switch (view.getId()) {
                            case R.id.tv_confirm:
                                dialog.dismiss();
                                //已到达
                                switch (source) {
                                    case 0://业主下单
                                        postStatusChange(3, null, null, missionId, source);
                                        break;
                                    case 1://商家下单
                                        postStatusChange(4, null, null, missionId, source);
                                        break;
                                }

                                break;
                            case R.id.tv_cancel:
                                dialog.dismiss();
                                break;
                        }
                    }
                })
                .create();
        arriveDialog.show();
    }

    //展示接受预约弹窗
    private void showAcceptDialog(final int missionId, final int source) {
        // Accepting posts status 2 for both sources: awaiting visit for owner orders, awaiting
        // shop payment for shop orders.
        acceptDialog = dialogBuilder.setContentHolder(new ViewHolder(R.layout.dialog_mission_acceptmission))
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(DialogPlus dialog, View view) {
                        switch (view.getId()) {
                            case R.id.tv_confirm:
                                dialog.dismiss();
                                // 修改工单状态为2
                                postStatusChange(2, null, null, missionId, source);
                                break;
                            case R.id.tv_cancel:
                                dialog.dismiss();
                                break;
                        }
                    }
                })
                .create();
        acceptDialog.show();
    }

    //修改工单金额
    private void showHopePriceDialog(final int missionId, final int source) {
        // Used at owner status 4 to revise the amount. It posts status 4 again with the new
        // amount, which postStatusChange sends as orderPrice for source 0.
        priceDialog = dialogBuilder.setContentHolder(new ViewHolder(changePriceView))
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(DialogPlus dialog, View view) {
                        switch (view.getId()) {
                            case R.id.tv_cancel:
                                dialog.dismiss();
                                break;
                            case R.id.tv_confirmPrice:
                                String hopePrice = priceEditText.getText().toString().trim();
                                if (TextUtils.isEmpty(hopePrice)) {
                                    ToastUtils.showShort("金额不能为空");
                                } else {
                                    if (Double.valueOf(hopePrice) <= 0.00) {
                                        ToastUtils.showShort("金额不能为0");
                                    } else {
                                        dialog.dismiss();
                                        postStatusChange(4, hopePrice, null, missionId, source);
                                    }
                                }
                                break;
                        }
                    }
                }).setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogPlus dialog) {
                        //对话框关闭时清除金额
                        priceEditText.setText("");
                    }
                })
                .create();
        priceDialog.show();
    }

    //展示取消工单弹窗
    public void showCancelDialog(final int missionId, final int source) {
        // Public, unlike the other dialogs. Confirming posts status 0 (cancelled) with no price.
        cancelDialog = dialogBuilder.setContentHolder(new ViewHolder(R.layout.dialog_mission_cancelmission))
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(DialogPlus dialog, View view) {
                        switch (view.getId()) {
                            case R.id.tv_confirm:
                                dialog.dismiss();
                                //确认取消工单
                                postStatusChange(0, null, null, missionId, source);
                                break;
                            case R.id.tv_cancel:
                                dialog.dismiss();
                                break;
                        }
                    }
                })
                .create();
        cancelDialog.show();
    }

    /**
     * Sends one status update as a POST carrying status, user id, order id and the session token.
     * Only one price field is added, chosen by source, and its value may be null when the caller
     * has no amount. tag(this) lets OkGo cancel this adapter's pending requests by tag.
     */
    private void postStatusChange(int status, String orderPrice, String hopePrice, final int missionId, int source) {
        int userId = UserSession.getUserId();
        String token = UserSession.getToken();
        // The user id and token are read from UserSession at call time, so each request uses the
        // current session.
        PostRequest request = OkGo.post(ServerUrls.UPDATE_ORDER_URL).tag(this)
                .params("status", status)
                .params("userId", userId)
                .params("orderId", missionId)
                .params("token", token);

        switch (source) {
            case 0://业主下单
                request.params("orderPrice", orderPrice);
                break;
            case 1://商家下单
                request.params("hopePrice", hopePrice);
                break;
        }

        request.execute(new StringCallback() {

            @Override
            public void onSuccess(Response<String> response) {
                // Network and cached responses share one handler.
                onCacheSuccess(response);
            }

            @Override
            public void onCacheSuccess(Response<String> response) {
                super.onCacheSuccess(response);
                // The body is parsed into the generic response type only to read its success flag
                // and message.
                Type type = new TypeToken<BaseResponseData>() {
                }.getType();
                BaseResponseData responseData = JsonUtils.parseResponse(response.body(), type);
                // A body that doesn't parse is ignored. Success triggers the listener's reload; a
                // failure shows the server message and passes it to
                // UiHelper.showForceLogoutDialog.
                if (responseData != null) {
                    if (responseData.isSuccess()) {//操作成功，通知刷新
                        if (listener != null) {
                            listener.onLoadMore();
                        }
                    } else {
                        ToastUtils.showShort(responseData.getMessage());
                        UiHelper.showForceLogoutDialog(responseData.getMessage(), activity);
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                // Any transport error is reported as a network problem, with no retry.
                ToastUtils.showLong("请检查您的网络");
            }
        });
    }

}
