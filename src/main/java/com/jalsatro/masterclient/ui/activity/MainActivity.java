/*
 * Runs the workbench screen: a pager shows one fragment from FragmentFactory for each child of the
 * switcher row. A tab click, a notification intent and a ValueWrapper event all go through
 * selectSwitcher and then switchPage. selectSwitcher disables the chosen tab and re-enables the
 * rest. switchPage hides that tab's red dot and moves the pager. IntWrapper events on EventBus
 * turn the red dots for tabs 1 and 2 back on. Creating the screen starts a version check that can
 * offer a download, and each onPostStart may fetch the profession list or open ProfessionActivity.
 * onDestroy clears the cache, unregisters from EventBus and ends the process unless a
 * configuration change is underway.
 */
package com.jalsatro.masterclient.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.jalsatro.masterclient.R;
import com.jalsatro.masterclient.base.BaseActivity;
import com.jalsatro.masterclient.global.MasterClientApplication;
import com.jalsatro.masterclient.global.ProfessionCache;
import com.jalsatro.masterclient.global.ServerUrls;
import com.jalsatro.masterclient.global.UserSession;
import com.jalsatro.masterclient.model.BaseResponseData;
import com.jalsatro.masterclient.model.ProfessionListInfo;
import com.jalsatro.masterclient.model.VersionResponseInfo;
import com.jalsatro.masterclient.service.DownloadService;
import com.jalsatro.masterclient.ui.widget.BackPressHandler;
import com.jalsatro.masterclient.ui.widget.NoScrollViewPager;
import com.jalsatro.masterclient.utils.DensityUtils;
import com.jalsatro.masterclient.utils.JsonUtils;
import com.jalsatro.masterclient.utils.LogUtils2;
import com.jalsatro.masterclient.factory.FragmentFactory;
import com.jalsatro.masterclient.wrapper.BaseWrapper;
import com.jalsatro.masterclient.wrapper.IntWrapper;
import com.jalsatro.masterclient.wrapper.ValueWrapper;
import com.google.gson.reflect.TypeToken;
import com.jaeger.library.StatusBarUtil;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnClickListener;
import com.orhanobut.dialogplus.ViewHolder;

import java.lang.reflect.Type;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 类说名：工作台界面
 */
public class MainActivity extends BaseActivity {
    private int selectedIndex = -1;

    /**
     * Pages are changed only through setCurrentItem(index, false), so a tab switch jumps without
     * animation.
     */
    private NoScrollViewPager viewPager;
    private FragmentAdapter pagerAdapter;
    private BackPressHandler backPressHandler;
    private LinearLayout switchers;

    /**
     * Badge for tab 1: shown by an IntWrapper with value 1 and hidden when switchPage moves to tab
     * 1.
     */
    private View redPoint;
    /**
     * Badge for tab 2: shown by an IntWrapper with value 2 and hidden when switchPage moves to tab
     * 2.
     */
    private View qiangRedPoint;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        initViews();

