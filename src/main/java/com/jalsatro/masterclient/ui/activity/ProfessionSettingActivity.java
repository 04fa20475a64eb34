/*
 * Lets a worker choose up to three work types, attach one certificate image per type slot, set an
 * address and hourly wage, and submit them to the server. onCreate loads the saved settings, and
 * fillData copies them into the slot maps, the views and certImageUrls. Slot indexes 0 to 2 (main,
 * second, third) tie together professionViews, professionInfoMap, certImageViews, certImagePaths
 * and certImageUrls. currentSlot and currentCertIndex are set before the work type dialog or the
 * image picker opens, so that the later callbacks know which slot to update. A picked certificate
 * is uploaded at once, and submit sends the joined uploaded paths with the coordinates from the
 * last successful geocode.
 */
package com.jalsatro.masterclient.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.jalsatro.masterclient.R;
import com.jalsatro.masterclient.profession.ProfessionAdapter;
import com.jalsatro.masterclient.base.BaseActivity;
import com.jalsatro.masterclient.global.ProfessionCache;
import com.jalsatro.masterclient.global.ServerUrls;
import com.jalsatro.masterclient.global.UserSession;
import com.jalsatro.masterclient.model.BaseResponseData;
import com.jalsatro.masterclient.model.IdcardSingleUploadInfo;
import com.jalsatro.masterclient.model.ProfessionInfo;
import com.jalsatro.masterclient.model.ProfessionSettingInfo;
import com.jalsatro.masterclient.utils.DensityUtils;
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
import com.lzy.okgo.request.PostRequest;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.ListHolder;
import com.orhanobut.dialogplus.OnItemClickListener;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.iwf.photopicker.PhotoPicker;
import me.iwf.photopicker.PhotoPreview;

public class ProfessionSettingActivity extends BaseActivity implements View.OnClickListener, GeocodeSearch.OnGeocodeSearchListener {

