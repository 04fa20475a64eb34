/*
 * Runs the settings screen, where the user can view and clear the cache, change their avatar, log
 * out and open the about page. Tapping the avatar opens a single-photo picker started with request
 * code 233, and onActivityResult matches that code. The chosen image is previewed, then compressed
 * and uploaded on a background thread. Logging out and clearing the cache each need confirmation
 * in a dialog that cannot be cancelled. Whether the avatar row and logout row are shown depends on
 * UserSession.isLoggedIn, which onPostStart checks. initViews must run before bindClickListeners
 * and showCacheSize, because both use the views it looks up.
 */
package com.jalsatro.masterclient.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.jalsatro.masterclient.R;
import com.jalsatro.masterclient.base.BaseActivity;
import com.jalsatro.masterclient.global.MasterClientApplication;
import com.jalsatro.masterclient.global.ServerUrls;
import com.jalsatro.masterclient.global.UserSession;
import com.jalsatro.masterclient.model.BaseResponseData;
import com.jalsatro.masterclient.utils.CacheUtils;
import com.jalsatro.masterclient.utils.CircleCropTransformation;
import com.jalsatro.masterclient.utils.DensityUtils;
import com.jalsatro.masterclient.utils.ImageCompressor;
import com.jalsatro.masterclient.utils.JsonUtils;
import com.jalsatro.masterclient.utils.LogUtils2;
import com.jalsatro.masterclient.utils.NetworkUtils;
import com.jalsatro.masterclient.utils.UiHelper;
import com.jalsatro.masterclient.wrapper.ListWrapper;
import com.google.gson.reflect.TypeToken;
import com.jaeger.library.StatusBarUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ViewHolder;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;

import me.iwf.photopicker.PhotoPicker;

/**
 * 设置中心的Activity
 */

