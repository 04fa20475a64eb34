package com.jalsatro.masterclient.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.jalsatro.masterclient.R;
import com.jalsatro.masterclient.adapter.refund.MissionAdapter;
import com.jalsatro.masterclient.base.BaseFragment;
import com.jalsatro.masterclient.decoration.BottomSpaceDecoration;
import com.jalsatro.masterclient.global.ServerUrls;
import com.jalsatro.masterclient.global.UserSession;
import com.jalsatro.masterclient.listener.OnLoadMoreListener;
import com.jalsatro.masterclient.model.BaseResponseData;
import com.jalsatro.masterclient.model.MissionInfo;
import com.jalsatro.masterclient.ui.activity.LoginActivity;
import com.jalsatro.masterclient.utils.DensityUtils;
import com.jalsatro.masterclient.utils.JsonUtils;
import com.jalsatro.masterclient.utils.UiHelper;
import com.jalsatro.masterclient.wrapper.BaseWrapper;
import com.jalsatro.masterclient.wrapper.ListWrapper;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.lang.reflect.Type;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 类描述：我的订单列表，source 0 业主订单 1 商家订单（ORDER_LIST_URL）
 */
public class OrderListFragment extends BaseFragment implements View.OnClickListener,
        OnRefreshListener, OnLoadmoreListener, OnLoadMoreListener {
    private View rootView6;
    private RecyclerView missionRecycler;
    private RelativeLayout logoutLayout;
    private TextView loginButton;
    private SmartRefreshLayout refreshLayout;
    private MissionAdapter missionAdapter;
    private int source = 0; // 0-业主预约 1-商家预约
    private int page = 1;

    public static OrderListFragment newInstance(int source) {
        OrderListFragment fragment = new OrderListFragment();
        Bundle args = new Bundle();
        args.putInt("source", source);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View createView() {
        source = getArguments().getInt("source");
        rootView6 = LayoutInflater.from(activity).inflate(R.layout.fragment_mission_list, null);
        missionRecycler = (RecyclerView) rootView6.findViewById(R.id.recycler_missionlist_missions);
        logoutLayout = (RelativeLayout) rootView6.findViewById(R.id.relative_missionlist_logout);
        loginButton = (TextView) rootView6.findViewById(R.id.tv_missionlist_login);
        refreshLayout = (SmartRefreshLayout) rootView6.findViewById(R.id.smart_missionlist_refresh);
        missionRecycler.setLayoutManager(new LinearLayoutManager(activity));
        missionRecycler.addItemDecoration(new BottomSpaceDecoration(DensityUtils.dp2px(activity, 5)));
        missionAdapter = new MissionAdapter(activity, getActivity());
        missionAdapter.setListener(this);
        loginButton.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadmoreListener(this);
        EventBus.getDefault().register(this);
        return rootView6;
    }

    @Override
    public void initData() {
        if (UserSession.isLoggedIn()) {
            logoutLayout.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
            page = 1;
            loadMissions();
        } else {
            logoutLayout.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
        }
    }

    private void loadMissions() {
        OkGo.<String>post(ServerUrls.ORDER_LIST_URL)
                .tag(this)
                .params("userId", UserSession.getUserId())
                .params("token", UserSession.getToken())
                .params("source", source)
                .params("page", page)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        onCacheSuccess(response);
                    }

                    @Override
                    public void onCacheSuccess(Response<String> response) {
                        super.onCacheSuccess(response);
                        if (page == 1)
                            refreshLayout.finishRefresh();
                        else
                            refreshLayout.finishLoadmore();
                        Type type = new TypeToken<BaseResponseData<List<MissionInfo>>>() {
                        }.getType();
                        BaseResponseData<List<MissionInfo>> missionsResponseData = JsonUtils.parseResponse(response.body(), type);
                        if (null != missionsResponseData) {
                            if (missionsResponseData.isSuccess()) {
                                List<MissionInfo> missions = missionsResponseData.getModel();
                                if (null == missions) {
                                    return;
                                }
                                // an empty page is the end of the list
                                refreshLayout.setEnableLoadmore(missions.size() > 0);
                                if (missionRecycler.getAdapter() == null) {
                                    missionRecycler.setAdapter(missionAdapter);
                                }
                                if (page == 1) {
                                    missionAdapter.setItems(missions);
                                } else {
                                    missionAdapter.addItems(missions);
                                }
                            } else {
                                ToastUtils.showShort(missionsResponseData.getMessage());
                                UiHelper.showForceLogoutDialog(missionsResponseData.getMessage(), activity);
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        if (page == 1) {
                            refreshLayout.finishRefresh();
                        } else {
                            refreshLayout.finishLoadmore();
                            page--;
                        }
                        ToastUtils.showLong("请检查您的网络");
                    }
                });
    }

    @Override
    protected void onInvisible() {
        super.onInvisible();
        firstLoad = true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_missionlist_login:
                startActivity(new Intent(activity, LoginActivity.class));
                break;
            default:
                break;
        }
    }

    // 登录/退出后刷新
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBaseEvent(BaseWrapper wrapper) {
        if (wrapper instanceof ListWrapper)
            initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    // 订单状态修改成功后（MissionAdapter）刷新
    @Override
    public void onLoadMore() {
        page = 1;
        loadMissions();
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        page = 1;
        loadMissions();
    }

    @Override
    public void onLoadmore(RefreshLayout refreshlayout) {
        page++;
        loadMissions();
    }
}
