/*
 * Lets a worker edit a service introduction and choose case pictures, up to six counting those
 * already on the server, then uploads text and pictures in one multipart request. loadServiceInfo
 * fills the text box and existingCaseCount at start. openPicker uses that count to cap the photo
 * picker, or opens a preview instead. onActivityResult merges the returned paths into picPaths and
 * previewPaths, and the title-bar submit text checks the intro and calls submitService. While the
 * user edits, picPaths ends with an add-image entry built from a drawable id, and every change
 * takes it off and puts it back; previewPaths is picPaths without that entry.
 */
package com.jalsatro.masterclient.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.jalsatro.masterclient.R;
import com.jalsatro.masterclient.selectedimages.SelectedImagesAdapter;
import com.jalsatro.masterclient.base.BaseActivity;
import com.jalsatro.masterclient.decoration.TopRightSpaceDecoration;
import com.jalsatro.masterclient.global.ServerUrls;
import com.jalsatro.masterclient.global.UserSession;
import com.jalsatro.masterclient.listener.OnItemChildClickListener;
import com.jalsatro.masterclient.model.BaseResponseData;
import com.jalsatro.masterclient.model.ServiceInfo;
import com.jalsatro.masterclient.ui.widget.NoScrollRecyclerView;
import com.jalsatro.masterclient.utils.DensityUtils;
import com.jalsatro.masterclient.utils.ImageCompressor;
import com.jalsatro.masterclient.utils.JsonUtils;
import com.jalsatro.masterclient.utils.LogUtils2;
import com.jalsatro.masterclient.utils.NetworkUtils;
import com.jalsatro.masterclient.utils.UiHelper;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import me.iwf.photopicker.PhotoPicker;
import me.iwf.photopicker.PhotoPreview;

/**
 * 服务介绍和案例展示的Activity
 */
public class ServiceAndCaseActivity extends BaseActivity implements OnItemChildClickListener {

