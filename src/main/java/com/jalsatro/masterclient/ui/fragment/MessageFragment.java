/*
 * Shows a paged list of push messages for a logged-in user, or a login prompt when no session
 * exists. initData picks between the two states and, when logged in, resets pageNum to 1 and calls
 * loadMessages. Pull-to-refresh also resets to page 1, while load-more increments pageNum before
 * requesting. The loadMessages callback finishes the matching gesture, takes the page number and
 * has-next flag from the server, and either replaces or appends the adapter items. A failed
 * load-more rolls the page number back, and a ListWrapper event reruns initData.
 */
package com.jalsatro.masterclient.ui.fragment;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.jalsatro.masterclient.R;
import com.jalsatro.masterclient.adapter.message.MessageListAdapter;
import com.jalsatro.masterclient.base.BaseFragment;
import com.jalsatro.masterclient.decoration.BottomSpaceDecoration;
import com.jalsatro.masterclient.wrapper.BaseWrapper;
import com.jalsatro.masterclient.wrapper.ListWrapper;
import com.jalsatro.masterclient.global.UserSession;
import com.jalsatro.masterclient.global.ServerUrls;
import com.jalsatro.masterclient.model.BaseResponseData;
import com.jalsatro.masterclient.model.MessageInfo;
import com.jalsatro.masterclient.model.MessageListInfo;
import com.jalsatro.masterclient.ui.activity.LoginActivity;
import com.jalsatro.masterclient.utils.DensityUtils;
import com.jalsatro.masterclient.utils.JsonUtils;
import com.jalsatro.masterclient.utils.LogUtils2;
import com.jalsatro.masterclient.utils.UiHelper;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MessageFragment extends BaseFragment implements View.OnClickListener,
        OnLoadmoreListener, OnRefreshListener {
    private View rootView;
    private RecyclerView messageRecycler;
    private LinearLayoutManager layoutManager;
    private RelativeLayout logoutLayout;
    private TextView loginButton;
    private View loadingView;
    private SmartRefreshLayout refreshLayout;
    /**
     * Created lazily by the first successful response and reused afterwards.
     */
    private MessageListAdapter messageAdapter;
    /**
     * One-based page counter shared by the gesture handlers and the response callback; the value 1
     * selects the refresh path and any higher value selects the load-more path.
     */
    private int pageNum = 1;

    @Override
    public View createView() {
        rootView = LayoutInflater.from(activity).inflate(R.layout.fragment_message, null);
        messageRecycler = (RecyclerView) rootView.findViewById(R.id.recycler_message_messages);
        logoutLayout = (RelativeLayout) rootView.findViewById(R.id.relative_message_logout);
        loadingView = rootView.findViewById(R.id.loding);
        refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.smart_message_refresh);
        layoutManager = new LinearLayoutManager(activity);
        messageRecycler.setLayoutManager(layoutManager);
        messageRecycler.addItemDecoration(new BottomSpaceDecoration(DensityUtils.dp2px(activity, 10)));
        loginButton = (TextView) rootView.findViewById(R.id.tv_message_login);
        initListeners();
        // Paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        return rootView;
    }

    private void initListeners() {
        loginButton.setOnClickListener(this);
        refreshLayout.setOnLoadmoreListener(this);
        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void initData() {
        if (UserSession.isLoggedIn()) {
            logoutLayout.setVisibility(View.GONE);

            messageRecycler.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.VISIBLE);
            // Resetting to 1 makes the callback replace the list instead of appending to it.
            pageNum = 1;
            loadMessages();
        } else {
            // No request runs without a session, so the loading view is hidden here instead of in
            // a callback.
            loadingView.setVisibility(View.GONE);
            logoutLayout.setVisibility(View.VISIBLE);

            messageRecycler.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.GONE);
        }
        LogUtils2.log("MESSAGEFragment"+getUserVisibleHint());
    }

    private void loadMessages() {
        int userId = UserSession.getUserId();
        String token = UserSession.getToken();
        OkGo.<String>post(ServerUrls.PUSH_LIST_URL)
                .tag(this)
                .params("userId", userId)
                .params("token", token)
                .params("pageNum", pageNum)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        onCacheSuccess(response);
                    }

                    @Override
                    public void onCacheSuccess(Response<String> response) {
                        super.onCacheSuccess(response);
                        loadingView.setVisibility(View.GONE);

                        // Finishes the spinner before parsing, so it stops even when the body is
                        // unparseable or the server reports failure.
                        if (pageNum == 1)
                            refreshLayout.finishRefresh();
                        else
                            refreshLayout.finishLoadmore();
                        Type type = new TypeToken<BaseResponseData<MessageListInfo>>() {
                        }.getType();
                        BaseResponseData<MessageListInfo> messageListBaseResponseData = JsonUtils.parseResponse(response.body(), type);
                        if (null != messageListBaseResponseData) {
                            if (messageListBaseResponseData.isSuccess()) {
                                MessageListInfo messageListInfo = messageListBaseResponseData.getModel();

                                // A null model returns without touching pageNum or the load-more
                                // switch, so they keep their requested values.
                                if (null == messageListInfo) {
                                    return;
                                }

                                // The server's page number replaces the local one, and later
                                // requests build on it.
                                pageNum = messageListInfo.getPageNum();
                                // Turning load-more off when there is no next page stops
                                // onLoadmore from requesting past the last page.
                                refreshLayout.setEnableLoadmore(messageListInfo.isHasNextPage());

                                List<MessageInfo> mesageList = messageListInfo.getList();
                                // The first response creates and attaches the adapter and sets the
                                // items, whatever page was asked for.
                                if (messageAdapter == null) {
                                    messageAdapter = new MessageListAdapter(activity);
                                    messageRecycler.setAdapter(messageAdapter);
                                    messageAdapter.setItems(mesageList);
                                } else {
                                    // Page 1 replaces the list, as after a refresh; page 2 or
                                    // higher appends, so a load-more that returns page 3 adds its
                                    // items after pages 1 and 2.
                                    if (pageNum == 1) {
                                        messageAdapter.setItems(mesageList);
                                    } else {
                                        messageAdapter.addItems(mesageList);
                                    }
                                }
                            } else {
                                // Any unsuccessful response shows the server's message both as a
                                // toast and in the force-logout dialog.
                                ToastUtils.showShort(messageListBaseResponseData.getMessage());
                                UiHelper.showForceLogoutDialog(messageListBaseResponseData.getMessage(), activity);
                            }
                        }
                        LogUtils2.log(response.body());
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        loadingView.setVisibility(View.GONE);
                        // A failed refresh only stops the spinner. A failed load-more undoes the
                        // increment from onLoadmore, so if page 3 fails, pageNum returns to 2 and
                        // the next pull asks for page 3 again.
                        if (pageNum == 1) {
                            refreshLayout.finishRefresh();
                        } else {
                            refreshLayout.finishLoadmore();
                            pageNum--;
                        }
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
            case R.id.tv_message_login:
                // The login screen is opened without a result callback; the list is reloaded
                // through initData when a ListWrapper event arrives.
                startActivity(new Intent(activity, LoginActivity.class));
                break;
            default:
                break;
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBaseEvent(BaseWrapper wrapper) {
        // Reruns the whole login check, which also resets paging to page 1.
        if (wrapper instanceof ListWrapper)
            initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
    @Override
    public void onResume() {
        super.onResume();
        //统计每个页面加载时间
        MobclickAgent.onPageStart("MESSAGE_FRAGMENT");
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MESSAGE_FRAGMENT");
    }

    // load next page
    @Override
    public void onLoadmore(RefreshLayout refreshlayout) {
        // Incremented before the request; onError decrements it if the request fails.
        pageNum++;
        loadMessages();
    }

    // refresh from first page
    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        // Resetting to 1 makes the callback call finishRefresh and replace the adapter items.
        pageNum = 1;
        loadMessages();
    }
}
