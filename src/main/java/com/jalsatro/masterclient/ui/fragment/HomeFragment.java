/*
 * Builds the home screen: a banner carousel, a flipping strip of note titles, a prompt area and an
 * order list. createView inflates the views, prepares the recycler and adapter, and registers with
 * EventBus. initData, and any ListWrapper event, call loadData, which posts to the index URL and
 * adds userId only when a session is logged in. Both request callbacks send fresh and cached
 * responses through onCacheSuccess, which stores the lists and then calls renderBannersAndNotes
 * and updateIdentityView. updateIdentityView caches isLoggedIn and identityStatus, which onClick
 * reads later to pick the login or identity screen.
 */
package com.jalsatro.masterclient.ui.fragment;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.blankj.utilcode.util.ToastUtils;
import com.jalsatro.masterclient.R;
import com.jalsatro.masterclient.adapter.refund.MissionAdapter;
import com.jalsatro.masterclient.base.BaseFragment;
import com.jalsatro.masterclient.decoration.BottomSpaceDecoration;
import com.jalsatro.masterclient.wrapper.BaseWrapper;
import com.jalsatro.masterclient.wrapper.ListWrapper;
import com.jalsatro.masterclient.global.ServerUrls;
import com.jalsatro.masterclient.global.UserSession;
import com.jalsatro.masterclient.listener.OnLoadMoreListener;
import com.jalsatro.masterclient.model.BannerInfo;
import com.jalsatro.masterclient.model.BaseResponseData;
import com.jalsatro.masterclient.model.HomeInfo;
import com.jalsatro.masterclient.model.MissionInfo;
import com.jalsatro.masterclient.model.NoteInfo;
import com.jalsatro.masterclient.ui.activity.BannerH5Acitivity;
import com.jalsatro.masterclient.ui.activity.IdConfirmActivity;
import com.jalsatro.masterclient.ui.activity.LoginActivity;
import com.jalsatro.masterclient.utils.BannerImageLoader;
import com.jalsatro.masterclient.utils.DensityUtils;
import com.jalsatro.masterclient.utils.JsonUtils;
import com.jalsatro.masterclient.utils.LogUtils2;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.umeng.analytics.MobclickAgent;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeFragment extends BaseFragment implements View.OnClickListener, OnLoadMoreListener {
    private View rootView;
    private Banner bannerView;
    private LinearLayout beginLayout;
    private TextView lrcText;
    private TextView warnText;
    private RecyclerView ordersRecycler;
    private View fakeStatusBarView;

    private LinearLayoutManager layoutManager;
    private ViewFlipper adsFlipper;
    private List<BannerInfo> bannerList;
    private List<String> bannerUrls;
    private List<String> noteTitles;
    private List<NoteInfo> noteList;
    private List<MissionInfo> orderList;
    private MissionAdapter orderAdapter;
    private FrameLayout ordersFrame;
    /**
     * Copied from UserSession by updateIdentityView, so it stays false until the first successful
     * response; onClick reads it.
     */
    private boolean isLoggedIn;
    /**
     * Only 0 and 2 get their own branches in updateIdentityView and onClick; any other value shows
     * the order list.
     */
    private int identityStatus;
    /**
     * Replaced on every highlightText call, so it holds only the most recently built text.
     */
    private SpannableString spannableText;
    private String loginWarn, identityWarn, checkingIdentityWarn;
    private String startJourneyText, goConfirmIdentityText;

    @Override
    public View createView() {
        // Inflated with a null parent, so the layout's root parameters are left for the hosting
        // container to apply.
        rootView = LayoutInflater.from(activity).inflate(R.layout.fragment_home, null);
        bannerView = (Banner) rootView.findViewById(R.id.banner_home_banner);
        fakeStatusBarView = (View) rootView.findViewById(R.id.fake_statusbar_view);
        fakeStatusBarView.setBackgroundColor(getResources().getColor(R.color.color55b0ff));
        lrcText = (TextView) rootView.findViewById(R.id.tv_home_lrc);

        warnText = (TextView) rootView.findViewById(R.id.tv_home_warn);

        beginLayout = (LinearLayout) rootView.findViewById(R.id.linear_home_begin);
        ordersRecycler = (RecyclerView) rootView.findViewById(R.id.recycler_home_orders);
        ordersFrame = (FrameLayout) rootView.findViewById(R.id.frame_home_orders);

        adsFlipper = (ViewFlipper) rootView.findViewById(R.id.flipper_home_ads);

        layoutManager = new LinearLayoutManager(activity);
        ordersRecycler.setLayoutManager(layoutManager);
        ordersRecycler.addItemDecoration(new BottomSpaceDecoration(DensityUtils.dp2px(activity, 5)));
        // The adapter is built here but is set on the recycler only once a logged-in response
        // carries a non-null order list.
        orderAdapter = new MissionAdapter(activity,getActivity());

        // Must come after the adapter is created, because initListeners calls
        // orderAdapter.setListener.
        initListeners();

        loginWarn = getResources().getString(R.string.login_warn);
        identityWarn = getResources().getString(R.string.identity_warn);
        checkingIdentityWarn = "正在实名认证中，暂不能接单";

        startJourneyText = getResources().getString(R.string.startJourney);
        goConfirmIdentityText = getResources().getString(R.string.goConfirmIdentity);
        // Colors characters at indices 2 to 6, which requires startJourneyText to be at least 7
        // characters long; otherwise setSpan throws IndexOutOfBoundsException.
        lrcText.setText(highlightText(startJourneyText, 2, 7, getResources().getColor(R.color.color55b0ff)));

        // Paired with the unregister in onDestroy, so ListWrapper events reach onBaseEvent for the
        // whole life of the fragment.
        EventBus.getDefault().register(this);
        // Created here because renderBannersAndNotes clears or appends to these lists on every
        // response.
        noteTitles = new ArrayList<>();
        bannerUrls = new ArrayList<>();
        return rootView;
    }

    /**
     * The first argument sets the prompt layout and the second sets the order list, so callers
     * pass the two values in opposite states.
     */
    private void updateVisibility(int beginLayoutVis, int ordersRecyclerVis) {
        ordersRecycler.setVisibility(ordersRecyclerVis);
        beginLayout.setVisibility(beginLayoutVis);
    }


    private void initListeners() {
        lrcText.setOnClickListener(this);
        orderAdapter.setListener(this);
    }

    @Override
    public void initData() {
        // Clears titles left from an earlier load and restarts the flipping that onInvisible
        // stopped; the new titles are added once the response arrives.
        if (adsFlipper != null) {
            adsFlipper.removeAllViews();
            adsFlipper.startFlipping();
        }
        loadData();
    }

    private void loadData() {
        // Only the logged-in request sends userId, and only its callback reads an order list.
        if (UserSession.isLoggedIn()) {
            fetchHomeInfoWithUser();
        } else {
            fetchHomeInfo();
        }
    }

    private void fetchHomeInfo() {
        // Tagging with this fragment groups the request under one tag, so OkGo can cancel it by
        // that tag.
        OkGo.<String>post(ServerUrls.WORKER_INDEX_URL)
                .tag(this).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                // Sends a fresh network response down the same path as a cached one, so both
                // update the screen identically.
                onCacheSuccess(response);
            }

            @Override
            public void onCacheSuccess(Response<String> response) {
                super.onCacheSuccess(response);
                LogUtils2.log(response.body());
                Type type = new TypeToken<BaseResponseData<HomeInfo>>() {
                }.getType();
                BaseResponseData<HomeInfo> homeInfoBaseResponseData = JsonUtils.parseResponse(response.body(), type);
                // A null parse result leaves the screen unchanged; a parsed but unsuccessful
                // result only shows the server's message.
                if (null != homeInfoBaseResponseData) {
                    if (homeInfoBaseResponseData.isSuccess()) {

                        HomeInfo homeInfo = homeInfoBaseResponseData.getModel();

                        bannerList = homeInfo.getBannerList();
                        noteList = homeInfo.getNoteList();
                        renderBannersAndNotes();
                        // Runs after rendering; orderList is not touched on this path, so it keeps
                        // any value from an earlier logged-in load.
                        updateIdentityView();
                    } else {
                        ToastUtils.showShort(homeInfoBaseResponseData.getMessage());
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                // Only a toast is shown; the banners, notes and visibility stay as the last
                // successful load left them.
                ToastUtils.showLong("请检查您的网络");
            }
        });
    }

    private void fetchHomeInfoWithUser() {
        int userId = UserSession.getUserId();
        OkGo.<String>post(ServerUrls.WORKER_INDEX_URL)
                .tag(this)
                .params("userId", userId).execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                onCacheSuccess(response);
            }

            @Override
            public void onCacheSuccess(Response<String> response) {
                super.onCacheSuccess(response);
                LogUtils2.log(response.body());
                Type type = new TypeToken<BaseResponseData<HomeInfo>>() {
                }.getType();
                BaseResponseData<HomeInfo> homeInfoBaseResponseData = JsonUtils.parseResponse(response.body(), type);
                if (null != homeInfoBaseResponseData) {
                    if (homeInfoBaseResponseData.isSuccess()) {

                        HomeInfo homeInfo = homeInfoBaseResponseData.getModel();

                        bannerList = homeInfo.getBannerList();
                        noteList = homeInfo.getNoteList();
                        orderList = homeInfo.getOrderList();

                        // A null list leaves the adapter detached or holding its previous items,
                        // while updateIdentityView still decides visibility.
                        if (orderList != null) {
                            orderAdapter.setItems(orderList);
                            ordersRecycler.setAdapter(orderAdapter);
                        }
                        renderBannersAndNotes();
                        updateIdentityView();
                    } else {
                        ToastUtils.showShort(homeInfoBaseResponseData.getMessage());
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                ToastUtils.showLong("请检查您的网络");
            }

        });
    }

    /**
     * Not logged in shows the prompt with characters 2 to 6 of the start text highlighted. Status
     * 0 shows the whole confirm-identity text highlighted, and status 2 hides the tappable text
     * and shows the checking message. Any other status, for example a logged-in user with status
     * 1, hides the prompt and shows the order recycler.
     */
    private void updateIdentityView() {
        isLoggedIn = UserSession.isLoggedIn();
        identityStatus = UserSession.getIsValidate();
        if (!isLoggedIn) {
            updateVisibility(View.VISIBLE, View.GONE);
            warnText.setText(loginWarn);
            lrcText.setVisibility(View.VISIBLE);
            lrcText.setText(highlightText(startJourneyText, 2, 7, getResources().getColor(R.color.color55b0ff)));
            return;
        }else {
            if (identityStatus == 0) {
                updateVisibility(View.VISIBLE, View.GONE);
                warnText.setText(identityWarn);
                lrcText.setVisibility(View.VISIBLE);
                lrcText.setText(highlightText(goConfirmIdentityText, 0, goConfirmIdentityText.length(), getResources().getColor(R.color.color55b0ff)));
                return;
            }else if (identityStatus == 2){
                updateVisibility(View.VISIBLE, View.GONE);
                lrcText.setVisibility(View.GONE);
                warnText.setText(checkingIdentityWarn);
                return;
            }else {
                if (orderList != null && orderList.size() > 0) {
                    updateVisibility(View.GONE, View.VISIBLE);
                } else {
                    updateVisibility(View.GONE, View.VISIBLE);
                }
            }
        }
    }

    private void renderBannersAndNotes() {
        //轮播图
        bannerUrls.clear();
        // Each full image URL is the banner base URL followed by the item's pic value; clearing
        // first stops repeated loads from stacking duplicate images.
        for (BannerInfo bannerInfo : bannerList) {
            bannerUrls.add(ServerUrls.BANNER_IMG_URL + bannerInfo.getPic());
        }
        bannerView.setImages(bannerUrls)
                .setImageLoader(new BannerImageLoader())
                .setOnBannerListener(new OnBannerListener() {
                    @Override
                    public void OnBannerClick(int position) {
                        Intent intent = new Intent(activity, BannerH5Acitivity.class);
                        // position indexes bannerList directly, which lines up because bannerUrls
                        // was filled from bannerList in the same order. The putExtra call compiles
                        // only because BannerInfo is Serializable or Parcelable.
                        intent.putExtra("bannerInfo", bannerList.get(position));
                        startActivity(intent);
                    }
                })
                .start();

        //便民提示
        List<String> titles = new ArrayList<>();
        titles.clear();
        // Every note contributes one title, in server order, and each title later becomes one
        // flipper page.
        for (NoteInfo noteInfo : noteList) {
            titles.add(noteInfo.getTitle());
        }
        // Removes the old pages first, so the flipper shows only the titles from the latest
        // response.
        adsFlipper.removeAllViews();
        for (int i = 0; i < titles.size(); i++) {
            String title = titles.get(i);
            noteTitles.add(title);
            // Each page is a plain TextView at 14sp, vertically centered and created in code
            // rather than inflated.
            TextView flipperText = new TextView(activity);
            flipperText.setText(title);
            flipperText.setTextColor(getResources().getColor(R.color.color333333));
            flipperText.setTextSize(14);
            flipperText.setGravity(Gravity.CENTER_VERTICAL);
            adsFlipper.addView(flipperText);
        }

    }


    @Override
    public void onClick(View v) {
        // Only the prompt text reacts to taps. It uses the flags cached by updateIdentityView, so
        // status 2 and the order-list state do nothing.
        switch (v.getId()) {
            case R.id.tv_home_lrc:
                if (!isLoggedIn) {
                    startActivity(new Intent(activity, LoginActivity.class));
                } else {
                    if (identityStatus == 0) {
                        Intent intent = new Intent(activity, IdConfirmActivity.class);
                        startActivity(intent);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Colors the half-open range from start up to end. For example, start 2 and end 7 colors five
     * characters, indices 2 through 6. With INCLUSIVE_EXCLUSIVE, text inserted at start takes the
     * color and text inserted at end does not.
     */
    public SpannableString highlightText(CharSequence text, int start, int end, int color) {
        spannableText = new SpannableString(text);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
        spannableText.setSpan(colorSpan, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableText;
    }


    /**
     * Delivered on the main thread; any ListWrapper event re-requests the home data, and other
     * BaseWrapper types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBaseEvent(BaseWrapper wrapper) {
        if (wrapper instanceof ListWrapper)
            loadData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onInvisible() {
        super.onInvisible();
        // Empties and stops the flipper while the fragment is hidden; initData restarts it and the
        // next response refills it.
        firstLoad = true;
        if (adsFlipper != null) {
            adsFlipper.removeAllViews();
            adsFlipper.stopFlipping();
        }
    }

    @Override
    public void onLoadMore() {
        // Reloads the whole logged-in home response, banners and notes included, rather than
        // requesting a further page.
        fetchHomeInfoWithUser();
    }

    @Override
    public void onResume() {
        super.onResume();
        //统计每个页面加载时间
        MobclickAgent.onPageStart("HOME_FRAGMENT");
        // The same page name is passed to onPageStart here and to onPageEnd in onPause, so that
        // the time between them is measured as one page visit.
        adsFlipper.startFlipping();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("HOME_FRAGMENT");
        adsFlipper.stopFlipping();
    }
}