    private NoScrollRecyclerView picsRecycler;
    private EditText serviceIntroEdit;
    private GridLayoutManager layoutManager;
    private SelectedImagesAdapter adapter;
    /**
     * Chosen image paths without the trailing add entry, handed to the preview screen so preview
     * positions equal grid positions.
     */
    private ArrayList<String> previewPaths;
    //实际添加入工人案例的图片路径,并包含添加图标
    private ArrayList<String> picPaths;
    //从相册选择器选中的图片
    private ArrayList<String> selectedPhotos = new ArrayList<>();
    /**
     * Stays 0 until loadServiceInfo succeeds, so until then openPicker allows a full six new
     * pictures.
     */
    private int existingCaseCount;//服务端返回的已有案例图片数量

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_serviceandcase);
        initViews();
        initListeners();
        // Runs after initViews because its success callback writes into serviceIntroEdit.
        loadServiceInfo();
    }

    private void initViews() {
        picsRecycler = (NoScrollRecyclerView) findViewById(R.id.recycler_professionsetting_pics);
        serviceIntroEdit = (EditText) findViewById(R.id.et_professionsetting_serviceIntro);
        layoutManager = new GridLayoutManager(this, 4);
        picPaths = new ArrayList<>();
        previewPaths = new ArrayList<>();
        // The add tile is the drawable resource id turned into a string and kept as the last item,
        // which is why the click and result handlers treat index size() - 1 as the add tile.
        picPaths.add(String.valueOf(R.drawable.addimage_icon));
        adapter = new SelectedImagesAdapter(this, picPaths);
        // A 10dp gap converted to pixels for the current screen density.
        picsRecycler.addItemDecoration(new TopRightSpaceDecoration(DensityUtils.dp2px(this, 10.0F)));
        picsRecycler.setLayoutManager(layoutManager);
        picsRecycler.setAdapter(adapter);
    }

    private void initListeners() {
        adapter.setItemClickListener(this);
        // The title bar's right text, set to the submit label in initContent, triggers submission;
        // an intro that is empty after trimming is rejected before the network is checked.
        setRightTextListener(new RightTextClickListener() {
            @Override
            public void onRightTextClick() {
                String serviceInfo = serviceIntroEdit.getText().toString().trim();
                if (TextUtils.isEmpty(serviceInfo)) {
                    ToastUtils.showShort("服务介绍不能为空");
                } else {
                    if (!NetworkUtils.isNetworkAvailable(ServiceAndCaseActivity.this)) {
                        UiHelper.showNetErrorDialog(ServiceAndCaseActivity.this);
                    } else {
                        submitService(serviceInfo);
                    }
                }
            }
        });
    }

    /**
     * Shows the loading dialog, compresses each chosen picture on a new thread, then posts userId,
     * serviceInfo, token and the compressed files as one multipart request. The add tile is
     * removed from picPaths first so it is not sent as an image; the error branch and the
     * unsuccessful-reply branch put it back so the grid works again.
     */
    private void submitService(final String serviceInfo) {
        UiHelper.showLoading(this);
        // Filled by the worker thread and read afterwards by the callbacks, which pass it to
        // deleteFiles to remove the compressed copies.
        final List<File> files = new ArrayList<>();
        final int userId = UserSession.getUserId();
        final String token = UserSession.getToken();
        //移除添加图片
        picPaths.remove(picPaths.size() - 1);
        // The thread reads its own copy, as the screen may change or drop picPaths meanwhile.
        final List<String> paths = new ArrayList<>(picPaths);
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (paths.size() > 0) {
                    for (String path : paths) {
                        // Only paths that exist on disk are compressed and sent; a path with no
                        // file behind it is skipped without notice.
                        if (new File(path).exists()) {
                            File file = ImageCompressor.compress(path);
                            files.add(file);
                            try {
                                // Waits one second after each compressed image, so six pictures
                                // add about six seconds before the request starts.
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // Built only after the loop, so files already holds every compressed image; with
                // no pictures chosen the loop is skipped and the file list is empty.
                OkGo.<String>post(ServerUrls.CASE_PIC_UPLOAD_URL)
                        .tag(this)
                        .isMultipart(true)
                        .params("userId", userId)
                        .params("serviceInfo", serviceInfo)
                        .params("token", token)
                        .addFileParams("file", files)
                        .execute(new StringCallback() {
                            @Override
                            public void onSuccess(Response<String> response) {
                                // Live replies are routed into onCacheSuccess so cached and
                                // network replies share one handler.
                                onCacheSuccess(response);
                            }

                            @Override
                            public void onCacheSuccess(Response<String> response) {
                                UiHelper.dismissLoading();
                                super.onCacheSuccess(response);
                                //解析返回信息
                                Type type = new TypeToken<BaseResponseData>() {
                                }.getType();
                                BaseResponseData parseData = JsonUtils.parseResponse(response.body(), type);
                                // A body that cannot be parsed only closes the loading dialog and
                                // leaves the screen open.
                                if (parseData != null) {
                                    ToastUtils.showShort(parseData.getMessage());
                                    if (parseData.isSuccess()) {
                                        // On success the screen closes and the compressed copies
                                        // are deleted.
                                        finish();
                                        deleteFiles(files);
                                    } else {
                                        // On an unsuccessful reply the copies are deleted, the add
                                        // tile is restored and the server message is shown in the
                                        // force-logout dialog.
                                        deleteFiles(files);
                                        // picPaths is null once onDestroy has run, and this reply
                                        // can arrive after that.
                                        if (picPaths != null) {
                                            picPaths.add(String.valueOf(R.drawable.addimage_icon));
                                        }
                                        UiHelper.showForceLogoutDialog(parseData.getMessage(), ServiceAndCaseActivity.this);
                                    }
                                }
                            }

                            @Override
                            public void onError(Response<String> response) {
                                super.onError(response);
                                // A transport failure keeps the screen open: the compressed copies
                                // are deleted and the add tile is put back so the user can submit
                                // again.
                                ToastUtils.showLong("请检查您的网络");
                                UiHelper.dismissLoading();
                                deleteFiles(files);
                                if (picPaths != null) {
                                    picPaths.add(String.valueOf(R.drawable.addimage_icon));
                                }
                            }

                            @Override
                            public void onFinish() {
                                // Closes the loading dialog again at the end of the request,
                                // whatever the outcome.
                                UiHelper.dismissLoading();
                                super.onFinish();
                            }
                        });
            }
        }).start();

    }

    /**
     * Deletes the given files on a new thread; an empty list starts no thread.
     */
    private void deleteFiles(final List<File> files) {
        if (files.size() > 0) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    for (File file : files) {
                        file.delete();
                    }
                }
            }).start();
        }
    }


    @Override
    public void initContent() {
        setTitle("服务案例");
        setTitleColor(getResources().getColor(R.color.color333333));
        setTitleBarBackground(R.color.colorfafafa);
        setLeftIconVisible(true);
        setRightTextVisible(true);
        setRightText("提交");
    }

    /**
     * 打开图片选择器选择或者预览已选择图片
     */
    private void openPicker(int position) {
        // Example: with 2 pictures on the server and picPaths holding 2 chosen paths plus the add
        // tile (size 3), 2 + 3 - 1 = 4 < 6 so the click goes through, and the picker limit 7 - 2 -
        // 3 = 2 brings the total to exactly six. Once that sum reaches six, every tile, including
        // the preview ones, only shows the toast.
        if (existingCaseCount < 6&&existingCaseCount + picPaths.size() - 1 < 6) {
            // The last position is the add tile; any other position previews the chosen pictures
            // with deletion enabled, starting at the clicked one.
            if (position == picPaths.size() - 1) {
                PhotoPicker.builder()
                        .setPhotoCount(7-existingCaseCount-picPaths.size())
                        .setShowCamera(true)
                        .setShowGif(true)
                        .setPreviewEnabled(true)
                        .start(this, 0x88);
            } else {
                //预览图片
                PhotoPreview.builder()
                        .setPhotos(previewPaths)
                        .setCurrentItem(position)
                        .setShowDeleteButton(true)
                        .start(this, 0x6f);
            }
        } else {
            ToastUtils.showShort("您的案例图片已经达到6张，如果需要更换请到案例展示中删除部分图片");
        }
    }

    @Override
    public void onItemChildClick(RecyclerView.Adapter adapter, View view, int position) {
        // Only clicks coming from the picture adapter open the picker.
        if (adapter instanceof SelectedImagesAdapter) {
            openPicker(position);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picker and preview both return their list under the SELECTED_PHOTOS extra; a cancelled
        // result or missing intent leaves the lists as they were.
        if (resultCode == RESULT_OK && data != null) {
            //选择或预览图片后的回调
            ArrayList<String> selected = data.getStringArrayListExtra("SELECTED_PHOTOS");
            //requestCode=136进行图片选择
            if (requestCode == 0x88) {
                // Picker result is appended: the add tile comes off the end, the new paths are
                // added, then the tile goes back, so earlier choices are kept.
                selectedPhotos = selected;
                LogUtils.d("MasterComment", selectedPhotos.size() + "");
                if (selectedPhotos != null && selectedPhotos.size() >= 0) {
                    //移除之前的添加按钮
                    picPaths.remove(picPaths.size() - 1);
                    picPaths.addAll(selectedPhotos);
                    picPaths.add(String.valueOf(R.drawable.addimage_icon));//添加添加图片的按钮
                    adapter.notifyDataSetChanged();
                    previewPaths.clear();
                    // Rebuilt from picPaths minus the final add tile so preview positions match
                    // grid positions.
                    previewPaths.addAll(picPaths.subList(0, picPaths.size() - 1));
                }
            }
            //requestCode=111进行图片预览
            if (requestCode == 0x6f) {
                // Preview result replaces the whole list with the pictures not deleted there;
                // deleting one of three leaves two paths plus the re-added tile.
                selectedPhotos = selected;
                if (selectedPhotos != null && selectedPhotos.size() >= 0) {
                    LogUtils.d("MasterComment", "预览删除后图片数为" + selectedPhotos.size());
                    picPaths.clear();
                    picPaths.addAll(selectedPhotos);
                    picPaths.add(String.valueOf(R.drawable.addimage_icon));//添加添加图片的按钮
                    adapter.notifyDataSetChanged();
                    previewPaths.clear();
                    previewPaths.addAll(picPaths.subList(0, picPaths.size() - 1));
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the grid each time the screen comes back, such as after the picker or preview
        // closes.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.gc();
        // The upload callbacks check picPaths for null because they can run after these lists are
        // dropped here.
        if (picPaths != null) {
            picPaths.clear();
            picPaths = null;
        }
        if (previewPaths != null) {
            previewPaths.clear();
            previewPaths = null;
        }
        if (selectedPhotos != null) {
            selectedPhotos.clear();
            selectedPhotos = null;
        }

    }

    @Override
    protected void onPostStart() {
        super.onPostStart();
    }

    /**
     * 加载数据
     */
    private void loadServiceInfo() {
        // Without a network only the dialog is shown; the intro box stays empty and
        // existingCaseCount stays 0.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            UiHelper.showNetErrorDialog(this);
        } else {
            int userId = UserSession.getUserId();
            String token = UserSession.getToken();
            // Fetches the saved intro and the number of case pictures already stored; that number
            // limits how many more openPicker allows.
            OkGo.<String>post(ServerUrls.CASE_UPLOAD_URL)
                    .tag(this)
                    .params("userId", userId)
                    .params("token", token)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            // onCacheSuccess here only logs the body; the parsing follows below.
                            onCacheSuccess(response);
                            Type type = new TypeToken<BaseResponseData<ServiceInfo>>() {
                            }.getType();
                            BaseResponseData<ServiceInfo> parseData = JsonUtils.parseResponse(response.body(), type);
                            if (parseData != null) {
                                if (parseData.isSuccess()) {
                                    ServiceInfo serviceInfo = parseData.getModel();
                                    String introduction = serviceInfo.getServiceInfo();
                                    existingCaseCount = serviceInfo.getCount();
                                    // A blank saved intro leaves the edit box as it is.
                                    if (!TextUtils.isEmpty(introduction)) {
                                        serviceIntroEdit.setText(introduction);
                                    }
                                } else {
                                    // Any unsuccessful reply shows the server message in the
                                    // force-logout dialog.
                                    UiHelper.showForceLogoutDialog(parseData.getMessage(), ServiceAndCaseActivity.this);
                                }
                            }
                        }

                        @Override
                        public void onCacheSuccess(Response<String> response) {
                            super.onCacheSuccess(response);
                            LogUtils2.log(response.body());
                        }

                        @Override
                        public void onError(Response<String> response) {
                            super.onError(response);
                            ToastUtils.showLong("请检查您的网络");
                        }
                    });
        }
    }
}
