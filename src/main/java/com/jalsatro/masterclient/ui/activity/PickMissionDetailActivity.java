/*
 * Shows one order that is open for grabbing. It reads the order id, bidder count and grab state
 * from the launching Intent, then fetches the details over HTTP and fills the text views and photo
 * grid. A bottom button opens either a price dialog that posts a bid or a confirm dialog that
 * withdraws one, depending on grabState; both requests post the session user id and token through
 * OkGo and close the screen on success. A call button, shown only for merchant-sourced orders,
 * dials the shop phone after Dexter grants CALL_PHONE. onCreate builds the views and the shared
 * dialog builder, and shopTel and the order data are filled only once the detail response arrives.
 */
package com.jalsatro.masterclient.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.jalsatro.masterclient.R;
import com.jalsatro.masterclient.adapter.missiondetail.MissionPicAdapter;
import com.jalsatro.masterclient.base.BaseActivity;
import com.jalsatro.masterclient.decoration.GridSpaceDecoration;
import com.jalsatro.masterclient.global.ServerUrls;
import com.jalsatro.masterclient.global.UserSession;
import com.jalsatro.masterclient.model.BaseResponseData;
import com.jalsatro.masterclient.model.MissionDetailInfo;
import com.jalsatro.masterclient.model.MissionInfo;
import com.jalsatro.masterclient.ui.widget.NoScrollRecyclerView;
import com.jalsatro.masterclient.ui.widget.PriceInputFilter;
import com.jalsatro.masterclient.utils.DensityUtils;
import com.jalsatro.masterclient.utils.JsonUtils;
import com.jalsatro.masterclient.utils.LogUtils2;
import com.jalsatro.masterclient.utils.NetworkUtils;
import com.jalsatro.masterclient.utils.UiHelper;
import com.jalsatro.masterclient.wrapper.ValueWrapper;
import com.google.gson.reflect.TypeToken;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.DialogPlusBuilder;
import com.orhanobut.dialogplus.ViewHolder;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.List;

/**
 * @className: PickMissionDetailActivity
 * @description: 抢单的任务详情界面
 */
