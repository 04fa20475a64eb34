/*
 * Shows one paged list of missions from the server, either a pick list or an order list, chosen by
 * the pick and state arguments given to newInstance. createView picks the adapter, JSON type and
 * spacing. initData shows a login prompt, or resets to page 1 and calls loadMissions, which posts
 * the request and then fills or extends the adapter. Pull-to-refresh and the adapter callback
 * reload page 1, and load-more asks for the next page. The list also reloads on returning to the
 * foreground while shown, and on ListWrapper events, plus ValueWrapper events for pick lists.
 */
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
import com.jalsatro.masterclient.adapter.pick.PickMissionAdapter;
import com.jalsatro.masterclient.base.BaseFragment;
import com.jalsatro.masterclient.base.BaseListAdapter;
import com.jalsatro.masterclient.decoration.BottomSpaceDecoration;
import com.jalsatro.masterclient.global.ServerUrls;
import com.jalsatro.masterclient.global.UserSession;
import com.jalsatro.masterclient.listener.OnLoadMoreListener;
import com.jalsatro.masterclient.model.BaseResponseData;
import com.jalsatro.masterclient.model.MissionInfo;
import com.jalsatro.masterclient.model.PickMissionInfo;
import com.jalsatro.masterclient.ui.activity.LoginActivity;
import com.jalsatro.masterclient.utils.DensityUtils;
import com.jalsatro.masterclient.utils.JsonUtils;
import com.jalsatro.masterclient.utils.UiHelper;
import com.jalsatro.masterclient.wrapper.BaseWrapper;
import com.jalsatro.masterclient.wrapper.ListWrapper;
import com.jalsatro.masterclient.wrapper.ValueWrapper;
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 类描述：抢单列表（pick），state 0 待抢订单（PICK_LIST_URL） 1 已抢订单（PICKED_LIST_URL）；
 * 我的订单列表，state 即 source 0 业主订单 1 商家订单（ORDER_LIST_URL）
 */
