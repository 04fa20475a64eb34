/*
 * Shows the refund records of one order in a pull-to-refresh list. The order id comes from the
 * "mission" intent extra, and `initView` prepares the views before `onPostStart` fires the first
 * request. Each pull to refresh repeats the same request. The response handler fills the order
 * number and list, and it ends the refresh spinner and loading view on both success and error. It
 * also shows a forced-logout dialog when the server reports failure.
 */
package com.jalsatro.masterclient.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.jalsatro.masterclient.R;
import com.jalsatro.masterclient.adapter.refund.RefundDetailAdapter;
import com.jalsatro.masterclient.base.BaseActivity;
import com.jalsatro.masterclient.decoration.BottomSpaceDecoration;
import com.jalsatro.masterclient.global.ServerUrls;
import com.jalsatro.masterclient.global.UserSession;
import com.jalsatro.masterclient.model.BaseResponseData;
import com.jalsatro.masterclient.model.RefoundItemInfo;
import com.jalsatro.masterclient.model.RefundInfo;
import com.jalsatro.masterclient.utils.DensityUtils;
import com.jalsatro.masterclient.utils.JsonUtils;
import com.jalsatro.masterclient.utils.UiHelper;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Also serves as the listener for its own refresh layout, so a pull gesture lands in `onRefresh`.
 */
public class RefoundDetailActivity extends BaseActivity implements OnRefreshListener {
   private TextView orderText;
   private RecyclerView recyclerView;
   private SmartRefreshLayout refreshLayout;
   private RefundDetailAdapter adapter;
   private LinearLayoutManager layoutManager;
   private List<RefoundItemInfo> items;
   private View loadingView;
   /**
    * Sent as `orderId`; it is 0 when the launching intent carried no "mission" extra.
    */
   int missionId;

   @Override
   protected void onCreate(@Nullable Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_refund_detail);
      missionId = getIntent().getIntExtra("mission", 0);

      initView();
   }


   public void initView() {
      orderText = (TextView) findViewById(R.id.activity_refund_order);
      recyclerView = (RecyclerView) findViewById(R.id.activity_refund_recycler);
      refreshLayout = (SmartRefreshLayout) findViewById(R.id.activity_refund_refresh);
      loadingView = findViewById(R.id.loding);
      // Only pull-down refresh is wired; load-more is switched off because the whole list arrives
      // in one response.
      refreshLayout.setOnRefreshListener(this);
      refreshLayout.setEnableLoadmore(false);

      layoutManager = new LinearLayoutManager(this);
      recyclerView.setLayoutManager(layoutManager);
      // Adds a 10 dp bottom gap under each list item, converted to pixels for the screen density.
      recyclerView.addItemDecoration(new BottomSpaceDecoration(DensityUtils.dp2px(this, 10.0F)));

   }

   @Override
   public void initContent() {
      setLeftIconVisible(true);
      setTitleText("退款详情");
      setTitleTextColor(getResources().getColor(R.color.color333333));
      setTitleBarBackground(R.color.colorfafafa);
   }

   @Override
   protected void onPostStart() {
      loadRefundDetail();
   }

   private void loadRefundDetail() {
      int id = UserSession.getUserId();
      String token = UserSession.getToken();
      // The request is tagged with this activity, so OkGo can find or cancel it by that tag.
      OkGo.<String>post(ServerUrls.REFUND_LIST_URL).tag(this)
            .params("userId", id)
            .params("orderId", missionId)
            .params("token", token)
            .execute(new StringCallback() {
               // The handling lives here, and `onSuccess` forwards to it, so a cached body and a
               // network body take the same path.
               @Override
               public void onCacheSuccess(Response<String> response) {
                  loadingView.setVisibility(View.GONE);
                  refreshLayout.finishRefresh();
                  Type type = new TypeToken<BaseResponseData<RefundInfo>>() {
                  }.getType();
                  // If parsing fails and returns null, nothing is shown beyond hiding the loading
                  // view and stopping the refresh.
                  BaseResponseData<RefundInfo> data = JsonUtils.parseResponse(response.body(), type);
                  if (data != null) {
                     if (data.isSuccess()) {
                        RefundInfo model = data.getModel();
                        if (model == null)
                           return;

                        // Each answer, a refresh's too, shows its own order and refund.
                        orderText.setText("订单号：" + model.getOrderNo());
                        // A new adapter is built from the model on every response, so a refresh
                        // replaces the old list completely.
                        adapter = new RefundDetailAdapter(model, RefoundDetailActivity.this);
                        recyclerView.setAdapter(adapter);

                           // A null list leaves the new adapter with no items set.
                           items = model.getList();
                           if (items != null)
                              adapter.setItems(items);

                     } else {
                        // Any non-success answer is treated as a session problem and shows the
                        // server message in a forced-logout dialog.
                        UiHelper.showForceLogoutDialog(data.getMessage(), RefoundDetailActivity.this);
                     }
                  }


                  super.onCacheSuccess(response);
               }

               @Override
               public void onSuccess(Response<String> response) {
                  onCacheSuccess(response);
               }

               @Override
               public void onError(Response<String> response) {
                  // Ends the spinner and hides the loading view, as on success, so a failed
                  // refresh doesn't keep spinning.
                  super.onError(response);
                  refreshLayout.finishRefresh();
                  loadingView.setVisibility(View.GONE);
                  ToastUtils.showLong("请检查您的网络");
               }
            });
   }

   @Override
   public void onRefresh(RefreshLayout refreshLayout) {
      // Re-runs the same request; the refresh indicator is stopped in the callbacks.
      loadRefundDetail();
   }
}
