/*
 * Screen where the order taker sees a refund request for one order and can agree to it, refuse it,
 * or open its detail history. The intent supplies the order id and a starting refund status, and
 * `initView` uses that status to choose between the decision layout and the view-only layout.
 * `loadRefundInfo` then fetches the current record and chooses the layout again from the server's
 * status. The agree and refuse buttons open dialogs that share one builder, and confirming posts a
 * decision with status 2 or 3. After a successful decision the screen switches to the view-only
 * layout.
 */
package com.jalsatro.masterclient.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.jalsatro.masterclient.R;
import com.jalsatro.masterclient.adapter.missiondetail.MissionPicAdapter;
import com.jalsatro.masterclient.base.BaseActivity;
import com.jalsatro.masterclient.global.ServerUrls;
import com.jalsatro.masterclient.global.UserSession;
import com.jalsatro.masterclient.model.BaseResponseData;
import com.jalsatro.masterclient.model.RefoundItemInfo;
import com.jalsatro.masterclient.model.RefundInfo;
import com.jalsatro.masterclient.ui.widget.NoScrollRecyclerView;
import com.jalsatro.masterclient.utils.DensityUtils;
import com.jalsatro.masterclient.utils.JsonUtils;
import com.jalsatro.masterclient.utils.LogUtils2;
import com.jalsatro.masterclient.utils.NetworkUtils;
import com.jalsatro.masterclient.utils.UiHelper;
import com.google.gson.reflect.TypeToken;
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
import java.util.Date;
import java.util.List;

public class RefundActivity extends BaseActivity implements View.OnClickListener {

   int missionId;
   /**
    * The value 1 means the request is awaiting this user's decision; any other value shows the
    * view-only layout. It starts from the intent extra and is replaced by the server's `isRefund`
    * value once the info loads.
    */
   int refundStatus;
   TextView msgText, orderText, reasonText, otherReasonText, amountText;
   TextView bottomTipText;
   View phoneView;
   TextView phoneText;
   View refundBtnView;
   TextView agreeBtn, refuseBtn, detailBtn;
   private NoScrollRecyclerView photoRecycler;
   private MissionPicAdapter photoAdapter;
   private View refuseView, agreeView;
   /**
    * Shared by both dialogs; each show call sets its content holder and click listener on this
    * same builder before creating a new DialogPlus.
    */
   private DialogPlusBuilder dialogBuilder;
   private DialogPlus refuseDialog, agreeDialog;
   private EditText reasonEdit;

   @Override
   protected void onCreate(@Nullable Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_refund);

      missionId = getIntent().getIntExtra("mission", 0);
      // Both extras default to 0, which gives the view-only layout and, through `onPostStart`, no
      // network request.
      refundStatus = getIntent().getIntExtra("refund", 0);