    private TextView mainProfessionView;
    private TextView secondProfessionView;
    private TextView thirdProfessionView;
    private TextView addressView;
    private EditText wagePerHourEdit;
    private ImageView mainCertView;
    private ImageView secondCertView;
    private ImageView thirdCertView;
    private LinearLayout addressDetailLayout;
    private DialogPlus professionDialog;
    private List<ProfessionInfo> professionList;
    /**
     * Stays -1 until showProfessionDialog sets it, and then indexes both professionInfoMap and
     * professionViews in onProfessionSelected.
     */
    private int currentSlot = -1;//当前点击的工种位置
    /**
     * Index 0 holds the main work type view and indexes 1 and 2 the second and third; initView
     * fills the array.
     */
    TextView[] professionViews = new TextView[3];
    /**
     * Maps a slot index to its chosen work type; a slot with no choice has no key, and
     * validateForm requires key 0.
     */
    Map<Integer, ProfessionInfo> professionInfoMap;
    /**
     * Certificate image views in the same slot order as professionViews.
     */
    ImageView[] certImageViews = new ImageView[3];
    /**
     * Set by onClick before pickCertImage, then read by onActivityResult and the upload callback
     * to find the slot the image belongs to.
     */
    private int currentCertIndex = -1;
    /**
     * Slot to image path: a local file path, a full server URL after fillData, or "" when cleared.
     */
    Map<Integer, String> certImagePaths;
    //用于提示需要上传证书的工种
    private TextView certificateWarnView;
    private String currentImagePath;
    /**
     * A slot counts as uploaded only when its entry is non-empty; it is written by a finished
     * upload or by fillData and cleared when the image is deleted in the preview.
     */
    private String[] certImageUrls = new String[3];//调用接口后返回的图片地址
    /**
     * Written only by onGeocodeSearched, so both stay 0.0 until a geocode succeeds, and submit
     * sends them as they are.
     */
    private double longitude;
    private double latitude;
    //城市名称
    private String cityName;
    /**
     * Reused for each preview and refilled with the one current image path before PhotoPreview
     * starts.
     */
    ArrayList<String> selectedPhotos;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The maps are created before the views and the network load because fillData and the
        // click handlers write to them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_professonsetting);
        professionInfoMap = new HashMap<>();
        certImagePaths = new HashMap<>();
        selectedPhotos = new ArrayList<>();
        initView();
        initListener();
        // Runs last because its response handler fills the views and maps made above.
        loadProfessionSetting();
    }

    @Override
    public void initContent() {
        setTitleText("接工设置");
        setTitleTextColor(getResources().getColor(R.color.color333333));
        setTitleBarBackground(R.color.colorfafafa);
        setLeftIconVisible(true);
        setRightTextVisible(true);
        // The right title text acts as the submit button; its click handler is set in
        // initListener.
        setRightText("提交");
    }

    @Override
    protected void initStatusBar() {
        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorfafafa));
    }

    private void initView() {
        addressView = (TextView) findViewById(R.id.tv_professionsetting_address);
        mainProfessionView = (TextView) findViewById(R.id.tv_professionsetting_mainProfession);
        professionViews[0] = mainProfessionView;
        secondProfessionView = (TextView) findViewById(R.id.tv_professionsetting_secondProfession);
        professionViews[1] = secondProfessionView;
        thirdProfessionView = (TextView) findViewById(R.id.tv_professionsetting_thirdProfession);
        professionViews[2] = thirdProfessionView;
        mainCertView = (ImageView) findViewById(R.id.iv_professionsetting_mainCert);
        certImageViews[0] = mainCertView;
        secondCertView = (ImageView) findViewById(R.id.iv_professionsetting_secondCert);
        certImageViews[1] = secondCertView;
        thirdCertView = (ImageView) findViewById(R.id.iv_professionsetting_thirdCert);
        certImageViews[2] = thirdCertView;
        addressDetailLayout = (LinearLayout) findViewById(R.id.linear_professionsetting_addressDetail);
        certificateWarnView = (TextView) findViewById(R.id.tv_professionsetting_certificateWarn);
        wagePerHourEdit = (EditText) findViewById(R.id.et_professionsetting_wagePerHour);
        professionList = new ArrayList<>();
    }

    private void initListener() {
        mainProfessionView.setOnClickListener(this);
        secondProfessionView.setOnClickListener(this);
        thirdProfessionView.setOnClickListener(this);
        mainCertView.setOnClickListener(this);
        secondCertView.setOnClickListener(this);
        thirdCertView.setOnClickListener(this);
        addressDetailLayout.setOnClickListener(this);

        setRightTextListener(new BaseActivity.RightTextClickListener() {
            @Override
            public void onRightTextClick() {
                //检查数据的合法性
                if (validateForm()) {
                    // Validation runs before the network check, so form errors are shown even when
                    // offline.
                    if (!NetworkUtils.isNetworkAvailable(ProfessionSettingActivity.this)) {
                        UiHelper.showNetErrorDialog(ProfessionSettingActivity.this);
                        return;
                    }
                    submit();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The certificate cases set currentCertIndex before pickCertImage, because the picker
        // result comes back in onActivityResult with no slot of its own.
        switch (v.getId()) {
            case R.id.linear_professionsetting_addressDetail:
                // Request code 1001 is the one onActivityResult treats as an address pick.
                startActivityForResult(new Intent(this, MyLocationActivity.class), 1001);
                break;
            case R.id.tv_professionsetting_mainProfession:
                showProfessionDialog(0);
                break;
            case R.id.tv_professionsetting_secondProfession:
                showProfessionDialog(1);
                break;
            case R.id.tv_professionsetting_thirdProfession:
                showProfessionDialog(2);
                break;
            case R.id.iv_professionsetting_mainCert:
                currentCertIndex = 0;
                pickCertImage();
                break;
            case R.id.iv_professionsetting_secondCert:
                currentCertIndex = 1;
                pickCertImage();
                break;
            case R.id.iv_professionsetting_thirdCert:
                currentCertIndex = 2;
                pickCertImage();
                break;
        }
    }

    private void showProfessionDialog(int index) {
        // Set before showing so that a selection made in a reused dialog goes to the slot just
        // tapped.
        currentSlot = index;
        // The dialog is built on the first tap and reused afterwards for all three slots.
        if (professionDialog != null) {
            professionDialog.show();
        } else {
            // The adapter holds the same professionList instance that onPostStart fills in place with
            // clear/addAll.
            professionDialog = DialogPlus.newDialog(this)
                    .setContentHolder(new ListHolder())
                    .setCancelable(true)
                    .setHeader(R.layout.layout_header_selectprofession)
                    .setAdapter(new ProfessionAdapter(this, professionList))
                    .setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(DialogPlus dialog, Object item, View view, int position) {
                            // Skips position -1 so that only real list rows index into
                            // professionList.
                            if (position != -1) {
                                onProfessionSelected(dialog, position);
                            }
                        }
                    })
                    .setGravity(android.view.Gravity.CENTER)
                    .setContentWidth(DensityUtils.dp2px(ProfessionSettingActivity.this, 270))
                    .setContentHeight(DensityUtils.dp2px(ProfessionSettingActivity.this, 400))
                    .create();
            professionDialog.show();
        }
    }

    //在工种弹框中选某个工种
    private void onProfessionSelected(DialogPlus dialog, int position) {
        // position indexes professionList, which is the same list the dialog's adapter displays.
        ProfessionInfo professionInfo = professionList.get(position);
        //首先判断此工种是否存在于属性的集合中，若存在就返回
        int workTypeId = professionInfo.getWorkTypeId();
        // Checks every slot, including the one being edited, so picking the type a slot already
        // holds shows the toast. For example, if slot 1 holds type 5, choosing type 5 for slot 2
        // or again for slot 1 is rejected.
        for (Integer key : professionInfoMap.keySet()) {
            ProfessionInfo info = professionInfoMap.get(key);
            if (info != null && info.getWorkTypeId() == workTypeId) {
                ToastUtils.showShort("不能选择相同的工种");
                return;
            }
        }
        professionInfoMap.put(currentSlot, professionInfo);
        professionViews[currentSlot].setText(professionInfo.getWorkTypeName());
        //更新工种旁边的一行需要证书的字符串
        updateCertificateWarn();
        dialog.dismiss();
    }

    /**
     * 更新工种旁边的一行需要证书的字符串
     */
    private void updateCertificateWarn() {
        // Joins the names of the chosen types that need a certificate. With two such types A and B
        // the text becomes "请上传您的A证书,B证书"; with none it falls back to the default string resource.
        StringBuilder res = new StringBuilder();
        for (Integer key : professionInfoMap.keySet()) {
            ProfessionInfo info = professionInfoMap.get(key);
            //若需要证书
            if (info.getIsNeedCertificate() == 0) {
                if (TextUtils.isEmpty(res.toString().trim())) {
                    res.append("请上传您的" + info.getWorkTypeName() + "证书");
                } else {
                    res.append("," + info.getWorkTypeName() + "证书");
                }
            }
        }
        //若没有需要证书的工种就显示默认提示
        if (TextUtils.isEmpty(res.toString().trim())) {
            certificateWarnView.setText(getResources().getString(R.string.certificateWarn));
        } else {
            certificateWarnView.setText(res.toString().trim());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled results and results without data are ignored.
        if (resultCode == RESULT_OK && data != null) {
            //1001为选择地理位置的
            if (requestCode == 1001) {

                // cityName is stored before geocodeAddress is called because the geocode query is
                // built from it.
                String address = data.getStringExtra("address");
                addressView.setText(address);
                cityName = data.getStringExtra("city");
                geocodeAddress(address);
            } else {
                // Request 233 comes from the first pick and request 110 from the preview of an
                // existing image, both started in pickCertImage.
                ArrayList<String> photos =
                        data.getStringArrayListExtra("SELECTED_PHOTOS");
                //第一次选择证书
                if (requestCode == 233) {
                    //存储返回的本地图片路径
                    certImagePaths.put(currentCertIndex, photos.size() > 0 ? photos.get(0) : "");
                    // Stores "" and shows the placeholder when the picker returns no photo.
                    Glide.with(this).load(photos.size() > 0 ? photos.get(0) : R.drawable.addimage_icon).into(certImageViews[currentCertIndex]);
                }
                //再进入选取的证书图片，重新选取了证书
                if (requestCode == 110) {
                    //没有选择图片
                    if (photos.size() <= 0) {
                        //将之前所有的都置空
                        certImagePaths.put(currentCertIndex, "");
                        // Clearing the certificate also clears its uploaded URL, so
                        // countUploadedCerts stops counting this slot.
                        Glide.with(this).load(R.drawable.addimage_icon).into(certImageViews[currentCertIndex]);
                        certImageUrls[currentCertIndex] = "";
                        return;
                    }
                    //若重新选取的图片与之前相同就不再处理
                    if (certImagePaths.get(currentCertIndex).equals(photos.get(0))) {
                        return;
                    }
                    certImagePaths.put(currentCertIndex, photos.size() > 0 ? photos.get(0) : "");
                    Glide.with(this).load(photos.size() > 0 ? photos.get(0) : R.drawable.addimage_icon).into(certImageViews[currentCertIndex]);

                }
                //拿关于证书的图片路径去上传图片
                currentImagePath = certImagePaths.get(currentCertIndex);
                if (TextUtils.isEmpty(currentImagePath)) {
                    return;
                }
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    UiHelper.showNetErrorDialog(this);
                    return;
                }
                uploadImage(currentImagePath);
            }
        }
    }

    private void pickCertImage() {
        //如果没有选择过这张图，就直接进端口
        if (TextUtils.isEmpty(certImagePaths.get(currentCertIndex))) {
            PhotoPicker.builder()
                    .setPhotoCount(1)
                    .setShowCamera(true)
                    .setShowGif(true)
                    .setPreviewEnabled(true)
                    .start(this, 233);
        } else {
            //如果已经选择过，进预览端口
            selectedPhotos.clear();
            selectedPhotos.add(certImagePaths.get(currentCertIndex));
            PhotoPreview.builder()
                    .setPhotos(selectedPhotos)
                    .setCurrentItem(0)// 索引值，0
                    .setShowDeleteButton(true)
                    .start(ProfessionSettingActivity.this, 110);

        }

    }

    /**
     * Requires a main work type and at least as many uploaded certificates as work types
     * that need one. Only totals are compared: two required and two uploaded in any slots pass.
     */
    private boolean validateForm() {
        //首先判断主要工种是否为空
        if (professionInfoMap.get(0) == null) {
            ToastUtils.showShort("您尚未选择主要工种");
            return false;
        }
        int needCertCount = countNeedCertProfessions();
        int hasUploadCertCount = countUploadedCerts();
        // Only totals are compared. For example, if slots 0 and 2 both need certificates and one
        // upload exists, 1 < 2 and the form is rejected.
        if (hasUploadCertCount < needCertCount) {
            ToastUtils.showShort("您有证书未上传");
            return false;
        }
        return true;
    }

    /**
     * Counts the chosen types whose certificate flag is 0.
     */
    private int countNeedCertProfessions() {
        //先判断选择了哪个工种，有几个工种需要证书
        int needCertCount = 0;
        for (Integer key : professionInfoMap.keySet()) {
            ProfessionInfo info = professionInfoMap.get(key);
            if (info.getIsNeedCertificate() == 0) {
                needCertCount++;
            }
        }
        return needCertCount;
    }

    /**
     * Counts the slots whose certificate the server holds: non-empty entries of certImageUrls, set
     * by a finished upload or by fillData. A picked image whose upload failed does not count.
     */
    private int countUploadedCerts() {
        int hasUploadCertCount = 0;
        for (String url : certImageUrls) {
            if (!TextUtils.isEmpty(url)) {
                hasUploadCertCount++;
            }
        }
        return hasUploadCertCount;
    }

    /**
     * 上传证书图片
     */
    private void uploadImage(final String path) {
        // A path that is not an existing file, such as a server URL, is skipped without an upload.
        File file = new File(path);
        if (!file.exists()) {
            return;
        }
        UiHelper.showLoading(this);//耗时操作,显示加载框
        // Compression and the request start on a new thread, and the loading dialog shown above is
        // dismissed in both callbacks.
        new Thread(new Runnable() {
            @Override
            public void run() {
                //压缩图片再上传
                File resultFile = ImageCompressor.compress(path);
                LogUtils2.log(resultFile.length() + "压缩后");
                // Sends the compressed file as the multipart field "file".
                PostRequest post = OkGo.post(ServerUrls.UPLOAD_VALIDATE_URL).isMultipart(true);
                post.params("file", resultFile);
                post.execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        UiHelper.dismissLoading();
                        Type type = new TypeToken<BaseResponseData<IdcardSingleUploadInfo>>() {
                        }.getType();
                        BaseResponseData<IdcardSingleUploadInfo> responseData = JsonUtils.parseResponse(response.body(), type);
                        if (responseData == null) {
                            return;
                        }
                        if (responseData.isSuccess()) {
                            IdcardSingleUploadInfo info = responseData.getModel();
                            if (info == null) {
                                return;
                            }
                            String serverImagePath = info.getImgurl();
                            // The returned path goes into the slot that currentCertIndex holds
                            // when the response arrives.
                            certImageUrls[currentCertIndex] = serverImagePath;
                            ToastUtils.showShort("上传成功" + serverImagePath);
                        } else {
                            // On a server failure certImageUrls is left unchanged, so this slot
                            // does not count as uploaded.
                            ToastUtils.showShort(responseData.getMessage());
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        ToastUtils.showShort("请检查您的网络");
                        UiHelper.dismissLoading();
                    }
                });
            }
        }).start();
    }

    /**
     * 提交设置
     */
    private void submit() {
        // submit is only called after validateForm, so slot 0 holds a type and the main type read
        // below is never null.
        UiHelper.showLoading(this);
        int userId = UserSession.getUserId();
        String address = addressView.getText().toString().trim();
        String wagePerHour = wagePerHourEdit.getText().toString().trim();
        //若没有填的话，就用工资输入框的hint作为值
        wagePerHour = TextUtils.isEmpty(wagePerHour) ? wagePerHourEdit.getHint().toString().trim() : wagePerHour;
        ProfessionInfo mainProfessionInfo = professionInfoMap.get(0);
        String mainProfessionId = String.valueOf(mainProfessionInfo.getWorkTypeId());
        String mainIsNeedCert = String.valueOf(mainProfessionInfo.getIsNeedCertificate());
        ProfessionInfo secondProfessionInfo = professionInfoMap.get(1);
        // An empty slot is sent with type id 0 and need flag 1, so it reads as a type that needs
        // no certificate. For example, with only main type 7 chosen: mainWork=7, secondWork=0,
        // secondNeed=1, thirdWork=0, thirdNeed=1.
        String secondProfessionId = String.valueOf(secondProfessionInfo == null ? 0 : secondProfessionInfo.getWorkTypeId());
        String secondIsNeedCert = String.valueOf(secondProfessionInfo == null ? 1 : secondProfessionInfo.getIsNeedCertificate());
        ProfessionInfo thirdProfessionInfo = professionInfoMap.get(2);
        String thirdProfessionId = String.valueOf(thirdProfessionInfo == null ? 0 : thirdProfessionInfo.getWorkTypeId());
        String thirdIsNeedCert = String.valueOf(thirdProfessionInfo == null ? 1 : thirdProfessionInfo.getIsNeedCertificate());
        //合成证书图片路径
        String urls = joinCertImageUrls();
        String lon = String.valueOf(longitude);
        String lat = String.valueOf(latitude);
        // Tagged with the activity, like the load request.
        PostRequest post = OkGo.post(ServerUrls.FIRST_IMPROVE_URL).tag(this);
        post.params("userId", userId)//用户id
                .params("address", address)//地址
                .params("price", wagePerHour)//工资
                .params("lon", lon)//经度
                .params("lat", lat)//纬度
                .params("cityName", cityName)//城市
                .params("mainWork", mainProfessionId)//主要工种id
                .params("secondWork", secondProfessionId)//第二工种id
                .params("thirdWork", thirdProfessionId)//第三工种id
                .params("mainNeed", mainIsNeedCert)//主要工种是否需要证书
                .params("secondNeed", secondIsNeedCert)//第二工种是否需要证书
                .params("thirdNeed", thirdIsNeedCert)//第三工种是否需要证书
                .params("imgsUrl", urls)//证书图片地址
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        UiHelper.dismissLoading();
                        String body = response.body();
                        Type type = new TypeToken<BaseResponseData>() {
                        }.getType();
                        final BaseResponseData responseData = JsonUtils.parseResponse(body, type);
                        if (responseData == null) {
                            return;
                        }
                        ToastUtils.showShort(responseData.getMessage());
                        // On success the user is marked as having completed the settings and the
                        // screen closes; on failure only the server message is shown.
                        if (responseData.isSuccess()) {
                            UserSession.setIsImprove(1);
                            finish();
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
    protected void onPostStart() {
        // Fills professionList in place; a null or empty cache leaves the list unchanged.
        // fillData's lookup by id depends on this list.
        List<ProfessionInfo> allProfessions = ProfessionCache.getProfessions();
        if (allProfessions != null && allProfessions.size() > 0) {
            professionList.clear();
            professionList.addAll(allProfessions);
        }
    }

    /**
     * 拼凑图片url,用逗号隔开
     */
    private String joinCertImageUrls() {
        // For example, {"a.jpg", "", "c.jpg"} gives "a.jpg,c.jpg", and all slots empty gives "".
        StringBuilder res = new StringBuilder();
        for (String url : certImageUrls) {
            if (TextUtils.isEmpty(url)) {
                continue;
            }
            if (res.length() > 0) {
                res.append("," + url);
            } else {
                res.append(url);
            }
        }
        return res.toString().trim();
    }

    /**
     * 获取用户的接工详情
     */
    private void loadProfessionSetting() {
        // Offline, the saved settings are never loaded and the form starts empty.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            UiHelper.showNetErrorDialog(this);
            return;
        }
        int userId = UserSession.getUserId();
        String token = UserSession.getToken();
        PostRequest request = OkGo.post(ServerUrls.GET_WORK_TYPE_URL).tag(this);
        request.params("userId", userId)
                .params("token", token)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String body = response.body();
                        Type type = new TypeToken<BaseResponseData<ProfessionSettingInfo>>() {
                        }.getType();
                        BaseResponseData<ProfessionSettingInfo> responseData = JsonUtils.parseResponse(body, type);
                        if (responseData != null) {
                            if (responseData.isSuccess()) {
                                ProfessionSettingInfo professionSettingInfo = responseData.getModel();
                                if (professionSettingInfo != null) {
                                    fillData(professionSettingInfo);
                                }
                            } else {
                                // A response marked unsuccessful is handled as a forced logout.
                                UiHelper.showForceLogoutDialog(responseData.getMessage(), ProfessionSettingActivity.this);
                                ToastUtils.showShort(responseData.getMessage());
                            }
                        }
                        LogUtils.d(response.body());
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        ToastUtils.showLong("请检查您的网络");
                    }
                });
    }

    /**
     * Entries with work type 0 go to slot 0. Other entries fill slot 1 first and then slot 2, so
     * any later entry overwrites slot 2. Entries with id 0 or with no match in professionList are
     * skipped.
     */
    private void fillData(ProfessionSettingInfo professionSettingInfo) {
        String address = professionSettingInfo.getAddress();
        String wagePerHour = professionSettingInfo.getPrice();
        List<ProfessionSettingInfo.ProfessionSetInfo> setInfoList = professionSettingInfo.getUserWorkTypeList();
        List<String> picUrlList = professionSettingInfo.getUserWorkPiclist();
        cityName = professionSettingInfo.getCityName();
        // Geocodes the saved address so that submit can send coordinates even if the address is
        // left unchanged.
        geocodeAddress(address);
        addressView.setText(address);
        wagePerHourEdit.setText(wagePerHour);
        //循环将工种名称和属性管理起来
        for (int i = 0; i < setInfoList.size(); i++) {
            ProfessionSettingInfo.ProfessionSetInfo setInfo = setInfoList.get(i);
            ProfessionInfo professionInfo = findProfessionInfo(setInfo);
            //确保上级主要工种是有的
            if (professionInfo != null && setInfo.getWorkType() == 0 && setInfo.getWorkTypeId() != 0) {
                professionInfoMap.put(0, professionInfo);
                professionViews[0].setText(professionInfo.getWorkTypeName());
                continue;
            } else if ((professionInfo != null) & (setInfo.getWorkType() != 0) && setInfo.getWorkTypeId() != 0) {//第二种工种以上就可以不传
                if (professionInfoMap.get(1) == null) {//若第二位置为空，就先填充第二位置
                    professionInfoMap.put(1, professionInfo);
                    professionViews[1].setText(professionInfo.getWorkTypeName());
                } else {//若第二位置不为空，就填充第三位置
                    professionInfoMap.put(2, professionInfo);
                    professionViews[2].setText(professionInfo.getWorkTypeName());
                }
            }
        }
        //读出图片地址集合,更新对应的图片证书
        for (int i = 0; i < picUrlList.size(); i++) {
            certImageUrls[i] = picUrlList.get(i);
            String url = ServerUrls.CERTIFICATE_IMG_URL + picUrlList.get(i);
            certImagePaths.put(i, url);
            Glide.with(this).load(url).into(certImageViews[i]);
            LogUtils.d(ServerUrls.CERTIFICATE_IMG_URL+url);

        }
        //更新工种旁边需要证书的提醒
        updateCertificateWarn();
    }

    public ProfessionInfo findProfessionInfo(ProfessionSettingInfo.ProfessionSetInfo setInfo) {
        // Linear search that returns the first item in professionList with the same id, or null
        // when there is no match, including when the list has not been filled yet.
        ProfessionInfo info = null;
        int workTypeId = setInfo.getWorkTypeId();
        for (ProfessionInfo pi : professionList) {
            if (workTypeId == pi.getWorkTypeId()) {
                info = pi;
                break;
            }
        }
        return info;
    }


    //*************************地理编码********************************//
    /**
     * 地理编码
     */
    public void geocodeAddress(String addressName) {
        // The city from the location pick or the saved settings narrows the search.
        GeocodeQuery query = new GeocodeQuery(addressName, cityName);
        // A new search object is made on each call, and its result arrives later in
        // onGeocodeSearched.
        GeocodeSearch geocodeSearch = new GeocodeSearch(this);
        geocodeSearch.setOnGeocodeSearchListener(this);
        //异步请求
        geocodeSearch.getFromLocationNameAsyn(query);
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {

    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
        // Any code other than 1000 is treated as a failure and leaves the stored coordinates
        // unchanged.
        if (rCode == 1000) {
            if (geocodeResult != null && geocodeResult.getGeocodeAddressList() != null
                    && geocodeResult.getGeocodeAddressList().size() > 0) {
                // Only the first match is used.
                GeocodeAddress address = geocodeResult.getGeocodeAddressList().get(0);
                //经纬度
                LatLonPoint latLonPoint = address.getLatLonPoint();
                longitude = latLonPoint.getLongitude();
                latitude = latLonPoint.getLatitude();
            } else {
                ToastUtils.showShort("无结果");
            }
        } else {
            ToastUtils.showShort("地理编码失败");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.gc();
        // The dialog is dismissed and released only when it is showing.
        if (professionDialog != null && professionDialog.isShowing()) {
            professionDialog.dismiss();
            professionDialog = null;
        }
    }
}
