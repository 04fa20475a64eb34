/*
 * Loads one order by the id passed in the launching Intent and shows its customer, appointment,
 * demand photos, price and status. It also lets the user move the order forward through
 * confirmation dialogs. onCreate reads the id and builds the views; onPostStart checks the network
 * and calls loadMissionDetail. A successful load fills missionInfo, missionStatus, missionSource,
 * customerTel and shopTel, and the click handlers, handleNextMove and the dialogs all read these
 * fields. Every dialog confirm ends in updateMissionStatus, which posts the new status and, for
 * price steps, a price; a successful reply closes the screen. Orders with source 0 use the
 * stateLabels, stateActionLabels and selfStateWarnings arrays, and source 1 uses the agent arrays.
 */
package com.jalsatro.masterclient.ui.activity;

import android.Manifest;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.TimeUtils;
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
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;

/**
 * The screen is also the click listener for its five tappable text views, so onClick dispatches on
 * view id.
 */
public class MissionDetailActivity extends BaseActivity implements View.OnClickListener {
    private TextView stateText, warnText, customerText, customerNumText, customerAddressText, appointTimeText, otherRequestText, missionCodeText,
            callCustomerText, orderAmountText, cancelOrderText, nextMoveText, applyBetterPriceView, orderPersonText, callOrderPersonText;
    private NoScrollRecyclerView photosRecycler;
    private RelativeLayout orderAmountLayout;
    private LinearLayout orderPersonLayout;
    private MissionPicAdapter photoAdapter;
    /**
     * missionStatus and missionSource stay 0 until the first successful load. missionStatus
     * indexes the label and warning arrays, and both fields pick the dialog and the request
     * parameters for the next step.
     */
    private int missionId, missionStatus, missionSource;
    /**
     * customerTel and shopTel are kept from the loaded detail so the two call buttons can dial
     * them later without another request.
     */
    private String customerTel, shopTel;
    /**
     * A single builder is shared by every dialog. Each show method swaps in its own content holder
     * and click listener before create(), so the width, background, centre gravity and
     * non-cancelable setting carry over to all of them.
     */
    private DialogPlusBuilder dialogBuilder;
    /**
     * Each dialog field is overwritten with a freshly created dialog every time its show method
     * runs.
     */
    private DialogPlus acceptDialog, arriveDialog;
    private DialogPlus cancelDialog, bargainDialog, priceDialog;
    private DialogPlus startConstructionDialog, confirmCompleteDialog;
    /**
     * missionInfo is null until a load succeeds. updateAmountViews reads it directly, so that
     * method is only reached from inside the non-null branch of the load callback.
     */
    private MissionInfo missionInfo;
    /**
     * The price layout is inflated once and given to both the change-price and bargain dialogs, so
     * text typed in one is still in the field when either opens again.
     */
    private View priceDialogView;
    private EditText priceEditText;

    /**
     * The eight entries are indexed by status 0 to 7 for source 0 orders. A status outside that
     * range would fail at the array lookup in updateStatusViews.
     */
    String[] stateLabels = {"已取消", "待确认", "待上门", "已到达", "待业主付款", "待竣工",
            "待验收", "已竣工"};
    /**
     * An empty string marks a status with no next-step action; updateStatusViews hides the button
     * for exactly those statuses.
     */
    String[] stateActionLabels = {"", "接受预约", "已到达", "进行施工", "修改金额", "施工完成", "", ""};
    /**
     * Entry 1 is a suffix appended after a computed cancel deadline, and entry 6 is a prefix
     * followed by a computed auto-accept time. The other entries are shown as they stand.
     */
    String[] selfStateWarnings = {"当前订单已取消", "后自动取消该订单", "请在约定时间上门施工",
            "请与业主确认施工方案并设定金额", "等待业主支付施工款项", "业主已支付，请确保施工质量",
            "等待确认验收", "施工完成，请至我的账户中查看报酬"};

