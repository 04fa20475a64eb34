/*
 * Lets the user choose a front and a back identity card photo, uploads each one as soon as it is
 * chosen, and then sends the two returned image URLs in a certification request. A tap on either
 * image sets currentSide and opens the picker or a preview. onActivityResult stores the local path
 * in photoPaths, shows it, and calls uploadImage. The upload callback writes the server URL into
 * uploadedImageUrls at index currentSide, which is read when the response arrives rather than
 * captured when the upload starts. submitIdCard sends its request only when both URLs are
 * non-empty.
 */
package com.jalsatro.masterclient.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.jalsatro.masterclient.R;
import com.jalsatro.masterclient.base.BaseActivity;
import com.jalsatro.masterclient.global.ActivityStack;
import com.jalsatro.masterclient.global.ServerUrls;
import com.jalsatro.masterclient.global.UserSession;
import com.jalsatro.masterclient.model.BaseResponseData;
import com.jalsatro.masterclient.model.IdcardSingleUploadInfo;
import com.jalsatro.masterclient.utils.ImageCompressor;
import com.jalsatro.masterclient.utils.JsonUtils;
import com.jalsatro.masterclient.utils.LogUtils2;
import com.jalsatro.masterclient.utils.NetworkUtils;
import com.jalsatro.masterclient.utils.UiHelper;
import com.google.gson.reflect.TypeToken;
import com.jaeger.library.StatusBarUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import me.iwf.photopicker.PhotoPicker;
import me.iwf.photopicker.PhotoPreview;

/**
 * 实名认证Activity
 */