public class SysSettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * cleanCacheView is both the clear-cache button and the label that shows the current cache
     * size, so showCacheSize overwrites its text.
     */
    private TextView cleanCacheView, logoutView, aboutUsView;
    /**
     * The whole avatar row, hidden together with logoutView when no user is logged in.
     */
    private RelativeLayout headPicLayout;
    private ImageView headPicView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_syssetting);
        // Views are looked up here first, because bindClickListeners dereferences every field this
        // assigns.
        initViews();
        bindClickListeners();
    }

    private void initViews() {
        cleanCacheView = (TextView) findViewById(R.id.tv_syssetting_cleancache);
        logoutView = (TextView) findViewById(R.id.tv_syssetting_logout);
        headPicLayout = (RelativeLayout) findViewById(R.id.relative_syssetting_headPic);
        headPicView = (ImageView) findViewById(R.id.iv_syssetting_headPic);
        aboutUsView = (TextView) findViewById(R.id.tv_syssetting_aboutus);
        // Needs cleanCacheView to be assigned already, because the size string is written into it.
        showCacheSize();
    }

    private void bindClickListeners() {
        logoutView.setOnClickListener(this);
        cleanCacheView.setOnClickListener(this);
        // The listener is on the image only, not on headPicLayout, so a tap elsewhere in the row
        // does nothing.
        headPicView.setOnClickListener(this);
        aboutUsView.setOnClickListener(this);
    }

    @Override
    public void initContent() {

        // BaseActivity hook that configures the shared title bar: visible, back icon shown, light
        // background and dark title text.
        setTitleBarVisible(true);
        setLeftIconVisible(true);
        setTitle("设置中心");
        setTitleBarBackground(R.color.colorfafafa);
        setTitleColor(getResources().getColor(R.color.color333333));
    }

    @Override
    protected void initStatusBar() {
        // Tints the status bar with the same colorfafafa as the title bar, so the two look like
        // one strip.
        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorfafafa));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_syssetting_logout:
                // Only tv_confirm starts logout. Because the dialog is built with
                // setCancelable(false), the user must tap confirm or cancel to close it.
                com.orhanobut.dialogplus.OnClickListener holderListener = new com.orhanobut.dialogplus.OnClickListener() {
                    @Override
                    public void onClick(DialogPlus dialog, View view) {
                        switch (view.getId()){
                            case R.id.tv_confirm:
                                logout();
                                dialog.dismiss();
                                break;
                            case R.id.tv_cancel:
                                dialog.dismiss();
                                break;
                            default:
                                break;
                        }
                    }
                };
                // 300dp is converted to pixels by DensityUtils, so the dialog keeps the same
                // physical width on any screen density.
                DialogPlus.newDialog(this).setContentHolder(new ViewHolder(R.layout.dialog_syssetting_logout)).setOnClickListener(holderListener).setCancelable(false).setContentWidth(DensityUtils.dp2px(this,300)).setGravity(Gravity.CENTER).create().show();

                break;
            case R.id.tv_syssetting_cleancache:
                // Reuses the holderListener local declared in the logout case, because both cases
                // share one switch scope.
                holderListener = new com.orhanobut.dialogplus.OnClickListener() {
                    @Override
                    public void onClick(DialogPlus dialog, View view) {
                        switch (view.getId()){
                            case R.id.tv_confirm:
                                dialog.dismiss();
                                // The cache is cleared through the application context, then
                                // showCacheSize runs again so the label shows the new size.
                                CacheUtils.clearCache(MasterClientApplication.getAppContext());
                                showCacheSize();
                                break;
                            case R.id.tv_cancel:
                                dialog.dismiss();
                                break;
                            default:
                                break;
                        }
                    }
                };
                DialogPlus.newDialog(this).setContentHolder(new ViewHolder(R.layout.dialog_syssetting_cleancache)).setOnClickListener(holderListener).setCancelable(false).setContentWidth(DensityUtils.dp2px(this,300)).setGravity(Gravity.CENTER).create().show();
                break;
            case R.id.iv_syssetting_headPic:
                // 选择头像
               PhotoPicker.builder()
                        .setPhotoCount(1)
                        .setShowCamera(true)
                        .setShowGif(true)
                        .setPreviewEnabled(true)
                        .start(this, 233);
                break;
            case R.id.tv_syssetting_aboutus:
                // Opens the about page without expecting a result.
                startActivity(new Intent(this,AboutUsActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled picker or a result with no data is ignored.
        if (RESULT_OK == resultCode && data != null) {
            // The picker returns paths under the key "SELECTED_PHOTOS". Since setPhotoCount(1) was
            // used, only the first entry is read.
            ArrayList<String> photos = data.getStringArrayListExtra("SELECTED_PHOTOS");
            if (requestCode == 233 && photos != null) {

                final String path = photos.get(0);

                if(!TextUtils.isEmpty(path)){
                    // The chosen image is shown at once, circle-cropped, before any upload. If the
                    // network is unavailable, this preview stays but nothing is uploaded.
                    Glide.with(this).load(path).placeholder(R.drawable.login_icon).bitmapTransform(new Transformation[]{new CircleCropTransformation(this)}).into(headPicView);
                    // 如果网络可用就上传头像
                    if(!NetworkUtils.isNetworkAvailable(this)){
                        UiHelper.showNetErrorDialog(this);
                    }else{
                        uploadHeadPic(path);
                    }
                }

            }
        }
    }

    /**
     * 上传头像
     * @param path 头像路径
     */
    private void uploadHeadPic(final String path) {

        // Session values are read on the calling thread and captured as finals for the worker
        // thread below.
        final int userId = UserSession.getUserId();
        final String token = UserSession.getToken();

        // Compression runs on a plain new thread, and the request is only queued after it
        // finishes.
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = ImageCompressor.compress(path);
                // The upload is skipped when the compressed file does not exist.
                if(file.exists()){
                    // 上传图片
                    PostRequest<String> request = OkGo.<String>post(ServerUrls.UPLOAD_HEAD_PIC_URL).tag(this)
                            .params("userId", userId)
                            .params("file", file)
                            .params("token", token);
                    request.execute(new StringCallback() {

                        @Override
                        public void onSuccess(Response<String> response) {

                            // Logs the raw body before parsing, so failed parses can still be
                            // inspected.
                            LogUtils2.log(response.body());

                            // Uses the raw BaseResponseData type, since only the success flag and
                            // the message are read.
                            Type type = new TypeToken<BaseResponseData>() {}.getType();
                            BaseResponseData baseResponseData = JsonUtils.parseResponse(response.body(),type);
                            // When the body cannot be parsed into a response, nothing is shown.
                            if(baseResponseData!=null) {
                                if (baseResponseData.isSuccess()) {
                                    ToastUtils.showShort("头像修改成功");
                                    // Reloads the same local path once the server confirms, so the
                                    // circle-cropped avatar matches what was uploaded.
                                    Glide.with(SysSettingActivity.this).load(path).placeholder(R.drawable.login_icon).bitmapTransform(new Transformation[]{new CircleCropTransformation
                                            (SysSettingActivity.this)}).into(headPicView);
                                } else {
                                    // Any non-success result goes to showForceLogoutDialog with
                                    // the server message, followed by a failure toast.
                                    UiHelper.showForceLogoutDialog(baseResponseData.getMessage(), SysSettingActivity.this);
                                    ToastUtils.showShort("头像修改失败");
                                }
                            }
                        }

                        @Override
                        public void onError(Response<String> response) {
                            super.onError(response);
                            // Transport-level failures only show a generic network toast, and the
                            // preview already set is left as it is.
                            ToastUtils.showLong("请检查您的网络");
                        }
                    });
                }
            }
        }).start();


    }

    /**
     * 退出
     */
    private void logout() {

        final String token = UserSession.getToken();
        final int userId = UserSession.getUserId();

        // Posts userId and token to the logout endpoint, tagged with the activity.
        PostRequest<String> request = OkGo.<String>post(ServerUrls.LOGOUT_URL).tag(SysSettingActivity.this)
                .params("userId", userId)
                .params("token", token);
        request.execute(new StringCallback() {

            @Override
            public void onSuccess(Response<String> response) {
                Type type = new TypeToken<BaseResponseData>() {}.getType();
                BaseResponseData baseResponseData = JsonUtils.parseResponse(response.body(),type);
                if(baseResponseData!=null) {
                    // The server message is toasted whether logout succeeded or not.
                    ToastUtils.showShort(baseResponseData.getMessage());
                    if (baseResponseData.isSuccess()) {
                        // On success the local session is cleared first. A ListWrapper event is
                        // then posted on EventBus so subscribers can refresh, the analytics
                        // profile is signed off, and this screen closes.
                        UserSession.setLoggedIn(false, null);
                        EventBus.getDefault().post(new ListWrapper());
                        MobclickAgent.onProfileSignOff();
                        finish();
                    } else {
                        // A rejected logout is handed to showForceLogoutDialog with the server
                        // message.
                        UiHelper.showForceLogoutDialog(baseResponseData.getMessage(), SysSettingActivity.this);
                    }

                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                // A network failure leaves the session untouched and only shows a toast.
                ToastUtils.showLong("请检查您的网络");
            }
        });
    }


    /**
     * 显示缓存大小
     */
    public void showCacheSize() {
        // Any exception while computing the size is printed, and the label keeps its previous
        // text.
        try {
            String cacheSize = CacheUtils.getCacheSize(this);
            cleanCacheView.setText(cacheSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPostStart() {
        // 初始化头像
        if(UserSession.isLoggedIn()){
            String userPic = UserSession.getUserPic();
            headPicLayout.setVisibility(View.VISIBLE);
            logoutView.setVisibility(View.VISIBLE);
            Glide.with(this).load(ServerUrls.WORKER_HEAD_IMG_URL+userPic).placeholder(R.drawable.login_icon).bitmapTransform(new Transformation[]{new CircleCropTransformation(this)}).into(headPicView);
        }else{
            // Logged out: GONE removes the rows from the layout entirely, not just from view.
            headPicLayout.setVisibility(View.GONE);
            logoutView.setVisibility(View.GONE);
        }
    }

}