    /**
     * These are the status labels for source 1 orders, again indexed 0 to 7. Their meanings differ
     * from stateLabels at statuses 2 to 5.
     */
    String[] agentStateLabels = {"已取消", "待确认", "待商家付款", "待上门",
            "待施工", "待竣工", "待验收", "已竣工"};
    /**
     * The source 1 action text is empty for statuses 0, 2, 6 and 7. These are the statuses where
     * updateStatusViews hides the next-step button.
     */
    String[] agentActionLabels = {"", "接受预约", "", "已到达", "进行施工", "施工完成", "", ""};
    /**
     * Entry 3 is a prefix completed with the appointment time, without seconds, in the load
     * callback.
     */
    String[] agentStateWarnings = {"当前订单已取消", "后自动取消该订单", "等待商家支付施工款项",
            "约定施工日期为", "请与业主确认施工方案", "请确保施工质量", "等待确认验收",
            "施工完成，请至我的账户中查看报酬"};

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_missiondetail);
        // 0 is the default when the extra is missing, and onPostStart treats 0 as no mission to load.
        missionId = getIntent().getIntExtra("mission", 0);
        // Views must exist before bindClickListeners runs, because it attaches listeners to the
        // fields that initViews assigns.
        initViews();
        bindClickListeners();
    }

    private void initViews() {
        stateText = (TextView) findViewById(R.id.tv_missiondetail_missionState);
        warnText = (TextView) findViewById(R.id.tv_missiondetail_missionWarn);
        customerText = (TextView) findViewById(R.id.tv_missiondetail_customer);
        customerNumText = (TextView) findViewById(R.id.tv_missiondetail_customerNum);
        customerAddressText = (TextView) findViewById(R.id.tv_missiondetail_customerAddress);
        appointTimeText = (TextView) findViewById(R.id.tv_missiondetail_appointTime);
        otherRequestText = (TextView) findViewById(R.id.tv_missiondetail_otherRequest);
        photosRecycler = (NoScrollRecyclerView) findViewById(R.id.recycler_missiondetail_photos);
        missionCodeText = (TextView) findViewById(R.id.tv_missiondetail_missionCode);
        callCustomerText = (TextView) findViewById(R.id.tv_missiondetail_callCustomer);
        orderAmountLayout = (RelativeLayout) findViewById(R.id.relative_missiondetail_orderAmount);
        orderAmountText = (TextView) findViewById(R.id.tv_missiondetail_orderAmount);
        cancelOrderText = (TextView) findViewById(R.id.tv_missiondetail_cancelOrder);
        nextMoveText = (TextView) findViewById(R.id.tv_missiondetail_nextMove);
        applyBetterPriceView = (TextView) findViewById(R.id.tv_missiondetail_applyBetterPrice);
        orderPersonLayout = (LinearLayout) findViewById(R.id.linear_missiondetail_orderPerson);
        orderPersonText = (TextView) findViewById(R.id.tv_missiondetail_orderPerson);
        callOrderPersonText = (TextView) findViewById(R.id.tv_missiondetail_callOrderPerson);

        // The price dialog content is inflated here with no parent, so it can be handed to
        // DialogPlus later as a ready view.
        priceDialogView = View.inflate(MissionDetailActivity.this, R.layout.dialog_mission_changeprice, null);
        priceEditText = (EditText) priceDialogView.findViewById(R.id.et_editPrice);
        // Every edit to the price field passes through PriceInputFilter before it reaches the
        // text.
        InputFilter[] filters = {new PriceInputFilter()};
        priceEditText.setFilters(filters);

        // Photos are laid out three per row. The 5 dp gap is converted to pixels for the current
        // screen density before being passed to the decoration.
        photosRecycler.setLayoutManager(new GridLayoutManager(this, 3));
        photosRecycler.addItemDecoration(new GridSpaceDecoration(DensityUtils.dp2px(this, 5)));
        // The adapter is created here but only attached to the grid when the order actually has
        // photo URLs.
        photoAdapter = new MissionPicAdapter(this);

        // Because the builder is not cancelable, a dialog closes only through its own buttons and
        // not by back press or outside taps. 270 dp is converted to pixels for the fixed content
        // width.
        dialogBuilder = DialogPlus.newDialog(MissionDetailActivity.this)
                .setCancelable(false)
                .setContentBackgroundResource(R.drawable.shape_dialog_mission_changeprice)
                .setGravity(Gravity.CENTER)
                .setContentWidth(DensityUtils.dp2px(this, 270));
    }

    @Override
    protected void onPostStart() {
        // An id of 0 skips loading entirely. Without a network the error dialog is shown and no
        // request is queued for later.
        if (missionId != 0) {
            if (!NetworkUtils.isNetworkAvailable(MissionDetailActivity.this)) {
                UiHelper.showNetErrorDialog(MissionDetailActivity.this);
            } else {
                loadMissionDetail();
            }
        }
    }

    private void loadMissionDetail() {
        int userId = UserSession.getUserId();
        String token = UserSession.getToken();
        // Tagging the request with the activity lets it be cancelled by tag. NO_CACHE makes every
        // open fetch fresh order data.
        OkGo.<String>post(ServerUrls.ORDER_DETAIL_URL)
                .tag(this)
                .cacheMode(CacheMode.NO_CACHE)
                .params("orderId", missionId)
                .params("userId", userId)
                .params("token", token)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // The anonymous TypeToken subclass keeps the full generic type, so the
                        // parser can build BaseResponseData holding a MissionDetailInfo.
                        Type type = new TypeToken<BaseResponseData<MissionDetailInfo>>() {
                        }.getType();
                        LogUtils2.log(response.body());
                        BaseResponseData<MissionDetailInfo> responseData = JsonUtils.parseResponse(response.body(), type);
                        // If parseResponse returns null, nothing on the screen changes and no
                        // message is shown.
                        if (responseData != null) {
                            if (responseData.isSuccess()) {
                                MissionDetailInfo missionDetail = responseData.getModel();
                                if (missionDetail != null) {
                                    String shopName = missionDetail.getShopName();
                                    // The shop name and phone come from the detail wrapper, while
                                    // everything else comes from the nested order object.
                                    shopTel = missionDetail.getShopTel();
                                    orderPersonText.setText(shopName);

                                    missionInfo = missionDetail.getOrder();
                                    if (missionInfo != null) {
                                        missionStatus = missionInfo.getStatus();
                                        missionSource = missionInfo.getSource();
                                        String orderTime = missionInfo.getOrderTime();
                                        String linkman = missionInfo.getLinkman();
                                        String address = missionInfo.getAddress();
                                        String demand = missionInfo.getDemand();
                                        String createTime = missionInfo.getCreateTime();
                                        String finishTime = missionInfo.getFinishTime();
                                        customerTel = missionInfo.getTel();

                                        // Status views are set before the text fields.
                                        // updateStatusViews also writes getPrice into the amount
                                        // text, and the source switch further down overwrites that
                                        // amount.
                                        updateStatusViews(missionSource, missionStatus);

                                        customerText.setText(linkman);
                                        // Statuses 0 and 7 are the first and last entries of both
                                        // label arrays. In those statuses the address and phone
                                        // are replaced by a grey notice and the call button is
                                        // removed.
                                        if (missionStatus == 0 || missionStatus == 7) {
                                            customerAddressText.setText("订单完成或取消,系统自动隐藏该地址");
                                            customerNumText.setText("订单完成或取消,系统自动隐藏该联系方式");
                                            customerAddressText.setTextColor(getResources().getColor(R.color.color999999));
                                            customerNumText.setTextColor(getResources().getColor(R.color.color999999));
                                            callCustomerText.setVisibility(View.GONE);
                                        } else {
                                            customerAddressText.setText(address);
                                            customerNumText.setText(customerTel);
                                            callCustomerText.setVisibility(View.VISIBLE);
                                            customerAddressText.setTextColor(getResources().getColor(R.color.color333333));
                                            customerNumText.setTextColor(getResources().getColor(R.color.color333333));
                                        }
                                        if (!TextUtils.isEmpty(orderTime)) {
                                            // Everything from the last colon onward is cut off, so
                                            // a time ending in 10:30:00 is shown ending in 10:30.
                                            appointTimeText.setText(orderTime.substring(0, orderTime.lastIndexOf(":")));
                                        }
                                        otherRequestText.setText(demand);

                                        switch (missionSource) {
                                            case 0:
                                                if (missionStatus == 1) {
                                                    // TimeUtils adds the span to createTime, read in the
                                                    // given pattern, and formats the result in the same
                                                    // pattern. Two days is 172,800,000 ms, and the
                                                    // fifteen-day span below is 1,296,000,000 ms; both
                                                    // fit in an int without overflow.
                                                    String cancelDeadline = TimeUtils.getString(createTime, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"), 2 * 24 * 60 * 60 * 1000, 1);
                                                    warnText.setText(cancelDeadline + selfStateWarnings[1]);
                                                } else if (missionStatus == 6) {
                                                    String autoAcceptTime = TimeUtils.getString(finishTime, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"), 15 * 24 * 60 * 60 * 1000, 1);
                                                    warnText.setText(selfStateWarnings[6] + "," + autoAcceptTime + "自动确认验收");
                                                } else {
                                                    // Source 0 statuses other than 1 and 6 show the
                                                    // warning string as stored.
                                                    warnText.setText(selfStateWarnings[missionStatus]);
                                                }
                                                // Source 0 shows the order price, which matches what
                                                // updateAmountViews already wrote.
                                                orderAmountText.setText("￥" + missionInfo.getPrice());
                                                break;
                                            case 1:
                                                if (missionStatus == 1) {
                                                    String cancelDeadline = TimeUtils.getString(createTime, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"), 2 * 24 * 60 * 60 * 1000, 1);
                                                    // The cancel deadline is computed the same way as
                                                    // for source 0, but it is followed by the agent
                                                    // wording.
                                                    warnText.setText(cancelDeadline + agentStateWarnings[1]);
                                                } else if (missionStatus == 3) {
                                                    // For status 3 the appointment time, trimmed at its
                                                    // last colon, is appended after the agent warning
                                                    // prefix.
                                                    warnText.setText(agentStateWarnings[missionStatus] + orderTime.substring(0, orderTime.lastIndexOf(":")));
                                                } else if (missionStatus == 6) {
                                                    String autoAcceptTime = TimeUtils.getString(finishTime, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"), 15 * 24 * 60 * 60 * 1000, 1);
                                                    warnText.setText(agentStateWarnings[6] + "," + autoAcceptTime + "自动确认验收");
                                                } else {
                                                    warnText.setText(agentStateWarnings[missionStatus]);
                                                }
                                                // Source 1 shows the hope price instead. This
                                                // replaces the getPrice value that updateStatusViews
                                                // wrote a few lines earlier.
                                                orderAmountText.setText("￥" + missionInfo.getHopePrice());
                                                break;
                                        }
                                        missionCodeText.setText(missionInfo.getOrderNo());

                                        // demandPic holds comma-separated URLs. For example, three
                                        // URLs joined by commas become three cells, filling one
                                        // row of the grid.
                                        String photoUrls = missionInfo.getDemandPic();
                                        if (!TextUtils.isEmpty(photoUrls)) {
                                            String[] urlArray = photoUrls.split(",");
                                            // Arrays.asList returns a fixed-size list backed by
                                            // the split array, and the adapter receives that list.
                                            List<String> urlList = Arrays.asList(urlArray);
                                            photoAdapter.setItems(urlList);
                                            photosRecycler.setAdapter(photoAdapter);
                                        }
                                    }
                                }
                            } else {
                                // Any reply that parses but is not a success goes to the
                                // force-logout dialog with the server message.
                                UiHelper.showForceLogoutDialog(responseData.getMessage(), MissionDetailActivity.this);
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        // After a failed load, the next-step and cancel buttons lose their
                        // listeners, so they cannot act on an order that was never loaded. The
                        // call and price buttons keep theirs.
                        ToastUtils.showLong("请检查您的网络");
                        nextMoveText.setOnClickListener(null);
                        cancelOrderText.setOnClickListener(null);
                    }
                });
    }

    //按订单来源(0 或 1)和状态(各状态数组的下标)切换控件显示
    private void updateStatusViews(int missionSource, int status) {
        // For source 0, the order-person row and the apply-better-price button are always hidden.
        // The amount row appears from status 4 onward. Cancel is offered only at statuses 1, 3 and
        // 4.
        switch (missionSource) {
            case 0:
                orderPersonLayout.setVisibility(View.GONE);
                // This lookup runs before the inner switch, so an out-of-range status fails here.
                stateText.setText(stateLabels[status]);
                applyBetterPriceView.setVisibility(View.GONE);
                switch (status) {
                    case 0:
                        updateAmountViews(View.GONE, View.GONE);
                        setNextMoveButton(View.GONE, stateActionLabels[status]);
                        break;
                    case 1:
                        updateAmountViews(View.GONE, View.VISIBLE);
                        setNextMoveButton(View.VISIBLE, stateActionLabels[status]);
                        break;
                    case 2:
                        updateAmountViews(View.GONE, View.GONE);
                        setNextMoveButton(View.VISIBLE, stateActionLabels[status]);
                        break;
                    case 3:
                        updateAmountViews(View.GONE, View.VISIBLE);
                        setNextMoveButton(View.VISIBLE, stateActionLabels[status]);
                        break;
                    case 4:
                        updateAmountViews(View.VISIBLE, View.VISIBLE);
                        setNextMoveButton(View.VISIBLE, stateActionLabels[status]);
                        break;
                    case 5:
                        updateAmountViews(View.VISIBLE, View.GONE);
                        setNextMoveButton(View.VISIBLE, stateActionLabels[status]);
                        break;
                    case 6:
                    case 7:
                        updateAmountViews(View.VISIBLE, View.GONE);
                        setNextMoveButton(View.GONE, stateActionLabels[status]);
                        break;
                }
                break;
            case 1:
                // For source 1, the order-person row and the amount row are always shown.
                // Apply-better-price appears only at status 1, the only status that also shows
                // cancel.
                orderPersonLayout.setVisibility(View.VISIBLE);
                stateText.setText(agentStateLabels[status]);
                switch (status) {
                    case 0:
                    case 2:
                    case 6:
                    case 7:
                        applyBetterPriceView.setVisibility(View.GONE);
                        updateAmountViews(View.VISIBLE, View.GONE);
                        setNextMoveButton(View.GONE, agentActionLabels[status]);
                        break;
                    case 1:
                        applyBetterPriceView.setVisibility(View.VISIBLE);
                        updateAmountViews(View.VISIBLE, View.VISIBLE);
                        setNextMoveButton(View.VISIBLE, agentActionLabels[status]);
                        break;
                    case 3:
                    case 4:
                    case 5:
                        applyBetterPriceView.setVisibility(View.GONE);
                        updateAmountViews(View.VISIBLE, View.GONE);
                        setNextMoveButton(View.VISIBLE, agentActionLabels[status]);
                        break;
                }
                break;
        }
    }

    /**
     * All five tappable views report to onClick on this activity. The load error handler later
     * detaches two of them.
     */
    private void bindClickListeners() {
        nextMoveText.setOnClickListener(this);
        cancelOrderText.setOnClickListener(this);
        applyBetterPriceView.setOnClickListener(this);
        callCustomerText.setOnClickListener(this);
        callOrderPersonText.setOnClickListener(this);
    }

    /**
     * The text is set even when the button is hidden, so hidden statuses carry their empty action
     * label.
     */
    private void setNextMoveButton(int visibility, String text) {
        nextMoveText.setVisibility(visibility);
        nextMoveText.setText(text);
    }

    /**
     * This always writes the order price and reads missionInfo, so it must not run before a
     * successful load. Source 1 callers overwrite the amount text afterwards.
     */
    private void updateAmountViews(int amountVisibility, int cancelVisibility) {
        orderAmountLayout.setVisibility(amountVisibility);
        orderAmountText.setText("￥" + missionInfo.getPrice());
        cancelOrderText.setVisibility(cancelVisibility);
    }

    @Override
    public void initContent() {
        setLeftIconVisible(true);
        setTitle("任务详情");
        setTitleColor(getResources().getColor(R.color.color333333));
        setTitleBarBackground(R.color.colorfafafa);
    }

    @Override
    protected void initStatusBar() {
        // The status bar uses the same colour as the title bar background set in initContent.
        com.jaeger.library.StatusBarUtil.setColor(MissionDetailActivity.this, getResources().getColor(R.color.colorfafafa));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_missiondetail_callCustomer:
                // Calling needs CALL_PHONE at runtime. On grant, ACTION_CALL dials the stored
                // customer number directly instead of opening a dialler.
                Dexter.withActivity(MissionDetailActivity.this)
                        .withPermission(Manifest.permission.CALL_PHONE)
                        .withListener(new PermissionListener() {
                            @Override
                            public void onPermissionGranted(PermissionGrantedResponse response) {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_CALL);
                                Uri data = Uri.parse("tel:" + customerTel);
                                intent.setData(data);
                                startActivity(intent);
                            }

                            @Override
                            public void onPermissionDenied(PermissionDeniedResponse response) {
                                ToastUtils.showShort("无拨打电话权限");
                            }

                            @Override
                            public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                                // Continuing the request shows the system permission prompt again,
                                // with no custom explanation first.
                                token.continuePermissionRequest();
                            }
                        }).check();
                break;
            case R.id.tv_missiondetail_callOrderPerson:
                // This works the same as the customer call but dials shopTel from the loaded
                // detail.
                Dexter.withActivity(MissionDetailActivity.this)
                        .withPermission(Manifest.permission.CALL_PHONE)
                        .withListener(new PermissionListener() {
                            @Override
                            public void onPermissionGranted(PermissionGrantedResponse response) {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_CALL);
                                Uri data = Uri.parse("tel:" + shopTel);
                                intent.setData(data);
                                startActivity(intent);
                            }

                            @Override
                            public void onPermissionDenied(PermissionDeniedResponse response) {
                                ToastUtils.showShort("无拨打电话权限");
                            }

                            @Override
                            public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                                token.continuePermissionRequest();
                            }
                        }).check();
                break;
            case R.id.tv_missiondetail_cancelOrder:
                // Cancel confirms through a dialog, then posts status 0.
                showCancelDialog();
                break;
            case R.id.tv_missiondetail_nextMove:
                handleNextMove();
                break;
            case R.id.tv_missiondetail_applyBetterPrice:
                // Apply-better-price shares the change-price dialog. Only source 1 at status 1
                // shows this button, so the price is sent as the hope price.
                showChangePriceDialog();
                break;
        }
    }

    /**
     * Maps the current source and status to the dialog for the next step. Statuses without a case
     * do nothing, which matches the statuses where the button is hidden. Source 0 goes 1 to 2, 2
     * to 3, 3 and 4 to 4 with a price, and 5 to 6. Source 1 goes 1 to 2, 3 to 4, 4 to 5 and 5 to
     * 6.
     */
    private void handleNextMove() {
        switch (missionSource) {
            case 0:
                switch (missionStatus) {
                    case 1:
                        showAcceptDialog();
                        break;
                    case 2:
                        showConfirmArriveDialog();
                        break;
                    case 3:
                        showChangePriceDialog();
                        break;
                    case 4:
                        showBargainDialog();
                        break;
                    case 5:
                        showConfirmCompleteDialog();
                        break;
                }
                break;
            case 1:
                switch (missionStatus) {
                    case 1:
                        showAcceptDialog();
                        break;
                    case 3:
                        showConfirmArriveDialog();
                        break;
                    case 4:
                        showStartConstructionDialog();
                        break;
                    case 5:
                        showConfirmCompleteDialog();
                        break;
                }
                break;
        }
    }

    /**
     * Confirming completion posts status 6 for either source.
     */
    private void showConfirmCompleteDialog() {
        confirmCompleteDialog = dialogBuilder.setContentHolder(new ViewHolder(R.layout.dialog_mission_confirmcomplete))
                .setOnClickListener(new com.orhanobut.dialogplus.OnClickListener() {
                    @Override
                    public void onClick(DialogPlus dialog, View view) {
                        switch (view.getId()) {
                            case R.id.tv_confirm:
                                dialog.dismiss();
                                updateMissionStatus(6, null, null);
                                break;
                            case R.id.tv_cancel:
                                dialog.dismiss();
                                break;
                        }
                    }
                }).create();
        confirmCompleteDialog.show();
    }

    /**
     * The price dialog checks the trimmed input for empty and for values not above zero before
     * closing. For example, source 1 with "150" calls updateMissionStatus(2, null, "150"), while
     * source 0 with the same input sends status 4 with orderPrice 150.
     */
    private void showChangePriceDialog() {
        priceDialog = dialogBuilder.setContentHolder(new ViewHolder(priceDialogView))
                .setOnClickListener(new com.orhanobut.dialogplus.OnClickListener() {
                    @Override
                    public void onClick(DialogPlus dialog, View view) {
                        switch (view.getId()) {
                            case R.id.tv_cancel:
                                dialog.dismiss();
                                break;
                            case R.id.tv_confirmPrice:
                                String priceStr = priceEditText.getText().toString().trim();
                                if (TextUtils.isEmpty(priceStr)) {
                                    ToastUtils.showShort("金额不能为空");
                                } else {
                                    if (Double.valueOf(priceStr) <= 0) {
                                        ToastUtils.showShort("金额不能为0");
                                    } else {
                                        dialog.dismiss();
                                        switch (missionSource) {
                                            case 0:
                                                updateMissionStatus(4, priceStr, null);
                                                break;
                                            case 1:
                                                updateMissionStatus(2, null, priceStr);
                                                break;
                                        }
                                    }
                                }
                                break;
                        }
                    }
                }).create();
        priceDialog.show();
    }

    /**
     * This dialog is used only for source 1 at status 4, and confirming posts status 5.
     */
    private void showStartConstructionDialog() {
        startConstructionDialog = dialogBuilder.setContentHolder(new ViewHolder(R.layout.dialog_mission_startconstruction))
                .setOnClickListener(new com.orhanobut.dialogplus.OnClickListener() {
                    @Override
                    public void onClick(DialogPlus dialog, View view) {
                        switch (view.getId()) {
                            case R.id.tv_confirm:
                                dialog.dismiss();
                                updateMissionStatus(5, null, null);
                                break;
                            case R.id.tv_cancel:
                                dialog.dismiss();
                                break;
                        }
                    }
                }).create();
        startConstructionDialog.show();
    }

    /**
     * Arrival moves source 0 from status 2 to 3 and source 1 from status 3 to 4, following the
     * different status sequences of the two sources.
     */
    private void showConfirmArriveDialog() {
        arriveDialog = dialogBuilder.setContentHolder(new ViewHolder(R.layout.dialog_mission_confirmarrive))
                .setOnClickListener(new com.orhanobut.dialogplus.OnClickListener() {
                    @Override
                    public void onClick(DialogPlus dialog, View view) {
                        switch (view.getId()) {
                            case R.id.tv_confirm:
                                dialog.dismiss();
                                switch (missionSource) {
                                    case 0:
                                        updateMissionStatus(3, null, null);
                                        break;
                                    case 1:
                                        updateMissionStatus(4, null, null);
                                        break;
                                }
                                break;
                            case R.id.tv_cancel:
                                dialog.dismiss();
                                break;
                        }
                    }
                }).create();
        arriveDialog.show();
    }

    private void showAcceptDialog() {
        // Accepting posts status 2 for both sources, although the two label arrays name that
        // status differently.
        acceptDialog = dialogBuilder.setContentHolder(new ViewHolder(R.layout.dialog_mission_acceptmission))
                .setOnClickListener(new com.orhanobut.dialogplus.OnClickListener() {
                    @Override
                    public void onClick(DialogPlus dialog, View view) {
                        switch (view.getId()) {
                            case R.id.tv_confirm:
                                dialog.dismiss();
                                updateMissionStatus(2, null, null);
                                break;
                            case R.id.tv_cancel:
                                dialog.dismiss();
                                break;
                        }
                    }
                }).create();
        acceptDialog.show();
    }

    /**
     * Bargaining uses the same price view and checks as the change-price dialog. It keeps the
     * status at 4 and sends only a new order price, since handleNextMove opens it only for source
     * 0.
     */
    private void showBargainDialog() {
        bargainDialog = dialogBuilder.setContentHolder(new ViewHolder(priceDialogView))
                .setOnClickListener(new com.orhanobut.dialogplus.OnClickListener() {
                    @Override
                    public void onClick(DialogPlus dialog, View view) {
                        switch (view.getId()) {
                            case R.id.tv_cancel:
                                dialog.dismiss();
                                break;
                            case R.id.tv_confirmPrice:
                                String priceStr = priceEditText.getText().toString().trim();
                                if (TextUtils.isEmpty(priceStr)) {
                                    ToastUtils.showShort("金额不能为空");
                                } else {
                                    if (Double.valueOf(priceStr) <= 0) {
                                        ToastUtils.showShort("金额不能为0");
                                    } else {
                                        dialog.dismiss();
                                        updateMissionStatus(4, priceStr, null);
                                    }
                                }
                                break;
                        }
                    }
                }).create();
        bargainDialog.show();
    }

    /**
     * Cancelling posts status 0, the first entry of both label arrays.
     */
    public void showCancelDialog() {
        cancelDialog = dialogBuilder.setContentHolder(new ViewHolder(R.layout.dialog_mission_cancelmission))
                .setOnClickListener(new com.orhanobut.dialogplus.OnClickListener() {
                    @Override
                    public void onClick(DialogPlus dialog, View view) {
                        switch (view.getId()) {
                            case R.id.tv_confirm:
                                dialog.dismiss();
                                updateMissionStatus(0, null, null);
                                break;
                            case R.id.tv_cancel:
                                dialog.dismiss();
                                break;
                        }
                    }
                }).create();
        cancelDialog.show();
    }

    //更新任务状态
    private void updateMissionStatus(int newStatus, String orderPrice, String hopePrice) {
        // Without a network the error dialog is shown and nothing is posted.
        if (!NetworkUtils.isNetworkAvailable(MissionDetailActivity.this)) {
            UiHelper.showNetErrorDialog(MissionDetailActivity.this);
        } else {
            int userId = UserSession.getUserId();
            String token = UserSession.getToken();
            PostRequest<String> request = OkGo.<String>post(ServerUrls.UPDATE_ORDER_URL)
                    .tag(this)
                    .params("status", newStatus)
                    .params("userId", userId)
                    .params("orderId", missionId)
                    .params("token", token);
            // Only one price argument is used per source: orderPrice for source 0 and hopePrice
            // for source 1. The other argument is ignored.
            switch (missionSource) {
                case 0:
                    request.params("orderPrice", orderPrice);
                    break;
                case 1:
                    request.params("hopePrice", hopePrice);
                    break;
            }

            request.execute(new StringCallback() {
                @Override
                public void onSuccess(Response<String> response) {
                    // The network reply is passed to onCacheSuccess so that one method holds all
                    // the parsing for this request.
                    onCacheSuccess(response);
                }

                @Override
                public void onCacheSuccess(Response<String> response) {
                    super.onCacheSuccess(response);
                    // The raw BaseResponseData type is used because only the success flag and the
                    // message are read.
                    Type type = new TypeToken<BaseResponseData>() {
                    }.getType();
                    BaseResponseData responseData = JsonUtils.parseResponse(response.body(), type);
                    if (responseData != null) {
                        // The server message is toasted in both outcomes. Success then closes this
                        // screen, and any other reply opens the force-logout dialog with the same
                        // message.
                        ToastUtils.showShort(responseData.getMessage());
                        if (responseData.isSuccess()) {
                            finish();
                        } else {
                            UiHelper.showForceLogoutDialog(responseData.getMessage(), MissionDetailActivity.this);
                        }
                    }
                }

                @Override
                public void onError(Response<String> response) {
                    super.onError(response);
                    // A failed update leaves the screen and its buttons unchanged, so the user can
                    // retry the same step.
                    ToastUtils.showLong("请检查您的网络");
                }
            });
        }
    }
}