      initView();
   }


   private void initView() {
      msgText = (TextView) findViewById(R.id.refund_msg);
      orderText = (TextView) findViewById(R.id.refund_order);
      reasonText = (TextView) findViewById(R.id.refund_reason_text);
      otherReasonText = (TextView) findViewById(R.id.refund_other_reason_text);
      amountText = (TextView) findViewById(R.id.refund_amount);

      bottomTipText = (TextView) findViewById(R.id.refund_bottom_tip);
      phoneView = findViewById(R.id.refund_phone_view);

      phoneText = (TextView) findViewById(R.id.refund_phone);
      refundBtnView = findViewById(R.id.refund_refund_btn_view);
      agreeBtn = (TextView) findViewById(R.id.refund_agree_btn);
      refuseBtn = (TextView) findViewById(R.id.refund_refuse_btn);
      detailBtn = (TextView) findViewById(R.id.refund_detail_btn);
      photoRecycler = (NoScrollRecyclerView) findViewById(R.id.refund_photos);
      photoRecycler.setLayoutManager(new GridLayoutManager(this, 3));
      photoAdapter = new MissionPicAdapter(this);

      agreeBtn.setOnClickListener(this);
      refuseBtn.setOnClickListener(this);
      detailBtn.setOnClickListener(this);


      // This first layout guess uses the intent's status so the screen looks right before the
      // server answers.
      if (refundStatus != 1) {
         //查询详情
         msgText.setVisibility(View.GONE);
         phoneView.setVisibility(View.GONE);
         refundBtnView.setVisibility(View.GONE);
         detailBtn.setVisibility(View.VISIBLE);

         bottomTipText.setText("点击\"查看退款详情\"可了解退款进度");
      } else {
         msgText.setVisibility(View.VISIBLE);
         phoneView.setVisibility(View.VISIBLE);
         refundBtnView.setVisibility(View.VISIBLE);
         detailBtn.setVisibility(View.GONE);

         bottomTipText.setText("请点击底部选择是否同意派单方的退款申请");

      }


      // The refuse dialog reuses the price-change dialog layout with a new hint and labels. It is
      // inflated once, so text typed into `reasonEdit` stays there between openings.
      refuseView = View.inflate(this, R.layout.dialog_mission_changeprice, null);
      reasonEdit = (EditText) refuseView.findViewById(R.id.et_editPrice);
      reasonEdit.setHint("输入拒绝退款的理由（选填）");
      TextView refuseConfirm = (TextView) refuseView.findViewById(R.id.tv_confirmPrice);
      refuseConfirm.setText("确定");
      TextView refuseTitle = (TextView) refuseView.findViewById(R.id.et_title);
      refuseTitle.setText("拒绝退款");

      //同意按钮样式
      agreeView = View.inflate(this, R.layout.dialog_mission_cancelmission, null);

      TextView agreeTitle = (TextView) agreeView.findViewById(R.id.et_title);
      agreeTitle.setText("同意退款");
      TextView agreeText = (TextView) agreeView.findViewById(R.id.et_editPrice);
      agreeText.setText("点击确定后，同意退款申请");


      // The dialog can't be cancelled by tapping outside it; it closes only through its own
      // buttons.
      dialogBuilder = DialogPlus.newDialog(this).setCancelable(false)
            .setContentBackgroundResource(R.drawable.shape_dialog_mission_changeprice)
            .setGravity(Gravity.CENTER)
            .setContentWidth(DensityUtils.dp2px(this, 270.0F));


   }

   @Override
   public void initContent() {
      setLeftIconVisible(true);
      setTitleText("退款/售后");
      setTitleTextColor(getResources().getColor(R.color.color333333));
      setTitleBarBackground(R.color.colorfafafa);
   }

   @Override
   protected void onPostStart() {
      // The `else` belongs to the network check. With missionId 0 nothing is requested, and with
      // no network the error dialog replaces the request.
      if (missionId != 0)
         //检查网络
         if (!NetworkUtils.isNetworkAvailable(this))
            UiHelper.showNetErrorDialog(this);
         else
            loadRefundInfo();
   }

   private void loadRefundInfo() {
      int id = UserSession.getUserId();
      String token = UserSession.getToken();
      // NO_CACHE forces a fresh answer, because the buttons shown depend on the current refund
      // status.
      OkGo.<String>post(ServerUrls.REFUND_DETAIL_URL).tag(this)
            .cacheMode(CacheMode.NO_CACHE)
            .params("orderId", missionId)
            .params("userId", id)
            .params("token", token)
            .execute(new StringCallback() {
               @Override
               public void onSuccess(Response<String> response) {
                  Type type = new TypeToken<BaseResponseData<RefundInfo>>() {
                  }.getType();
                  LogUtils2.log(response.body());
                  BaseResponseData<RefundInfo> data = JsonUtils.parseResponse(response.body(), type);
                  if (data != null) {
                     if (data.isSuccess()) {

                        RefundInfo model = data.getModel();
                        if (model == null)
                           return;

                        String order = "订单号：" + model.getOrderNo();
                        String amount = model.getPrice();
                        String phone = model.getTel();

                        //更新按钮状态
                        refundStatus = model.getIsRefund();
                        RefoundItemInfo item = model.getRecord();

                        String msg = "";
                        String reason = "";
                        String otherReason = "";
                        // The deadline shown is the record's creation time plus three days. The
                        // time is parsed with a fractional-second pattern and shown without it, so
                        // a record created at 10:00:00.0 displays 10:00:00 on the third day after.
                        if (item != null) {
                           try {
                              // `msg` is set to the raw creation time before parsing, so if
                              // parsing throws, that raw string is shown instead.
                              msg = item.getCreateTime();
                              //加上三天自动同意退款
                              SimpleDateFormat parseFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
                              SimpleDateFormat displayFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                              Date date = parseFormat.parse(msg);
                              // 259200000 ms is 3 × 24 × 60 × 60 × 1000.
                              long autoAgreeTime = date.getTime() +259200000L;   //3天
                              date.setTime(autoAgreeTime);
                              msg = displayFormat.format(date);
                           } catch (Exception e) {
                              e.printStackTrace();
                           }

                           reason = item.getReason();
                           otherReason = item.getRemark();
                        }

                        // This uses the server's status, not the intent's, so this layout choice
                        // overrides the one made in `initView`.
                        if (refundStatus == 1) {
                           //同意拒绝
                           msgText.setText(msg + "  后自动同意退款");
                           phoneText.setText(phone);

                           msgText.setVisibility(View.VISIBLE);
                           phoneView.setVisibility(View.VISIBLE);
                           refundBtnView.setVisibility(View.VISIBLE);
                           detailBtn.setVisibility(View.GONE);

                           bottomTipText.setText("请点击底部选择是否同意派单方的退款申请");

                        } else {
                           msgText.setVisibility(View.GONE);
                           phoneView.setVisibility(View.GONE);
                           refundBtnView.setVisibility(View.GONE);
                           detailBtn.setVisibility(View.VISIBLE);

                           bottomTipText.setText("点击\"查看退款详情\"可了解退款进度");
                        }

                        orderText.setText(order);
                        reasonText.setText(reason);
                        otherReasonText.setText(otherReason);
                        amountText.setText(amount);


                        // With no record or an empty picture field, the photo grid gets no adapter
                        // and stays empty.
                        String allPic = item != null ? item.getPic() : null;
                        if (!TextUtils.isEmpty(allPic)) {
                           // The picture field holds comma-separated entries; each becomes one
                           // cell in the three-column grid.
                           List<String> pics = Arrays.asList(allPic.split(","));
                           photoAdapter.setItems(pics);
                           photoRecycler.setAdapter(photoAdapter);
                        }

                     } else
                        UiHelper.showForceLogoutDialog(data.getMessage(), RefundActivity.this);
                  }
               }

               @Override
               public void onError(Response<String> response) {
                  super.onError(response);
                  ToastUtils.showLong("请检查您的网络");
                  // After a load failure all three buttons lose their listeners, so the screen
                  // can't open a dialog or the detail page. No code shown here restores them.
                  agreeBtn.setOnClickListener(null);
                  refuseBtn.setOnClickListener(null);
                  detailBtn.setOnClickListener(null);
               }
            });

   }


   //同意按钮dialog
   public void showAgreeDialog() {
      // Confirm dismisses the dialog before submitting, so the dialog is gone while the request
      // runs.
      agreeDialog = this.dialogBuilder.setContentHolder(new ViewHolder(agreeView)).setOnClickListener(new com.orhanobut.dialogplus.OnClickListener() {
         @Override
         public void onClick(DialogPlus dialog, View view) {


            switch (view.getId()) {

               case R.id.tv_confirm:
                  //确定同意
                  dialog.dismiss();
                  submitAgree();

                  break;
               case R.id.tv_cancel:
                  dialog.dismiss();
                  break;
            }

         }
      }).create();

      agreeDialog.show();

   }

   //拒绝按钮dialog
   private void showRefuseDialog() {
      // The reason is trimmed and may be empty, since the hint marks it optional; it is sent as
      // `remark`.
      refuseDialog = this.dialogBuilder.setContentHolder(new ViewHolder(refuseView)).setOnClickListener(new com.orhanobut.dialogplus.OnClickListener() {
         @Override
         public void onClick(DialogPlus dialog, View view) {

            switch (view.getId()) {

               case R.id.tv_cancel:
                  dialog.dismiss();
                  break;
               case R.id.tv_confirmPrice:
                  String reason = reasonEdit.getText().toString().trim();
                  dialog.dismiss();
                  submitRefuse(reason);

                  break;
            }

         }
      }).create();

      refuseDialog.show();
   }

   private void submitRefuse(String reason) {
      int id = UserSession.getUserId();
      String token = UserSession.getToken();
      // Status 3 sends a refusal. Both decision buttons are made unclickable until this request
      // answers, which blocks a second submission while it is running.
      PostRequest<String> request = OkGo.<String>post(ServerUrls.REFUND_DECISION_URL).tag(this)
            .params("userId", id)
            .params("orderId", missionId)
            .params("token", token)
            .params("status", 3)
            .params("remark", reason);

      //禁用按钮
      agreeBtn.setClickable(false);
      refuseBtn.setClickable(false);

      request.execute(new StringCallback() {
         @Override
         public void onSuccess(Response<String> response) {
            onCacheSuccess(response);
         }

         @Override
         public void onCacheSuccess(Response<String> response) {

            super.onCacheSuccess(response);
            Type type = new TypeToken<BaseResponseData>() {
            }.getType();
            BaseResponseData data = JsonUtils.parseResponse(response.body(), type);

            // Clickability is restored before the result is checked, so the buttons work again on
            // success, on failure and on a body that can't be parsed.
            agreeBtn.setClickable(true);
            refuseBtn.setClickable(true);

            if (data != null) {
               if (data.isSuccess()) {
                  //toast一下
                  ToastUtils.showShort("拒绝退款提交成功！");
                  // On success the screen switches to view-only without reloading; the
                  // `refundStatus` field keeps its old value.
                  showRefundDetailState();
               } else {
                  ToastUtils.showShort(data.getMessage());
                  UiHelper.showForceLogoutDialog(data.getMessage(), RefundActivity.this);
               }

            }
         }

         @Override
         public void onError(Response<String> response) {
            super.onError(response);
            ToastUtils.showLong("请检查您的网络");
            agreeBtn.setClickable(true);
            refuseBtn.setClickable(true);
         }
      });


   }

   private void submitAgree() {
      int id = UserSession.getUserId();
      String token = UserSession.getToken();
      // Same flow as `submitRefuse`, but sends status 2 to agree and sends no remark.
      PostRequest<String> request = OkGo.<String>post(ServerUrls.REFUND_DECISION_URL).tag(this)
            .params("userId", id)
            .params("orderId", missionId)
            .params("token", token)
            .params("status", 2);

      //禁用按钮
      agreeBtn.setClickable(false);
      refuseBtn.setClickable(false);

      request.execute(new StringCallback() {
         @Override
         public void onSuccess(Response<String> response) {
            onCacheSuccess(response);
         }

         @Override
         public void onCacheSuccess(Response<String> response) {

            super.onCacheSuccess(response);
            Type type = new TypeToken<BaseResponseData>() {
            }.getType();
            BaseResponseData data = JsonUtils.parseResponse(response.body(), type);

            agreeBtn.setClickable(true);
            refuseBtn.setClickable(true);

            if (data != null) {
               if (data.isSuccess()) {
                  //toast一下
                  ToastUtils.showShort("同意退款提交成功！");
                  showRefundDetailState();
               } else {
                  ToastUtils.showShort(data.getMessage());
                  UiHelper.showForceLogoutDialog(data.getMessage(), RefundActivity.this);
               }

            }
         }

         @Override
         public void onError(Response<String> response) {
            super.onError(response);
            ToastUtils.showLong("请检查您的网络");
            agreeBtn.setClickable(true);
            refuseBtn.setClickable(true);
         }
      });

   }

   /**
    * Matches the view-only branch of `initView` and `loadRefundInfo`; it hides the deadline, phone
    * and decision buttons and shows the detail button.
    */
   private void showRefundDetailState() {
      msgText.setVisibility(View.GONE);
      phoneView.setVisibility(View.GONE);
      refundBtnView.setVisibility(View.GONE);
      detailBtn.setVisibility(View.VISIBLE);

      bottomTipText.setText("点击\"查看退款详情\"可了解退款进度");
   }

   @Override
   public void onClick(View v) {
      // Each button is routed by its view id; the three ids match the listeners set in `initView`.
      switch (v.getId()) {
         case R.id.refund_agree_btn:
            showAgreeDialog();
            break;
         case R.id.refund_refuse_btn:
            showRefuseDialog();
            break;
         case R.id.refund_detail_btn:
            if (missionId != 0) {
               // Passes the order id under "mission", the key `RefoundDetailActivity` reads; with
               // id 0 the detail page isn't opened.
               Intent intent = new Intent(RefundActivity.this, RefoundDetailActivity.class);
               intent.putExtra("mission", missionId);
               startActivity(intent);
            }
            break;
      }
   }
}