public class MissionListFragment extends BaseFragment implements View.OnClickListener,
        OnRefreshListener, OnLoadmoreListener, OnLoadMoreListener {
    private View rootView;
    private RecyclerView missionRecycler;
    private RelativeLayout logoutLayout;
    private TextView loginButton;
    private SmartRefreshLayout refreshLayout;
    private BaseListAdapter adapter;
    private Type missionsType;
    private boolean pick; // true 抢单列表 false 我的订单列表
    private int state = 0; // 抢单：0 未抢单 1已抢单；订单：0-业主预约 1-商家预约
    /**
     * A page number that starts at 1. Page 1 replaces the list's items; any higher page appends to
     * them.
     */
    private int page = 1;
    private boolean stale; // 离开前台后尚未刷新

    /**
     * Build through this method, because createView reads pick and state from these arguments.
     */
    public static MissionListFragment newInstance(boolean pick, int state) {
        MissionListFragment fragment = new MissionListFragment();
        Bundle args = new Bundle();
        args.putBoolean("pick", pick);
        args.putInt("state", state);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View createView() {
        pick = getArguments().getBoolean("pick");
        state = getArguments().getInt("state");
        rootView = LayoutInflater.from(activity).inflate(R.layout.fragment_mission_list, null);
        missionRecycler = (RecyclerView) rootView.findViewById(R.id.recycler_missionlist_missions);
        logoutLayout = (RelativeLayout) rootView.findViewById(R.id.relative_missionlist_logout);
        loginButton = (TextView) rootView.findViewById(R.id.tv_missionlist_login);
        refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.smart_missionlist_refresh);
        missionRecycler.setLayoutManager(new LinearLayoutManager(activity));
        // Item spacing is 10dp for pick lists and 5dp for order lists.
        missionRecycler.addItemDecoration(new BottomSpaceDecoration(DensityUtils.dp2px(activity, pick ? 10 : 5)));
        if (pick) {
            // The TypeToken keeps the element type, so the JSON is parsed into PickMissionInfo or
            // MissionInfo items to match the adapter chosen here.
            adapter = new PickMissionAdapter(activity, getActivity(), state);
            missionsType = new TypeToken<BaseResponseData<List<PickMissionInfo>>>() {
            }.getType();
        } else {
            MissionAdapter missionAdapter = new MissionAdapter(activity, getActivity());
            // The adapter calls back into onLoadMore through this listener.
            missionAdapter.setListener(this);
            adapter = missionAdapter;
            missionsType = new TypeToken<BaseResponseData<List<MissionInfo>>>() {
            }.getType();
        }
        loginButton.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadmoreListener(this);
        EventBus.getDefault().register(this);
        return rootView;
    }

    @Override
    public void initData() {
        // Cleared here so onResume does not reload again until the next onPause.
        stale = false;
        if (UserSession.isLoggedIn()) {
            logoutLayout.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
            page = 1;
            loadMissions();
        } else {
            // When logged out, the list is hidden and no request is sent.
            logoutLayout.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
        }
    }

    private void loadMissions() {
        // Example: pick with state 1 posts to PICKED_LIST_URL, and pick with state 0 posts to
        // PICK_LIST_URL. An order list posts to ORDER_LIST_URL, with source set to state.
        String url = ServerUrls.ORDER_LIST_URL;
        if (pick)
            url = state == 1 ? ServerUrls.PICKED_LIST_URL : ServerUrls.PICK_LIST_URL;
        PostRequest<String> request = OkGo.<String>post(url)
                .tag(this)
                .params("userId", UserSession.getUserId())
                .params("token", UserSession.getToken());
        if (!pick)
            request.params("source", state);
        request.params("page", page)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // Network answers go through the same handling as cached ones.
                        onCacheSuccess(response);
                    }

                    @Override
                    public void onCacheSuccess(Response<String> response) {
                        super.onCacheSuccess(response);
                        // Ends whichever indicator started this request, judged by page: page 1
                        // comes from refresh or initData, and higher pages come from load-more.
                        if (page == 1)
                            refreshLayout.finishRefresh();
                        else
                            refreshLayout.finishLoadmore();
                        BaseResponseData<List> missionsResponseData = JsonUtils.parseResponse(response.body(), missionsType);
                        if (null != missionsResponseData) {
                            if (missionsResponseData.isSuccess()) {
                                List missions = missionsResponseData.getModel();
                                // A success with no model leaves the list and the adapter as they
                                // were.
                                if (null == missions) {
                                    return;
                                }
                                // an empty page is the end of the list
                                refreshLayout.setEnableLoadmore(missions.size() > 0);
                                // The adapter is attached only once, on the first successful
                                // response, so the list shows nothing before then.
                                if (missionRecycler.getAdapter() == null) {
                                    missionRecycler.setAdapter(adapter);
                                }
                                if (page == 1) {
                                    adapter.setItems(missions);
                                } else {
                                    adapter.addItems(missions);
                                }
                            } else {
                                // A failed response shows its message and also passes it to the
                                // force-logout dialog.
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
                            // Steps back so the next load-more asks for the same page again.
                            // Example: a failed load of page 3 leaves page at 2, and the retry
                            // raises it to 3 again.
                            page--;
                        }
                        ToastUtils.showLong("请检查您的网络");
                    }
                });
    }

    // 从其他页面回到前台时刷新正在显示的列表（第一次显示时由 lazyLoad 加载）
    @Override
    public void onResume() {
        super.onResume();
        // Reloads only if the list was paused since the last load, and both this page and its
        // parent fragment are the ones shown to the user.
        if (stale && getUserVisibleHint() && getParentFragment().getUserVisibleHint())
            initData();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Marks the list stale so that the next visible onResume reloads it.
        stale = true;
    }

    @Override
    protected void onInvisible() {
        super.onInvisible();
        // Sets the shared firstLoad flag back to true each time this page is hidden.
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

    // 登录/退出，或者抢单成功后（抢单列表）刷新
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBaseEvent(BaseWrapper wrapper) {
        // initData resets to page 1, so these events replace the whole list.
        if (wrapper instanceof ListWrapper || (pick && wrapper instanceof ValueWrapper))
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
        // Reloads from the first page rather than appending.
        page = 1;
        loadMissions();
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        // Starting again at page 1 makes the answer replace the adapter's items.
        page = 1;
        loadMissions();
    }

    @Override
    public void onLoadmore(RefreshLayout refreshlayout) {
        // Raised before the request is sent; onError undoes it if the request fails.
        page++;
        loadMissions();
    }
}