public class PickMissionDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Taken from the "mission" extra; 0, the default when the extra is missing, makes onPostStart
     * skip the detail request, and the value is sent as orderId in all three posts.
     */
    private int missionId; // 任务id
    /**
     * From the "count" extra; -1 hides the count label and makes a successful grab post a
     * ValueWrapper event, while any other value is shown as "N人抢单" once details load.
     */
    private int count; // 抢单人数
    private TextView msgText; // 提示信息文本
    private TextView countText; // “** 人抢单”
    private TextView orderPersonText; // 下单人文本
    private TextView customerText; // 客户文本
    /**
     * Holds the fixed placeholder set in initViews; the detail response never overwrites it.
     */
    private TextView customerNumText;
    private TextView addressText; // 客户地址文本
    private TextView appointTimeText; // 指定时间文本
    private TextView otherRequestText; // 其他要求文本
    private NoScrollRecyclerView photosRecycler; // 图片列表
    private MissionPicAdapter photoAdapter; // 图片列表适配器
    private TextView missionCodeText; // 任务单号文本
    private TextView actionButton; // 操作按钮
    private TextView callOrderPersonText; // 拨打电话按钮
    /**
     * Set from the detail response and null until it arrives; only that callback reads it.
     */
    private MissionInfo mission; // 任务实体
    private int status; // 任务状态
    /**
     * Read from the loaded order; 0 shows the linkman as the order person and hides the call
     * button, any other value shows the shop name and the call button.
     */
    private int source; // 工单来源 0客户，否则商家
    private TextView actionTipText; // 底部的说明文本
    /**
     * From the "state" extra and never changed here; 0 makes the button offer a bid, any other
     * value restyles it and makes it offer cancellation.
     */
    private int grabState; // 当前任务的抢单状态
    /**
     * One builder shared by both dialogs; each show method sets a new content holder and click
     * listener on it before create(), so the dialog built carries the holder and listener set
     * last.
     */
    private DialogPlusBuilder dialogBuilder; // 对话框构造器
    private DialogPlus cancelDialog, priceDialog; // 取消抢单和报价的对话框
    /**
     * Inflated once in initViews and reused by every price dialog, so text typed into
     * priceEditText stays there between openings.
     */
    private View priceDialogView; // 报价对话框的视图
    private EditText priceEditText; // 报名金额
    /**
     * Filled only by the detail response and dialed as "tel:" plus this value.
     */
    private String shopTel; // 商家电话

    /**
     * The extras are read before initViews because initViews uses count and grabState to hide the
     * label and restyle the button.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_mission_detail);
        // 任务Id
        missionId = getIntent().getIntExtra("mission", 0);
        count = getIntent().getIntExtra("count", 0);
        // 抢单状态
        grabState = getIntent().getIntExtra("state", 0);
        initViews();
    }

    /**
     * Looks up the views and applies the styling that depends on count and grabState. It also
     * prepares the price dialog view with PriceInputFilter, a three-column photo grid with 5dp
     * spacing, and the centered, 270dp-wide, non-cancelable dialog builder. The photo adapter is
     * created here but attached to the grid only when the detail response carries pictures.
     */
    private void initViews() {
        // “** 人抢单”
        countText = (TextView) findViewById(R.id.pick_missiondetail_count);
        if (count == -1) { // 不显示“** 人抢单”
            countText.setVisibility(View.GONE);
        }
        // 下单人
        orderPersonText = (TextView) findViewById(R.id.pick_missiondetail_orderPerson);
        // 拨打电话
        callOrderPersonText = (TextView) findViewById(R.id.pick_missiondetail_callOrderPerson);
        // 提示信息
        msgText = (TextView) findViewById(R.id.pick_mission_detail_msg);
        msgText.setText("报名成功后，发布者会从报名师傅中进行选择");
        // 客户
        customerText = (TextView) findViewById(R.id.pick_missiondetail_customer);
        customerNumText = (TextView) findViewById(R.id.pick_missiondetail_customerNum);
        customerNumText.setText("暂不可见");
        // 客户地址
        addressText = (TextView) findViewById(R.id.pick_missiondetail_customerAddress);
        // 指定时间
        appointTimeText = (TextView) findViewById(R.id.pick_missiondetail_appointTime);
        // 其他要求
        otherRequestText = (TextView) findViewById(R.id.pick_missiondetail_otherRequest);
        // 图片列表
        photosRecycler = (NoScrollRecyclerView) findViewById(R.id.recycler_pick_missiondetail_photos);
        // 任务单号
        missionCodeText = (TextView) findViewById(R.id.pick_missiondetail_missionCode);
        // 底部按钮
        actionButton = (TextView) findViewById(R.id.pick_missiondetail_btn);
        actionTipText = (TextView) findViewById(R.id.pick_missiondetail_btn_tip);
        // The tip set here has no amount yet; the detail callback rewrites it with grabPrice once
        // loaded.
        if (grabState != 0) { // 此处的初始化为了设置界面颜色
            // 已抢单
            actionButton.setText("取消抢单");
            actionButton.setTextColor(getResources().getColor(R.color.color666666));
            actionButton.setBackgroundResource(R.drawable.shape_mission_nextmove_white);
            actionTipText.setTextColor(getResources().getColor(R.color.colorAccent));
            actionTipText.setText("已抢单 报价金额");
        }

        // 抢单价格对话框
        priceDialogView = View.inflate(this, R.layout.dialog_pick_mission_price, null);
        priceEditText = (EditText) priceDialogView.findViewById(R.id.et_editPrice_pick);
        InputFilter[] filters = {new PriceInputFilter()};
        priceEditText.setFilters(filters);

        // 图片列表的布局
        photosRecycler.setLayoutManager(new GridLayoutManager(this, 3));
        photosRecycler.addItemDecoration(new GridSpaceDecoration(DensityUtils.dp2px(this, 5.0F)));
        photoAdapter = new MissionPicAdapter(this);

        actionButton.setOnClickListener(this);
        callOrderPersonText.setOnClickListener(this);

        // setCancelable(false) keeps both dialogs open until one of their own buttons calls
        // dismiss.
        dialogBuilder = DialogPlus.newDialog(this) // 对话框构造器
                .setCancelable(false)
                .setContentBackgroundResource(R.drawable.shape_dialog_mission_changeprice)
                .setGravity(Gravity.CENTER)
                .setContentWidth(DensityUtils.dp2px(this, 270.0F));
    }

    /**
     * The action button branches on grabState: 0 opens the bid dialog, anything else opens the
     * cancel dialog. The call text first asks Dexter for CALL_PHONE, because ACTION_CALL places
     * the call directly instead of opening the dialer.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.pick_missiondetail_btn: // 操作按钮
                if (grabState == 0) { // 未抢单
                    showPriceDialog();
                } else {
                    showCancelDialog();
                }
                break;
            case R.id.pick_missiondetail_callOrderPerson: // 拨打电话
                Dexter.withActivity(this)
                        .withPermission(android.Manifest.permission.CALL_PHONE)
                        .withListener(new PermissionListener() {

                            @Override
                            public void onPermissionGranted(PermissionGrantedResponse response) {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_CALL);
                                // shopTel comes from the detail response, which also makes this
                                // button visible only for merchant orders.
                                intent.setData(Uri.parse("tel:" + shopTel));
                                startActivity(intent);
                            }

                            @Override
                            public void onPermissionDenied(PermissionDeniedResponse response) {
                                ToastUtils.showShort("无拨打电话权限");
                            }

                            @Override
                            public void onPermissionRationaleShouldBeShown(PermissionRequest request, PermissionToken token) {
                                // Continuing without showing a rationale lets the system
                                // permission prompt appear right away.
                                token.continuePermissionRequest();
                            }
                        }).check();
                break;
            default:
                break;
        }
    }

    /**
     * Configures the title bar with a back icon, the title text and the title and background
     * colors.
     */
    @Override
    public void initContent() {
        setLeftIconVisible(true);
        setTitle("任务详情");
        setTitleColor(getResources().getColor(R.color.color333333));
        setTitleBarBackground(R.color.colorfafafa);
    }

    /**
     * Loads details only when a mission id arrived; without a network it shows the net error
     * dialog and returns, so the views keep their layout defaults and initial styling.
     */
    @Override
    protected void onPostStart() {
        if (missionId != 0) {
            if (!NetworkUtils.isNetworkAvailable(this)) { // 无网络
                UiHelper.showNetErrorDialog(PickMissionDetailActivity.this);
                return;
            }
            requestMissionDetail();
        }
    }

    /**
     * 请求获取任务详情
     */
    private void requestMissionDetail() {
        // Posts orderId, userId and token with caching disabled and tags the request with this
        // activity. The body is parsed into BaseResponseData<MissionDetailInfo>: a null parse
        // result is ignored, a failure flag opens the force-logout dialog with the server message,
        // and a success fills the views from detailInfo.getOrder().
        int userId = UserSession.getUserId();
        String token = UserSession.getToken();
        OkGo.<String>post(ServerUrls.ORDER_DETAIL_URL).tag(this).cacheMode(CacheMode.NO_CACHE)
                .params("orderId", missionId)
                .params("userId", userId)
                .params("token", token)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // The anonymous TypeToken subclass keeps the generic argument, so the
                        // parser can build a MissionDetailInfo for the model.
                        Type type = new TypeToken<BaseResponseData<MissionDetailInfo>>() {
                        }.getType();
                        LogUtils2.log(response.body());
                        BaseResponseData<MissionDetailInfo> data = JsonUtils.parseResponse(response.body(), type);
                        if (data != null) {
                            if (data.isSuccess()) {
                                MissionDetailInfo detailInfo = data.getModel();
                                if (detailInfo != null) {
                                    mission = detailInfo.getOrder();
                                    // A response whose order is null leaves every view as it was,
                                    // and shopTel stays unset.
                                    if (mission != null) {
                                        String shopName = detailInfo.getShopName();
                                        shopTel = detailInfo.getShopTel();
                                        status = mission.getStatus();
                                        source = mission.getSource();
                                        String appointTime = mission.getOrderTime();
                                        String customer = mission.getLinkman();
                                        String address = mission.getAddress();
                                        String otherRequest = mission.getDemand();
                                        // ** 人抢单
                                        countText.setText(count + "人抢单");
                                        // 下单人
                                        orderPersonText.setText(source == 0 ? customer : shopName);
                                        // 拨打电话
                                        callOrderPersonText.setVisibility(source == 0
                                                ? View.GONE : View.VISIBLE);
                                        // 客户
                                        customerText.setText(customer);
                                        // 地址
                                        addressText.setText(address);
                                        // Same check as in initViews, now with the amount
                                        // appended; a grabPrice of 50 gives "已抢单 报价金额￥50".
                                        if (grabState != 0) {
                                            // 已抢单
                                            actionTipText.setTextColor(getResources().getColor(R.color.colorAccent));
                                            actionTipText.setText("已抢单 报价金额￥" + detailInfo.getGrabPrice());
                                        }
                                        // 客户地址字体颜色
                                        addressText.setTextColor(getResources().getColor(R.color.color333333));
                                        // Cuts everything from the last colon, so "10:15:00"
                                        // becomes "10:15"; an empty or null time leaves the label
                                        // as laid out.
                                        if (!TextUtils.isEmpty(appointTime)) {
                                            // 指定时间
                                            appointTimeText.setText(
                                                    appointTime.substring(0, appointTime.lastIndexOf(":")));
                                        }
                                        // 其他需求
                                        otherRequestText.setText(otherRequest);
                                        // 任务单号
                                        missionCodeText.setText(mission.getOrderNo());
                                        // Picture URLs arrive as one comma-separated string, so
                                        // "a.jpg,b.jpg" becomes two grid items; the adapter is
                                        // attached only here, so orders without pictures leave the
                                        // grid without an adapter.
                                        String picList = mission.getDemandPic();
                                        if (!TextUtils.isEmpty(picList)) {
                                            List<String> imgs = Arrays.asList(picList.split(","));
                                            photoAdapter.setItems(imgs);
                                            photosRecycler.setAdapter(photoAdapter);
                                        }
                                    }
                                }
                            } else {
                                // Every non-success response, whatever its cause, is passed to the
                                // force-logout dialog.
                                UiHelper.showForceLogoutDialog(data.getMessage(), PickMissionDetailActivity.this);
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        ToastUtils.showLong("请检查您的网络");
                        // Removing the listener after a failed load stops bids and cancellations
                        // for an order whose details never arrived; the call button keeps its
                        // listener.
                        actionButton.setOnClickListener(null);
                    }
                });
    }

    /**
     * 取消抢单对话框
     */
    public void showCancelDialog() {
        // Builds a new dialog from the shared builder on each tap; confirm dismisses first and
        // then calls cancelPick, which does its own network check.
        cancelDialog = dialogBuilder.setContentHolder(new ViewHolder(R.layout.dialog_pick_mission_cancel))
                .setOnClickListener(new com.orhanobut.dialogplus.OnClickListener() {
                    @Override
                    public void onClick(DialogPlus dialog, View view) {
                        switch (view.getId()) {
                            case R.id.tv_cancel_pick: // 取消
                                dialog.dismiss();
                                break;
                            case R.id.tv_confirm_pick: // 确定
                                dialog.dismiss();
                                cancelPick();
                                break;
                            default:
                                break;
                        }
                    }
                })
                .create();
        cancelDialog.show();
    }

    /**
     * 报价对话框
     */
    private void showPriceDialog() {
        // Reuses the single priceDialogView, so an amount typed earlier is still shown when the
        // dialog reopens.
        priceDialog = dialogBuilder.setContentHolder(new ViewHolder(priceDialogView))
                .setOnClickListener(new com.orhanobut.dialogplus.OnClickListener() {
                    @Override
                    public void onClick(DialogPlus dialog, View view) {
                        switch (view.getId()) {
                            case R.id.tv_cancel_pick: // 取消
                                dialog.dismiss();
                                break;
                            case R.id.tv_confirmPrice_pick: // 确定
                                // Empty and non-positive amounts leave the switch with a toast
                                // before dialog.dismiss() runs, so the dialog stays open for correction.
                                String priceText = priceEditText.getText().toString().trim();
                                if (TextUtils.isEmpty(priceText)) { // 价格为空
                                    ToastUtils.showShort("金额不能为空");
                                    break;
                                }
                                // "0.00" parses to 0.0, fails the check below and keeps the dialog
                                // open; "12.5" passes, and the trimmed text, not the double, is
                                // sent as price.
                                double price = Double.valueOf(priceText);
                                if (price <= 0) { // 金额不能为0
                                    ToastUtils.showShort("金额不能为0");
                                    break;
                                }
                                dialog.dismiss();
                                grabMission(priceText);
                                break;
                            default:
                                break;
                        }
                    }
                })
                .create();
        priceDialog.show();
    }

    /**
     * 取消抢单
     */
    private void cancelPick() {
        // The network check runs before the button is disabled, so an offline tap leaves it
        // clickable.
        if (!NetworkUtils.isNetworkAvailable(this)) { // 无网络
            UiHelper.showNetErrorDialog(this);
            return;
        }
        int userId = UserSession.getUserId();
        String token = UserSession.getToken();
        // Disabled for the length of the request to block repeat submissions; both callbacks
        // re-enable it, even when parsing yields null.
        actionButton.setClickable(false);
        OkGo.<String>post(ServerUrls.GRAB_CANCEL_URL).tag(this)
                .params("userId", userId)
                .params("orderId", missionId)
                .params("token", token).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // onSuccess hands off to onCacheSuccess so one handler parses the body; the raw
                // BaseResponseData type is enough because only the success flag and message are
                // read.
                onCacheSuccess(response);
            }

            @Override
            public void onCacheSuccess(Response<String> response) {
                super.onCacheSuccess(response);
                Type type = new TypeToken<BaseResponseData>() {
                }.getType();
                BaseResponseData data = JsonUtils.parseResponse(response.body(), type);
                actionButton.setClickable(true);
                if (data != null) {
                    if (data.isSuccess()) {
                        ToastUtils.showShort("取消抢单成功！");
                        // Success closes the screen; a failure both toasts the message and opens
                        // the force-logout dialog.
                        finish();
                    } else {
                        ToastUtils.showShort(data.getMessage());
                        UiHelper.showForceLogoutDialog(data.getMessage(), PickMissionDetailActivity.this);
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                actionButton.setClickable(true);
                ToastUtils.showLong("请检查您的网络");
            }
        });
    }

    /**
     * 抢单
     *
     * @param price 金额
     */
    private void grabMission(final String price) {
        // Like cancelPick, this checks the network first and returns early with the error dialog,
        // leaving the button clickable.
        if (!NetworkUtils.isNetworkAvailable(this)) { // 无网络
            UiHelper.showNetErrorDialog(this);
            return;
        }
        int userId = UserSession.getUserId();
        String token = UserSession.getToken();
        // The validated price string from the dialog is posted unchanged, next to the user id,
        // order id and token.
        PostRequest<String> grabRequest = OkGo.<String>post(ServerUrls.GRAB_ORDER_URL)
                .tag(this)
                .params("userId", userId)
                .params("orderId", missionId)
                .params("token", token)
                .params("price", price);
        // Disabled after the request is built and before execute; each callback below turns it
        // back on before acting on the result.
        actionButton.setClickable(false);
        grabRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // Routed through onCacheSuccess so both success paths share one parse-and-react
                // block.
                onCacheSuccess(response);
            }

            @Override
            public void onCacheSuccess(Response<String> response) {
                super.onCacheSuccess(response);
                Type type = new TypeToken<BaseResponseData>() {
                }.getType();
                BaseResponseData data = JsonUtils.parseResponse(response.body(), type);
                actionButton.setClickable(true);
                if (data != null) {
                    if (data.isSuccess()) {
                        ToastUtils.showShort("抢单成功！");
                        // Only when count is -1 is a new ValueWrapper posted to
                        // EventBus before the screen closes.
                        if (count == -1) {
                            org.greenrobot.eventbus.EventBus.getDefault().post(new ValueWrapper());
                        }
                        // Closes the screen after a successful grab in every case; the event above
                        // is posted first only when count is -1.
                        finish();
                    } else {
                        ToastUtils.showShort(data.getMessage());
                        // Failure shows the server message twice, as a toast and in the
                        // force-logout dialog, and the screen stays open.
                        UiHelper.showForceLogoutDialog(data.getMessage(), PickMissionDetailActivity.this);
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                actionButton.setClickable(true);
                ToastUtils.showLong("请检查您的网络");
            }
        });
    }
}
