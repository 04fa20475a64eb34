/*
 * Shows the user's income and expense records as a paged list with pull-to-refresh and load-more.
 * Both gestures and onPostStart set pageNum and call loadDetails, which posts that page number.
 * The reply replaces the list for page 1 or appends to it otherwise, and decides whether more
 * pages may be loaded. On a transport error or no network, loadFailed stops the matching indicator
 * and undoes a load-more's page step.
 */
package com.jalsatro.masterclient.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.blankj.utilcode.util.ToastUtils;
import com.jalsatro.masterclient.R;
import com.jalsatro.masterclient.balance.adapter.BalanceAdapter;
import com.jalsatro.masterclient.base.BaseActivity;
import com.jalsatro.masterclient.decoration.BottomSpaceDecoration;
import com.jalsatro.masterclient.global.ServerUrls;
import com.jalsatro.masterclient.global.UserSession;
import com.jalsatro.masterclient.model.BalanceInfo;
import com.jalsatro.masterclient.model.BalanceListInfo;
import com.jalsatro.masterclient.model.BaseResponseData;
import com.jalsatro.masterclient.utils.DensityUtils;
import com.jalsatro.masterclient.utils.JsonUtils;
import com.jalsatro.masterclient.utils.NetworkUtils;
import com.jalsatro.masterclient.utils.UiHelper;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 收支明细
 */

public class BalanceDetailActivity extends BaseActivity implements OnLoadmoreListener, OnRefreshListener {

    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private BalanceAdapter adapter;
    private View loadingView;
    private LinearLayoutManager layoutManager;

    /**
     * 1-based page index; page 1 means the list is replaced rather than appended. It is set to 1
     * on refresh, incremented for the next page, then overwritten by the page number the server
     * returns, or taken back when that page fails to load.
     */
    private int pageNum = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balancedetail);
        initViews();
        initRefresh();
    }

    @Override
    protected void onPostStart() {
        pageNum = 1;
        loadDetails();
    }

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_balancedetail_details);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.smart_balancedetail_refresh);
        loadingView = findViewById(R.id.loding);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // Each row gets 1 dp of space below it, converted to pixels for this screen's density.
        recyclerView.addItemDecoration(new BottomSpaceDecoration(DensityUtils.dp2px(this, 1.0F)));
    }

    private void initRefresh(){
        refreshLayout.setOnLoadmoreListener(this);
        refreshLayout.setOnRefreshListener(this);
    }

    private void loadDetails() {
        // With no network nothing is sent.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            UiHelper.showNetErrorDialog(this);
            loadFailed();
            return;
        }
        int userId = UserSession.getUserId();
        String token = UserSession.getToken();
        PostRequest request = OkGo.post(ServerUrls.WITHDRAW_LIST_URL)
                .tag(this)
                .params("userId", userId)
                .params("token", token)
                .params("pageNum", pageNum);
        request.execute(new StringCallback() {

            @Override
            public void onSuccess(Response<String> response) {
                // Network and cached replies share one handler, so both update the list the same
                // way.
                onCacheSuccess(response);
            }

            @Override
            public void onCacheSuccess(Response<String> response) {
                super.onCacheSuccess(response);
                // The loading view is hidden on the first reply and stays hidden on later ones.
                loadingView.setVisibility(View.GONE);
                // Chosen from the page that was requested, before the reply can overwrite pageNum,
                // so the indicator that was started is the one stopped.
                if (pageNum == 1) {
                    refreshLayout.finishRefresh();
                }else{
                    refreshLayout.finishLoadmore();
                }
                Type type = new TypeToken<BaseResponseData<BalanceListInfo>>() {
                }.getType();
                BaseResponseData<BalanceListInfo> responseData = JsonUtils.parseResponse(response.body(), type);
                if (responseData != null) {
                    boolean success = responseData.isSuccess();
                    if (success) {
                        BalanceListInfo model = responseData.getModel();
                        if (model != null) {
                            // Taking the server's page number keeps later load-mores counting from
                            // it; for example, after page 2 arrives, the next load-more asks for
                            // 3.
                            pageNum = model.getPageNum();
                            // Load-more is turned off once the server reports no next page, so
                            // onLoadmore is not triggered past the last one.
                            refreshLayout.setEnableLoadmore(model.isHasNextPage());
                            List<BalanceInfo> list = model.getList();
                            // The adapter is created on the first successful reply, whatever page
                            // it holds; after that page 1 replaces the items and later pages
                            // append.
                            if (adapter == null) {
                                adapter = new BalanceAdapter(BalanceDetailActivity.this);
                                recyclerView.setAdapter(adapter);
                                adapter.setItems(list);
                            } else {
                                if (pageNum == 1) {
                                    adapter.setItems(list);
                                } else {
                                    adapter.addItems(list);
                                }
                            }
                        }
                    } else {
                        // A failed reply leaves the list unchanged and hands its message to the
                        // forced-logout dialog helper.
                        UiHelper.showForceLogoutDialog(responseData.getMessage(),BalanceDetailActivity.this);
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                ToastUtils.showLong("请检查您的网络");
                // Trace: with page 2 shown, a load-more raises pageNum to 3; if that request
                // errors, loadFailed lowers it back to 2.
                loadFailed();
            }
        });
    }

    /** Stops the indicator of the load that failed; a load-more's page is asked for again next time. */
    private void loadFailed() {
        if (pageNum == 1) {
            refreshLayout.finishRefresh();
        } else {
            refreshLayout.finishLoadmore();
            pageNum--;
        }
    }

    @Override
    public void initContent() {
        setTitleBarBackground(R.color.colorfafafa);
        setLeftIconVisible(true);
        setTitle("收支明细");
        setTitleColor(getResources().getColor(R.color.color333333));
    }

    @Override
    protected void initStatusBar() {
        // Colours the status bar like the title bar background set in initContent.
        com.jaeger.library.StatusBarUtil.setColor(this, getResources().getColor(R.color.colorfafafa));
    }

    @Override
    public void onLoadmore(RefreshLayout refreshLayout) {
        // Advances before loading; loadDetails sends this new value, and loadFailed undoes it if
        // the request errors.
        pageNum ++ ;
        loadDetails();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        pageNum = 1;
        loadDetails();
    }
}
