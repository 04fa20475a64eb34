/*
 * Shows the worker's stored case pictures in a three-column grid and lets one be deleted from a
 * full-screen preview. loadCases fetches the list and attaches the adapter only when data arrives.
 * A tap opens just that picture in PhotoPreview and remembers its position. If the preview returns
 * with no pictures left, deleteCase removes that case on the server and reloads the list. cases
 * and clickedPosition carry state between these steps, so the delete acts on the item at the
 * remembered position in cases.
 */
package com.jalsatro.masterclient.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.blankj.utilcode.util.ToastUtils;
import com.jalsatro.masterclient.R;
import com.jalsatro.masterclient.showcase.ShowCaseAdapter;
import com.jalsatro.masterclient.base.BaseActivity;
import com.jalsatro.masterclient.decoration.GridSpaceDecoration;
import com.jalsatro.masterclient.global.ServerUrls;
import com.jalsatro.masterclient.global.UserSession;
import com.jalsatro.masterclient.listener.OnItemChildClickListener;
import com.jalsatro.masterclient.model.BaseResponseData;
import com.jalsatro.masterclient.model.ShowCaseInfo;
import com.jalsatro.masterclient.utils.DensityUtils;
import com.jalsatro.masterclient.utils.JsonUtils;
import com.jalsatro.masterclient.utils.LogUtils2;
import com.jalsatro.masterclient.utils.UiHelper;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import me.iwf.photopicker.PhotoPreview;

public class ShowCaseActivity extends BaseActivity implements OnItemChildClickListener {

    private RecyclerView caseRecycler;
    private GridLayoutManager layoutManager;
    private ShowCaseAdapter adapter;
    /**
     * Holds the single picture URL sent to the preview; later replaced by the list the preview
     * returns.
     */
    private ArrayList<String> previewPaths;
    /**
     * Last list from the server; null until the first successful load, and indexed by grid
     * position.
     */
    private List<ShowCaseInfo.CasePicInfo> cases;
    /**
     * Position of the tapped picture, kept because the delete happens later, in onActivityResult.
     */
    private int clickedPosition;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_showcase);
        initViews();
        initListeners();
    }

    private void initViews() {
        caseRecycler = (RecyclerView) findViewById(R.id.recycler_showcase_pics);
        layoutManager = new GridLayoutManager(this, 3);
        caseRecycler.setLayoutManager(layoutManager);
        // Three columns with a 10dp gap converted to pixels.
        caseRecycler.addItemDecoration(new GridSpaceDecoration(DensityUtils.dp2px(this, 10.0F)));
        previewPaths = new ArrayList<>();
        adapter = new ShowCaseAdapter(this);
        // Starts the request here; the adapter gets its click listener in initListeners right
        // after this.
        loadCases();
    }

    private void initListeners() {
        adapter.setItemClickListener(this);
    }

    @Override
    public void initContent() {
        setTitle("案例展示");
        setTitleColor(getResources().getColor(R.color.color333333));
        setTitleBarBackground(R.color.colorfafafa);
        setLeftIconVisible(true);
    }

    @Override
    protected void initStatusBar() {
        com.jaeger.library.StatusBarUtil.setColor(this, getResources().getColor(R.color.colorfafafa));
    }

    @Override
    protected void onPostStart() {
        super.onPostStart();
    }

    /**
     * 加载案例列表
     */
    private void loadCases() {
        // Shows the loading dialog, posts userId and token, and on success hands the case list to
        // the adapter; also called again to refresh after a delete.
        UiHelper.showLoading(this);
        int userId = UserSession.getUserId();
        String token = UserSession.getToken();
        OkGo.<String>post(ServerUrls.CASE_LIST_URL)
                .tag(this)
                .params("userId", userId)
                .params("token", token)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // Live replies go through the same handler as cached ones.
                        onCacheSuccess(response);
                    }

                    @Override
                    public void onCacheSuccess(Response<String> response) {
                        UiHelper.dismissLoading();
                        super.onCacheSuccess(response);
                        LogUtils2.log(response.body());
                        Type type = new TypeToken<BaseResponseData<ShowCaseInfo>>() {
                        }.getType();
                        BaseResponseData parseData = JsonUtils.parseResponse(response.body(), type);
                        if (parseData != null) {
                            if (parseData.isSuccess()) {
                                // The raw BaseResponseData is cast because it was parsed with
                                // ShowCaseInfo as its model type.
                                ShowCaseInfo showCaseInfo = (ShowCaseInfo) parseData.getModel();
                                cases = showCaseInfo.getCaseList();
                                adapter.setItems(cases);
                                // The adapter is attached only here, so the grid stays empty until
                                // the first successful reply; each reload attaches it again with
                                // the new items.
                                caseRecycler.setAdapter(adapter);
                            } else {
                                UiHelper.showForceLogoutDialog(parseData.getMessage(), ShowCaseActivity.this);
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        ToastUtils.showLong("请检查您的网络");
                        UiHelper.dismissLoading();
                        super.onError(response);
                    }

                    @Override
                    public void onFinish() {
                        // Closes the loading dialog again after either outcome.
                        UiHelper.dismissLoading();
                        super.onFinish();
                    }
                });

    }

    @Override
    public void onItemChildClick(RecyclerView.Adapter adapter, View view, int position) {
        // Remembered for deleteCase, which runs only after the preview returns.
        clickedPosition = position;
        previewPaths.clear();
        // The full URL is the case image base URL plus the picture's path from the list; only this
        // one picture is previewed, so the preview opens at index 0.
        previewPaths.add(ServerUrls.WORKER_CASE_IMG_URL + cases.get(position).getPicUrl());
        PhotoPreview.builder()
                .setPhotos(previewPaths)
                .setCurrentItem(0)
                .setShowDeleteButton(true)
                .start(this, 0x3e9);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            //选择或预览图片后的回调
            ArrayList<String> selected = data.getStringArrayListExtra("SELECTED_PHOTOS");
            // The preview returns the pictures the user kept; an empty list means the one shown
            // picture was deleted, which triggers the server delete, while keeping it changes
            // nothing.
            if (requestCode == 0x3e9) {
                previewPaths = selected;
                if (previewPaths.size() <= 0) {
                    deleteCase();
                }
            }
        }
    }

    private void deleteCase() {
        // clickedPosition from the tap that opened the preview picks the caseId to send.
        ShowCaseInfo.CasePicInfo casePicInfo = cases.get(clickedPosition);
        int userId = UserSession.getUserId();
        String token = UserSession.getToken();
        OkGo.<String>post(ServerUrls.DEL_CASE_URL)
                .tag(this)
                .params("caseId", casePicInfo.getCaseId())
                .params("userId", userId)
                .params("token", token)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        onCacheSuccess(response);
                    }

                    @Override
                    public void onCacheSuccess(Response<String> response) {
                        super.onCacheSuccess(response);
                        LogUtils2.log(response.body());
                        Type type = new TypeToken<BaseResponseData>() {
                        }.getType();
                        BaseResponseData parseData = JsonUtils.parseResponse(response.body(), type);
                        if (parseData != null) {
                            if (parseData.isSuccess()) {
                                // A successful delete reloads the whole list instead of removing
                                // the item locally, so positions in cases match the grid again.
                                loadCases();
                                ToastUtils.showShort("案例图片删除成功");
                            } else {
                                // Failure shows the server message in the force-logout dialog and
                                // then a fixed failure toast.
                                UiHelper.showForceLogoutDialog(parseData.getMessage(), ShowCaseActivity.this);
                                ToastUtils.showShort("案例图片删除失败");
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
}