public class IdConfirmActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Index 0 is the front image and 1 the back, the same indexing used by currentSide, photoPaths
     * and uploadedImageUrls.
     */
    private ImageView[] photoViews = new ImageView[2];

    private ImageView frontImageView, backImageView;
    private TextView commitView;

    /**
     * Local file path per side. An absent key yields null and a deleted photo is stored as "", and
     * TextUtils.isEmpty treats both as no photo.
     */
    private Map<Integer, String> photoPaths;
    private ArrayList<String> selectedPhotos;
    //保存上传图片的url
    String[] uploadedImageUrls = new String[2];
    /**
     * onClick sets this to 0 or 1 before starting the picker or preview. The result handler and
     * the upload callback use it directly as an array index.
     */
    private int currentSide = -1;
    /**
     * Holds the last path handed to uploadImage. Nothing in this class reads it afterwards.
     */
    private String currentPhotoPath;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_idconfirm);
        // initViews has to run first, because bindListeners sets listeners on the view fields it
        // assigns.
        initViews();
        bindListeners();
    }

    @Override
    public void initContent() {
        // Gives the status bar and title bar the same light colour, uses dark title text, and
        // shows the left icon.
        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorfafafa));
        setTitleBarBackground(R.color.colorfafafa);
        setTitleTextColor(getResources().getColor(R.color.color333333));
        setLeftIconVisible(true);
        setTitleText("实名认证");
    }

    private void initViews() {
        frontImageView = (ImageView) findViewById(R.id.iv_idconfirm_idCardFront);
        photoViews[0] = frontImageView;
        backImageView = (ImageView) findViewById(R.id.iv_idconfirm_idCardBack);
        photoViews[1] = backImageView;
        photoPaths = new HashMap<>();
        selectedPhotos = new ArrayList<>();
        commitView = (TextView) findViewById(R.id.tv_idconfirm_commit);
    }

    private void bindListeners() {
        frontImageView.setOnClickListener(this);
        backImageView.setOnClickListener(this);
        commitView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_idconfirm_idCardFront:
                currentSide = 0;
                choosePhoto();
                break;
            case R.id.iv_idconfirm_idCardBack:
                currentSide = 1;
                choosePhoto();
                break;
            case R.id.tv_idconfirm_commit:
                // The network is checked here because submitIdCard does no connectivity check of
                // its own.
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    UiHelper.showNetErrorDialog(this);
                    return;
                }
                submitIdCard();
                break;
        }
    }

    // no photo yet for this side: open the picker (233), otherwise preview the chosen one (110)
    private void choosePhoto() {
        // For a side never chosen, photoPaths.get returns null, which counts as empty and opens
        // the picker.
        if (TextUtils.isEmpty(photoPaths.get(currentSide))) {
            PhotoPicker.builder()
                    .setPhotoCount(1)
                    .setShowCamera(true)
                    .setShowGif(true)
                    .setPreviewEnabled(true)
                    .start(this, 233);
        } else {
            // The field list is reused as the preview input and cleared first, so the preview
            // holds only this side's photo.
            selectedPhotos.clear();
            selectedPhotos.add(photoPaths.get(currentSide));
            PhotoPreview.builder()
                    .setPhotos(selectedPhotos)
                    .setCurrentItem(0)
                    .setShowDeleteButton(true)
                    .start(this, 110);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            // This local shadows the field of the same name; only the result extra is read into
            // it.
            ArrayList<String> selectedPhotos;
            selectedPhotos = data.getStringArrayListExtra("SELECTED_PHOTOS");
            if (requestCode == 233) {
                // An empty selection stores "" and shows the placeholder drawable. Such a side is
                // then not uploaded, because the path check further down fails.
                photoPaths.put(currentSide, selectedPhotos.size() > 0 ? selectedPhotos.get(0) : "");
                Glide.with(this).load(selectedPhotos.size() > 0 ? selectedPhotos.get(0) : com.jalsatro.masterclient.R.drawable.addphoto_bg).into(photoViews[currentSide]);
            }
            if (requestCode == 110) {
                // An empty list from the preview means the user deleted the photo. The path, the
                // image and the uploaded URL are all reset, so submitIdCard will ask for this side
                // again, and no upload happens.
                if (selectedPhotos.size() <= 0) {
                    photoPaths.put(currentSide, "");
                    Glide.with(this).load(com.jalsatro.masterclient.R.drawable.addphoto_bg).into(photoViews[currentSide]);
                    uploadedImageUrls[currentSide] = "";
                    return;
                }
                // If the preview returns the same path, the method stops here, so an image that is
                // already uploaded is not sent again.
                if (photoPaths.get(currentSide).equals(selectedPhotos.get(0))) {
                    return;
                }
                photoPaths.put(currentSide, selectedPhotos.size() > 0 ? selectedPhotos.get(0) : "");
                Glide.with(this).load(selectedPhotos.size() > 0 ? selectedPhotos.get(0) : com.jalsatro.masterclient.R.drawable.addphoto_bg).into(photoViews[currentSide]);
            }
            // This is reached after a picker result or a preview that returned a different photo.
            // Any non-empty path is uploaded straight away.
            currentPhotoPath = photoPaths.get(currentSide);
            if (!TextUtils.isEmpty(currentPhotoPath)) {
                uploadImage(currentPhotoPath);
            }
        }
    }

    /**
     * The method checks the network and the file, shows the loading indicator, compresses on a
     * worker thread, then posts a multipart upload from the main thread. A missing file returns
     * before the loading indicator appears.
     */
    private void uploadImage(final String imagePath) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            UiHelper.showNetErrorDialog(this);
            return;
        }

        // The user ID and token are read once here, so the request sends the session values from
        // the moment the upload started.
        final int userId = UserSession.getUserId();
        final String token = UserSession.getToken();

        File file = new File(imagePath);
        if (!file.exists()) {
            return;
        }

        UiHelper.showLoading(this);

        // compress off the main thread, then upload from the main thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The image is compressed twice, and the second pass works on the file produced by
                // the first.
                File compressedFile = ImageCompressor.compress(imagePath);
                compressedFile = ImageCompressor.compress(compressedFile.getPath());
                LogUtils2.log(compressedFile.length() + "压缩后");

                final File finalCompressedFile = compressedFile;
                // The OkGo request is started on the main thread, so its callbacks also touch the
                // views and dismiss the loading indicator there.
                UiHelper.postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        OkGo.<String>post(ServerUrls.UPLOAD_URL)
                                .isMultipart(true)
                                .params("file", finalCompressedFile)
                                .params("userId", userId)
                                .params("token", token)
                                .execute(new StringCallback() {
                                    @Override
                                    public void onSuccess(Response<String> response) {
                                        UiHelper.dismissLoading();
                                        // An anonymous TypeToken subclass keeps the full generic
                                        // type, so the parser can build the nested model.
                                        Type type = new TypeToken<BaseResponseData<IdcardSingleUploadInfo>>() {
                                        }.getType();
                                        BaseResponseData<IdcardSingleUploadInfo> data = JsonUtils.parseResponse(response.body(), type);
                                        // If the body fails to parse to null, the loading
                                        // indicator is dismissed but no message is shown and the
                                        // URL stays unchanged.
                                        if (data != null) {
                                            if (data.isSuccess()) {
                                                IdcardSingleUploadInfo model = data.getModel();
                                                if (model != null) {
                                                    // Only a successful response with a model fills the
                                                    // URL. Without one, this side stays unsubmittable
                                                    // even though the image is shown.
                                                    uploadedImageUrls[currentSide] = model.getImgurl();

                                                    ToastUtils.showShort("上传成功");
                                                }
                                            } else {
                                                // On a failure response, the server message goes
                                                // both to UiHelper.showForceLogoutDialog and to a
                                                // short toast.
                                                UiHelper.showForceLogoutDialog(data.getMessage(), IdConfirmActivity.this);
                                                ToastUtils.showShort(data.getMessage());
                                            }
                                        }
                                    }

                                    @Override
                                    public void onError(Response<String> response) {
                                        // On a transport error, the stored URL is left as it was,
                                        // so a side keeps any earlier successful URL.
                                        super.onError(response);
                                        ToastUtils.showLong("请检查您的网络");
                                        UiHelper.dismissLoading();
                                    }
                                });
                    }
                });
            }
        }).start();
    }

    private void submitIdCard() {
        // Both sides are checked in order. For example, with only the back uploaded,
        // uploadedImageUrls[0] is empty, so the front-side toast appears and no request is made.
        if (TextUtils.isEmpty(uploadedImageUrls[0])) {
            ToastUtils.showShort("请添加身份证正面照");
            return;
        }
        if (TextUtils.isEmpty(uploadedImageUrls[1])) {
            ToastUtils.showShort("请添加身份证反面照");
            return;
        }

        UiHelper.showLoading(this);
        final String token = UserSession.getToken();
        // This is a plain form post of the user ID as a string, both uploaded URLs and the token.
        // No files are sent here.
        OkGo.<String>post(ServerUrls.CERTIFICATION_URL)
                .params("userId", UserSession.getUserId() + "")
                .params("frontUrl", uploadedImageUrls[0])
                .params("backUrl", uploadedImageUrls[1])
                .params("token", token)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        UiHelper.dismissLoading();
                        Type type = new TypeToken<BaseResponseData<?>>() {
                        }.getType();
                        // Only isSuccess and getMessage are used, so the payload type is left
                        // unspecified.
                        BaseResponseData data = JsonUtils.parseResponse(response.body(), type);
                        if (data != null) {
                            if (data.isSuccess()) {
                                ToastUtils.showShort("上传成功");
                                // Success closes the screen. On failure the screen stays open with
                                // the URLs intact, so the user can submit again.
                                finish();
                            } else {
                                ToastUtils.showShort(data.getMessage());
                                UiHelper.showForceLogoutDialog(data.getMessage(), IdConfirmActivity.this);
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        ToastUtils.showLong("请检查您的网络");
                        UiHelper.dismissLoading();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the preview list and unregisters this activity from ActivityStack.
        selectedPhotos.clear();
        ActivityStack.removeActivity(this);
    }
}