        // Registered after initViews, so the switchers and red dots exist before onBaseEvent can
        // touch them; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        // Semi-transparent black background for all toasts shown through ToastUtils.
        ToastUtils.setBgColor(0xBB000000);
    }

    @Override
    protected void initStatusBar() {
        StatusBarUtil.setTranslucentForImageViewInFragment(this, 30, null);
    }

    @Override
    public void initContent() {
        // The base title bar is hidden on this screen.
        setTitleBarVisible(false);
    }

    protected void initViews() {
        viewPager = (NoScrollViewPager) findViewById(R.id.vp_main_container);
        switchers = (LinearLayout) findViewById(R.id.linear_main_switchers);
        redPoint = findViewById(R.id.view_main_redPoint);
        qiangRedPoint = findViewById(R.id.view_main_qiang_redPoint);
        // Keeps pages up to four positions from the current one attached, so moving between nearby
        // tabs does not rebuild their fragments.
        viewPager.setOffscreenPageLimit(4);

        backPressHandler = new BackPressHandler(this);
        int tabCount = switchers.getChildCount();
        // Each direct child of the row is a tab, and its index in the row is the page index the
        // shared listener uses.
        for (int i = 0; i < tabCount; i++) {
            switchers.getChildAt(i).setOnClickListener(switcherClickListener);
        }

        pagerAdapter = new FragmentAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        // Simulates a tap on the first tab. The pager already sits on item 0, so switchPage does
        // nothing here; only selectSwitcher runs and disables tab 0.
        switcherClickListener.onClick(switchers.getChildAt(0));

        //检查版本更新
        checkVersion();
    }

    /**
     * Reads only the "receiver" extra from the new intent. Any other launch leaves the current tab
     * as it is.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        //是否是点击通知栏跳转
        boolean fromNotification = intent.getBooleanExtra("receiver", false);
        // A notification launch goes to tab 2 through the same listener a real tap would use.
        if (fromNotification == true) {
            //切换到订单id
            switcherClickListener.onClick(switchers.getChildAt(2));
        }
    }

    /**
     * The selected tab's whole view tree is disabled, so it shows its disabled look and ignores
     * taps. Every other tab is re-enabled. An index of -1 enables all of them.
     */
    private void selectSwitcher(int currentIndex) {
        int count = switchers.getChildCount();
        for (int i = 0; i < count; i++) {
            if (currentIndex == i) {
                setViewTreeEnabled(switchers.getChildAt(i), false);
            } else {
                setViewTreeEnabled(switchers.getChildAt(i), true);
            }
        }
    }

    /**
     * Recurses depth-first, so children change before their parent.
     */
    private void setViewTreeEnabled(View view, boolean enabled) {
        if (view instanceof ViewGroup) {
            int childCount = ((ViewGroup) view).getChildCount();
            for (int i = 0; i < childCount; i++) {
                setViewTreeEnabled(((ViewGroup) view).getChildAt(i), enabled);
            }
        }
        view.setEnabled(enabled);
    }

    /**
     * Does nothing when the pager is already on the index. For example, if tab 1 is showing when
     * IntWrapper(1) arrives, its red dot stays visible until the user leaves tab 1 and comes back.
     */
    private void switchPage(int index) {
        if (viewPager.getCurrentItem() != index) {
            if (index == 1) {
                if (redPoint != null) {
                    redPoint.setVisibility(View.GONE);
                }
            } else if (index == 2) {
                if (qiangRedPoint != null) {
                    qiangRedPoint.setVisibility(View.GONE);
                }
            }
            viewPager.setCurrentItem(index, false);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key press, not only Back, goes to the handler, and its return value is what the
        // system receives.
        return backPressHandler.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPostStart() {
        // Fetches the list only when the cache is null or empty. A failed fetch leaves it empty,
        // so a later onPostStart tries again.
        if (ProfessionCache.getProfessions() == null || ProfessionCache.getProfessions().size() <= 0) {
            loadProfessionList();
        }

        if (UserSession.isLoggedIn() && !UserSession.isImproved()) {
            // Posts the launch to the main handler with no delay instead of starting it inline, so
            // it runs after the current callback returns.
            MasterClientApplication.mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(MainActivity.this, ProfessionActivity.class);
                    intent.putExtra("userId", UserSession.getUserId());
                    startActivity(intent);
                }
            }, 0L);
        }
    }

    /**
     * Sends both network and cached responses through onCacheSuccess, so they are parsed and
     * stored the same way.
     */
    private void loadProfessionList() {
        PostRequest<String> request = OkGo.<String>post(ServerUrls.WORK_TYPE_LIST_URL)
                .tag(this);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                LogUtils2.log(response.body());
                onCacheSuccess(response);
            }

            @Override
            public void onCacheSuccess(Response<String> response) {
                super.onCacheSuccess(response);
                Type type = new TypeToken<BaseResponseData<ProfessionListInfo>>() {}.getType();
                BaseResponseData<ProfessionListInfo> responseData = JsonUtils.parseResponse(response.body(), type);
                if (responseData != null && responseData.isSuccess()) {
                    // The cache changes only on a successful response; a failure or parse error
                    // keeps the previous value.
                    ProfessionCache.setProfessions(responseData.getModel().getList());
                }
            }
        });
    }

    private void checkVersion() {
        PostRequest<String> request = OkGo.<String>post(ServerUrls.VERSION_URL)
                .tag(this)
                .params("id", 2);

        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                Type type = new TypeToken<BaseResponseData<VersionResponseInfo>>() {}.getType();
                BaseResponseData<VersionResponseInfo> responseData = JsonUtils.parseResponse(response.body(), type);
                if (responseData != null && responseData.isSuccess()) {
                    VersionResponseInfo model = responseData.getModel();
                    if (model == null) {
                        return;
                    }

                    VersionResponseInfo.VersionInfo versionInfo = model.getVersion();
                    if (versionInfo == null) {
                        return;
                    }

                    // Any difference between the server version string and the installed version
                    // name counts as an update, not only a newer version. For example, server
                    // "1.0.1" against installed "1.0.2" still shows the dialog.
                    if (!TextUtils.equals(versionInfo.getVersion(), AppUtils.getAppVersionName())) {
                        String downloadUrl = versionInfo.getUrl();
                        // An empty download URL means no dialog.
                        if (!TextUtils.isEmpty(downloadUrl)) {
                            showUpdateDialog(downloadUrl, versionInfo.isCompel());
                        }
                    }
                }
                // Logs the raw body whether or not parsing succeeded.
                LogUtils2.log(response.body());
            }
        });
    }

    //显示更新对话框
    private void showUpdateDialog(String downloadUrl, boolean isForce) {
        // Only the confirm button is handled. On a forced dialog, which cannot be cancelled, it is
        // the only way to close it.
        OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(DialogPlus dialog, View view) {
                switch (view.getId()) {
                    case R.id.tv_confirm:
                        // The download service starts only when both storage permissions are
                        // granted; otherwise a toast explains why the update cannot run.
                        Dexter.withActivity(MainActivity.this)
                                .withPermissions("android.permission.READ_EXTERNAL_STORAGE",
                                        "android.permission.WRITE_EXTERNAL_STORAGE")
                                .withListener(new MultiplePermissionsListener() {
                                    @Override
                                    public void onPermissionsChecked(MultiplePermissionsReport response) {
                                        if (response.areAllPermissionsGranted()) {
                                            Intent intent = new Intent(MainActivity.this, DownloadService.class);
                                            intent.putExtra("downloadUrl", downloadUrl);
                                            startService(intent);
                                        } else {
                                            ToastUtils.showShort("需要授予存储权限，否则无法更新");
                                        }
                                    }

                                    @Override
                                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permission,
                                                                                   PermissionToken token) {
                                        // Continues the request without showing any rationale
                                        // first.
                                        token.continuePermissionRequest();
                                    }
                                })
                                .check();

                        // Dismisses the dialog at once, before the permission result comes in, and
                        // this happens even for a forced update.
                        dialog.dismiss();
                        break;
                }
            }
        };

        DialogPlus dialog = DialogPlus
                .newDialog(MainActivity.this)
                .setContentHolder(new ViewHolder(R.layout.dialog_version_force))
                .setGravity(Gravity.CENTER)
                .setContentWidth(DensityUtils.dp2px(MainActivity.this, 270.0F))
                .setCancelable(!isForce)
                .setOnClickListener(clickListener)
                .create();

        dialog.show();
    }

    /**
     * Delivered on the main thread, so it can change views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBaseEvent(BaseWrapper wrapper) {
        // IntWrapper values other than 1 and 2 are ignored.
        if (wrapper instanceof IntWrapper) {
            int tabIndex = ((IntWrapper) wrapper).getValue();
            if (tabIndex == 1) {
                if (redPoint != null) {
                    redPoint.setVisibility(View.VISIBLE);
                }
            } else if (tabIndex == 2) {
                if (qiangRedPoint != null) {
                    qiangRedPoint.setVisibility(View.VISIBLE);
                }
            }
        } else if(wrapper instanceof ValueWrapper) {
            // A ValueWrapper of any value moves to tab 2, the same as a notification launch; its
            // value is not read.
            selectSwitcher(2);
            switchPage(2);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the cache makes the next onPostStart fetch the profession list again.
        ProfessionCache.setProfessions(null);
        EventBus.getDefault().unregister(this);
        // A configuration change recreates the screen in the same process; only leaving it ends the app.
        if (!isChangingConfigurations()) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * Page count equals the number of switcher children, so the layout row and FragmentFactory
     * must agree on the number of pages. FragmentPagerAdapter keeps the fragments it creates and
     * calls getItem only for a position that has none yet.
     */
    private class FragmentAdapter extends FragmentPagerAdapter {

        public FragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return FragmentFactory.getFragment(position);
        }

        @Override
        public int getCount() {
            return switchers.getChildCount();
        }
    }

    /**
     * This field is set during construction, before onCreate, so initViews can attach it and call
     * it. indexOfChild gives -1 for a view that is not a direct child of the row.
     */
    private View.OnClickListener switcherClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int index = switchers.indexOfChild(v);
            selectSwitcher(index);
            switchPage(index);
        }
    };
}
