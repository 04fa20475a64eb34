/*
 * Collects a worker's profession profile and posts it to the server: up to three profession slots
 * (slot 0 required), an optional certificate photo per slot, an hourly price and a location. The
 * location comes either from a device fix, started after a permission check and shown through
 * locationHandler, or from an address picked in MyLocationActivity and geocoded to coordinates.
 * Both paths write the shared longitude, latitude and city fields. Slot numbers 0 to 2 tie the
 * state together: selectedProfessions, certificatePaths, uploadedImageUrls, professionViews and
 * certViews all use them, and pendingSlot and currentSlot record which slot an open dialog or a
 * photo result belongs to. Each chosen photo is compressed and uploaded at once, and the submit
 * request sends the returned URLs joined by commas.
 */
package com.jalsatro.masterclient.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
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
import com.jalsatro.masterclient.ui.widget.PriceInputFilter;
import com.jalsatro.masterclient.utils.DensityUtils;
import com.jalsatro.masterclient.utils.ImageCompressor;
import com.jalsatro.masterclient.utils.JsonUtils;
import com.jalsatro.masterclient.utils.LocationHelper;
import com.jalsatro.masterclient.utils.LogUtils2;
import com.jalsatro.masterclient.utils.UiHelper;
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

/**
 * Acts as its own click, location, geocode and permission listener, so every callback reads and
 * writes the same slot maps and location fields.
 */
public class ProfessionActivity extends BaseActivity implements View.OnClickListener, AMapLocationListener, GeocodeSearch.OnGeocodeSearchListener, MultiplePermissionsListener {

    private TextView addressView;
    private TextView mainProfessionView;
    private TextView secondProfessionView;
    private TextView thirdProfessionView;
    private EditText wagePerHourView;
    private TextView commitButton;
    private TextView certificateWarnView;
    private LinearLayout addressDetailLayout;
    private ImageView mainCertView;
    private ImageView secondCertView;
    private ImageView thirdCertView;

    private ArrayList<ProfessionInfo> professionList;//工种列表

    private int pendingSlot = -1;//当前选择的是第几个工种，0：主工种
    private int currentSlot = -1;//当前操作的是第几个证书
    private int userId;//用户ID

    private DialogPlus professionDialog;//用于选择工种的dialog

    /**
     * Keyed by slot number 0 to 2. A later pick for a slot replaces the earlier one, and no code
     * removes an entry.
     */
    Map<Integer, ProfessionInfo> selectedProfessions;//已选工种的信息列表
    /**
     * Keyed by slot. An empty string means the slot's photo was removed or never chosen.
     * chooseCertificate uses this to decide between opening the picker and opening the preview.
     */
    Map<Integer, String> certificatePaths;//选中图片的路径
    /**
     * Reused as the one-item list handed to PhotoPreview, so it is cleared before each use.
     */
    ArrayList<String> selectedPhotos;//用于暂时保存图片路径
    /**
     * Set only in onActivityResult to the path about to be uploaded.
     */
    private String currentImagePath;

    /**
     * Filled in initViews so that each array index equals its slot number.
     */
    TextView[] professionViews = new TextView[3];
    /**
     * Filled slot by slot like professionViews, so onActivityResult can load the preview into
     * certViews[currentSlot].
     */
    ImageView[] certViews = new ImageView[3];

    /**
     * Stay 0.0 until onLocationChanged or onGeocodeSearched stores a result. submitProfession
     * sends whatever values they hold.
     */
    private double longitude;
    private double latitude;
    /**
     * Written by a successful location fix and by the address picker result. It is sent as
     * cityName and also scopes the geocode query.
     */
    private String city;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profession);

        // The maps must exist before any click or activity result can reach selectProfession or
        // onActivityResult.
        selectedProfessions = new HashMap<>();
        certificatePaths = new HashMap<>();
        selectedPhotos = new ArrayList<>();

        initViews();
        setClickListeners();

        // Runs after initViews because the location callbacks write into addressView.
        requestLocationPermission();
    }

    @Override
    protected void onPostStart() {
        // professionList is created in initViews during onCreate. If the cache returns null,
        // the list stays empty and the picker shows no rows.
        userId = getIntent().getIntExtra("userId", 0);
        List<ProfessionInfo> professionInfos = ProfessionCache.getProfessions();
        if (professionInfos != null) {
            professionList.clear();
            // The list is refilled in place instead of being replaced, because the picker's
            // ProfessionAdapter holds a reference to this same list object.
            professionList.addAll(professionInfos);
        }
    }

    @Override
    public void initContent() {
        setTitleBarBackground(R.color.colorfafafa);
        setTitleText(getResources().getString(R.string.professionInfo));
        setTitleTextColor(getResources().getColor(R.color.color333333));
        setLeftIconVisible(false);
    }

    @Override
    protected void initStatusBar() {
        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorfafafa));
    }

    private void initViews() {
        addressView = (TextView) findViewById(R.id.tv_profession_address);
        mainProfessionView = (TextView) findViewById(R.id.tv_profession_mainProfession);
        professionViews[0] = mainProfessionView;
        secondProfessionView = (TextView) findViewById(R.id.tv_profession_secondProfession);
        professionViews[1] = secondProfessionView;
        thirdProfessionView = (TextView) findViewById(R.id.tv_profession_thirdProfession);
        professionViews[2] = thirdProfessionView;
        mainCertView = (ImageView) findViewById(R.id.iv_profession_mainCert);
        certViews[0] = mainCertView;
        secondCertView = (ImageView) findViewById(R.id.iv_profession_secondCert);
        certViews[1] = secondCertView;
        thirdCertView = (ImageView) findViewById(R.id.iv_profession_thirdCert);
        certViews[2] = thirdCertView;
        addressDetailLayout = (LinearLayout) findViewById(R.id.linear_profession_addressDetail);
        certificateWarnView = (TextView) findViewById(R.id.tv_profession_certificateWarn);
        commitButton = (TextView) findViewById(R.id.tv_profession_commitInfo);

        // Created once here and never reassigned. showProfessionPicker binds its adapter to this
        // instance, and onPostStart refills it.
        professionList = new ArrayList<>();

        wagePerHourView = (EditText) findViewById(R.id.et_profession_wagePerHour);
        //限制输入的价格
        InputFilter[] filters = new InputFilter[]{new PriceInputFilter()};
        // PriceInputFilter limits what can be typed. If the field is left empty, submitProfession
        // falls back to the hint text.
        wagePerHourView.setFilters(filters);
    }

    private void setClickListeners() {
        mainProfessionView.setOnClickListener(this);
        secondProfessionView.setOnClickListener(this);
        thirdProfessionView.setOnClickListener(this);
        commitButton.setOnClickListener(this);
        mainCertView.setOnClickListener(this);
        secondCertView.setOnClickListener(this);
        thirdCertView.setOnClickListener(this);
        addressDetailLayout.setOnClickListener(this);
    }

    private void requestLocationPermission() {
        // Runtime permissions apply only from API 23. Older devices start locating at once. Newer
        // ones start only in onPermissionsChecked, and only when both location permissions are
        // granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Dexter.withActivity(this).withPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION).withListener(this).check();
        } else {
            LocationHelper.getInstance(this).startLocation(locationHandler);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linear_profession_addressDetail:
                Intent addressintent = new Intent(this, MyLocationActivity.class);
                // Request code 1001 routes the result to the address branch of onActivityResult.
                startActivityForResult(addressintent, 1001);
                break;
            case R.id.tv_profession_mainProfession:
                showProfessionPicker(0);
                break;
            case R.id.tv_profession_secondProfession:
                showProfessionPicker(1);
                break;
            case R.id.tv_profession_thirdProfession:
                showProfessionPicker(2);
                break;
            case R.id.iv_profession_mainCert:
                // currentSlot must be set before chooseCertificate, which reads it, and before the
                // picker result returns, because onActivityResult writes to that slot.
                currentSlot = 0;
                chooseCertificate();
                break;
            case R.id.iv_profession_secondCert:
                currentSlot = 1;
                chooseCertificate();
                break;
            case R.id.iv_profession_thirdCert:
                currentSlot = 2;
                chooseCertificate();
                break;
            case R.id.tv_profession_commitInfo:
                // Submission goes ahead only when validateSubmission has already shown no toast.
                if (validateSubmission()) {
                    submitProfession();
                }
                break;
            default:
                break;
        }
    }

    private void selectProfession(DialogPlus dialog,int position) {
        // position indexes professionList directly, so it must match the adapter's row order.
        ProfessionInfo selectedProfession = professionList.get(position);
        // The duplicate check goes through all slots using ProfessionInfo.equals. Picking the
        // profession a slot already holds also shows this toast, and the dialog stays open.
        if (selectedProfessions.containsValue(selectedProfession)) {
            //不能有重复
            ToastUtils.showShort("不能选择相同的工种");
        } else {
            selectedProfessions.put(pendingSlot, selectedProfession);
            // pendingSlot was set by showProfessionPicker just before the dialog opened, so the
            // name lands in the slot that was tapped.
            professionViews[pendingSlot].setText(selectedProfession.getWorkTypeName());
            // The warning is rebuilt from all slots after each change, so replacing a profession
            // also drops its old certificate request.
            refreshCertificateWarn();

            dialog.dismiss();
        }
    }

    /**
     * 进行证书的选择
     */
    private void chooseCertificate() {
        // A slot with no photo opens the picker with request code 233. A slot with a photo opens a
        // one-item preview with delete enabled, using request code 110. Both results come back to
        // onActivityResult.
        if (TextUtils.isEmpty(certificatePaths.get(currentSlot))) {
            PhotoPicker.builder().setPhotoCount(1).setShowCamera(true).setShowGif(true).setPreviewEnabled(true).start(this, 233);
        } else {
            selectedPhotos.clear();
            selectedPhotos.add(certificatePaths.get(currentSlot));
            PhotoPreview.builder().setPhotos(selectedPhotos).setCurrentItem(0).setShowDeleteButton(true).start(this, 110);
        }
    }

    private void showProfessionPicker(int slot) {
        // Recorded before the dialog opens. The single dialog instance is shared by all three
        // slots, and its click handler only reads this field.
        pendingSlot = slot;
        if (professionDialog != null) {
            professionDialog.show();
        } else {
            // Built on first use and reused afterwards. Because the adapter wraps professionList
            // by reference, later refills show without rebuilding the dialog.
            professionDialog = DialogPlus
                    .newDialog(this)
                    .setContentHolder(new ListHolder())
                    .setCancelable(true)
                    .setHeader(R.layout.layout_header_selectprofession)
                    .setAdapter(new ProfessionAdapter(ProfessionActivity.this, professionList))
                    .setOnItemClickListener(new OnItemClickListener() {
                        @Override
                        public void onItemClick(DialogPlus dialog, Object item, View view, int position) {
                            // Clicks that report position -1 are ignored, so they never index
                            // professionList.
                            if (position != -1) {
                                selectProfession(dialog,position);
                            }
                        }
                    })
                    .setGravity(Gravity.CENTER)
                    .setContentWidth(DensityUtils.dp2px(ProfessionActivity.this, 270))
                    .setContentHeight(DensityUtils.dp2px(this, 400))
                    .create();
            professionDialog.show();
        }
    }

    /**
     * Counts selected professions whose certificate flag is 0, which refreshCertificateWarn treats
     * as needing a certificate. For example, a main profession flagged 0 and a second one flagged
     * 1 give a count of 1.
     */
    private int countCertificateRequired() {
        int count = 0;
        for (int key : selectedProfessions.keySet()) {
            ProfessionInfo info = selectedProfessions.get(key);
            if (info.getIsNeedCertificate() == 0) {
                count++;
            }
        }
        return count;
    }

    private void refreshCertificateWarn() {
        StringBuilder builder = new StringBuilder();
        for (int key : selectedProfessions.keySet()) {
            ProfessionInfo info = selectedProfessions.get(key);
            if (info.getIsNeedCertificate() == 0) {
                // The first profession that needs a certificate starts the sentence, and later
                // ones are appended after a comma. With two flagged professions A and B, the text
                // reads 请上传您的A证书,B证书.
                if (TextUtils.isEmpty(builder.toString().trim())) {
                    builder.append("请上传您的" + info.getWorkTypeName() + "证书");
                } else {
                    builder.append("," + info.getWorkTypeName() + "证书");
                }
            }
        }

        // When nothing needs a certificate, the default warning string resource is shown instead.
        if (TextUtils.isEmpty(builder.toString().trim())) {
            certificateWarnView.setText(getResources().getString(R.string.certificateWarn));
        } else {
            certificateWarnView.setText(builder.toString().trim());
        }
    }

    /**
     * 计算已经上传了几张照片
     */
    private int countUploadedCertificates() {
        // Counts slots with a non-empty path, whichever slots they are. validateSubmission
        // compares this count with countCertificateRequired.
        int count = 0;
        for (int key : certificatePaths.keySet()) {
            if (!TextUtils.isEmpty(certificatePaths.get(key))) {
                count++;
            }
        }
        return count;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled pickers and null intents leave all slot state unchanged.
        if (resultCode == RESULT_OK && null != data) {
            if (requestCode == 1001) {
                //选择地址
                String address = data.getStringExtra("address");
                addressView.setText(address);
                city = data.getStringExtra("city");
                // Coordinates for a picked address come only from the geocode search, which runs
                // asynchronously and sets longitude and latitude in onGeocodeSearched.
                geocodeAddress(address);

            } else {
                //选择证书
                ArrayList<String> photos = data.getStringArrayListExtra("SELECTED_PHOTOS");
                //经过PhotoPicker返回的图片列表
                if (requestCode == 233) {
                    // An empty result stores an empty string and shows the add-image placeholder.
                    // Because currentImagePath is then empty, no upload starts.
                    certificatePaths.put(currentSlot, photos.size() > 0 ? photos.get(0) : "");
                    Glide.with(this).load(photos.size() > 0 ? photos.get(0) : R.drawable.addimage_icon).into(certViews[currentSlot]);
                }
                //经过PhotoPreview返回的图片列表，可能是修改的，也可能是删除的
                if (requestCode == 110) {
                    // The preview returns an empty list when its only photo was deleted. The
                    // slot's path and its uploaded URL are both cleared, so the slot counts as
                    // empty when validated and is left out of imgsUrl.
                    if (photos.size() <= 0) {
                        //删除了证书
                        certificatePaths.put(currentSlot, "");
                        Glide.with(this).load(R.drawable.addimage_icon).into(certViews[currentSlot]);
                        uploadedImageUrls[currentSlot] = "";
                        return;
                    }
                    // The 110 request only opens when the slot's path is non-empty, so get() is
                    // not null here. Returning the same photo skips a second upload.
                    if (certificatePaths.get(currentSlot).equals(photos.get(0))) {
                        return;
                    }
                    certificatePaths.put(currentSlot, photos.size() > 0 ? photos.get(0) : "");
                    Glide.with(this).load(photos.size() > 0 ? photos.get(0) : R.drawable.addimage_icon).into(certViews[currentSlot]);

                }
                // The 233 and 110 branches both end up here. Any non-empty path now stored for the
                // slot is uploaded.
                currentImagePath = certificatePaths.get(currentSlot);
                if (!TextUtils.isEmpty(currentImagePath)) {
                    uploadCertificate(currentImagePath);
                }
            }
        }
    }

    /**
     * Handles only what == 0 messages whose obj is a display string. The markers "locating" and
     * "failed" become the status texts that validateSubmission checks for, so those literals must
     * stay in step.
     */
    private Handler locationHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    String content = (String) msg.obj;
                    if (TextUtils.equals(content, "locating")) {
                        addressView.setText("定位中......");
                    } else if (TextUtils.equals(content, "failed")) {
                        addressView.setText("定位失败");
                    } else {
                        addressView.setText(content);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation != null) {
            String content = "";
            // Error code 0 is the success case. The fix fills city, longitude and latitude and
            // then stops updates, so one good fix ends locating.
            if (aMapLocation.getErrorCode() == 0) {
                StringBuilder currentLocationBuilder = new StringBuilder();
                city = aMapLocation.getCity();
                longitude = aMapLocation.getLongitude();
                latitude = aMapLocation.getLatitude();

                // Null parts of the address are appended as the text "null" by StringBuilder.
                currentLocationBuilder.append(aMapLocation.getProvince()).append(city).append(aMapLocation.getDistrict()).append(aMapLocation.getStreet());
                content = currentLocationBuilder.toString();
                LocationHelper.getInstance(this).stopLocation();
            } else {
                content = "failed";
                LogUtils2.log("MasterList " + aMapLocation.getErrorCode() + ", errInfo:" + aMapLocation.getErrorInfo());
            }

            Message message = locationHandler.obtainMessage();
            message.what = 0;
            message.obj = content;
            // The text reaches addressView two seconds later through the handler, on the handler's
            // thread, whether the fix succeeded or failed.
            locationHandler.sendMessageDelayed(message, 2000);
        }
    }

    @Override
    public void onPermissionsChecked(MultiplePermissionsReport response) {
        if (response.areAllPermissionsGranted()) {
            LocationHelper.getInstance(this).startLocation(locationHandler);
        } else {
            ToastUtils.showShort("定位权限被拒绝，无法定位");
        }
    }

    @Override
    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permission, PermissionToken token) {
        // Continues the system request without showing any explanation first.
        token.continuePermissionRequest();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Updates are stopped here and again in onDestroy. Coming back from onStop does not
        // restart them, because startLocation is only called during creation.
        LocationHelper.getInstance(this).stopLocation();
    }

    public void geocodeAddress(String address) {
        // Scoping the query by city narrows the search. city may still be null if no fix or picker
        // result has set it yet.
        GeocodeQuery query = new GeocodeQuery(address, city);
        GeocodeSearch geocodeSearch = new GeocodeSearch(ProfessionActivity.this);
        geocodeSearch.setOnGeocodeSearchListener(ProfessionActivity.this);
        geocodeSearch.getFromLocationNameAsyn(query);
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {

    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
        LogUtils2.log("地理编码" + rCode);
        // Only rCode 1000 is treated as success. Only the first match's coordinates are used. On
        // failure or no result, the earlier longitude and latitude are kept.
        if (rCode == 1000) {
            if (geocodeResult != null && geocodeResult.getGeocodeAddressList() != null &&
                    geocodeResult.getGeocodeAddressList().size() > 0) {
                GeocodeAddress address = geocodeResult.getGeocodeAddressList().get(0);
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
        LocationHelper.getInstance(this).stopLocation();
        super.onDestroy();
    }

    private void uploadCertificate(final String imgPath) {
        File file = new File(imgPath);
        // A missing file returns before the loading indicator is shown, so there is nothing to
        // dismiss.
        if (!file.exists()) {
            return;
        }
        UiHelper.showLoading(ProfessionActivity.this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Compression runs on the new thread to keep it off the UI thread. The request is
                // then executed asynchronously, and its callbacks dismiss the loading indicator.
                File imgFile = ImageCompressor.compress(imgPath);
                LogUtils2.log(imgFile.length() + "压缩后");

                PostRequest postRequest = OkGo.post(ServerUrls.UPLOAD_VALIDATE_URL).isMultipart(true)
                        .params("file", imgFile);
                postRequest.execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        UiHelper.dismissLoading();
                        Type type = new TypeToken<BaseResponseData<IdcardSingleUploadInfo>>() {
                        }.getType();
                        // If the body cannot be parsed into a response, the indicator is dismissed
                        // and no toast is shown.
                        BaseResponseData<IdcardSingleUploadInfo> responseData = JsonUtils.parseResponse(response.body(), type);

                        if (responseData != null) {
                            if (responseData.isSuccess()) {

                                IdcardSingleUploadInfo uploadInfo = responseData.getModel();
                                if (uploadInfo != null) {
                                    // Stores the server URL under the value currentSlot holds when
                                    // the response arrives, which is the slot
                                    // joinUploadedImageUrls will read.
                                    uploadedImageUrls[currentSlot] = uploadInfo.getImgurl();
                                    ToastUtils.showShort("上传成功");
                                }
                            } else {
                                ToastUtils.showShort(responseData.getMessage());
                            }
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

    //证书上传后返回的图片地址
    private String[] uploadedImageUrls = new String[3];

    private String joinUploadedImageUrls() {
        StringBuilder builder = new StringBuilder();
        // Empty and null entries are skipped, and the rest are joined by commas in slot order. For
        // example, {"a", null, "c"} gives "a,c".
        for (String path : uploadedImageUrls) {
            if (TextUtils.isEmpty(path)) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append("," + path);
            } else {
                builder.append(path);
            }
        }

        return builder.toString().trim();
    }

    private boolean validateSubmission() {
        // Slot 0 is the main profession and the only slot that must be filled.
        if (selectedProfessions.get(0) == null) {
            ToastUtils.showShort("您尚未选择主要工种");
            return false;
        }

        int certificateRequired = countCertificateRequired();
        int uploadedCertificates = countUploadedCertificates();

        // A count check only. With two professions flagged 0 and one photo chosen, 1 < 2, so
        // submission stops here.
        if (uploadedCertificates < certificateRequired) {
            ToastUtils.showShort("您有证书未上传");
            return false;
        }

        String location = addressView.getText().toString().trim();
        // Compares against the exact status texts that locationHandler writes. Any other text,
        // including a picked address, passes.
        if (TextUtils.equals(location, "定位失败") || TextUtils.equals(location, "定位中......")) {
            ToastUtils.showShort("您尚未定位，请检查是否允许定位或者手动填写地址");
            return false;
        }

        return true;

    }

    private void submitProfession() {
        // The loading indicator is dismissed in both callbacks. Nothing else on this path hides
        // it.
        UiHelper.showLoading(this);
        //userId
        String id = String.valueOf(userId);
        //地址
        String address = addressView.getText().toString().trim();
        //价格
        String price = wagePerHourView.getText().toString().trim();
        if (TextUtils.isEmpty(price)) {
            price = wagePerHourView.getHint().toString().trim();
        }

        //主要工种
        ProfessionInfo mainWork = selectedProfessions.get(0);
        String mainWorkId = String.valueOf(mainWork.getWorkTypeId());
        String mainNeed = String.valueOf(mainWork.getIsNeedCertificate());
        //次要工种
        ProfessionInfo secondaryWork = selectedProfessions.get(1);
        // An empty slot is sent as work id 0 with a need flag of 1.
        String secondaryWorkId = String.valueOf(secondaryWork == null ? 0 : secondaryWork.getWorkTypeId());
        String secondaryNeed = String.valueOf(secondaryWork == null ? 1 : secondaryWork.getIsNeedCertificate());

        //第三工种
        ProfessionInfo thirdWork = selectedProfessions.get(2);
        String thirdWorkId = String.valueOf(thirdWork == null ? 0 : thirdWork.getWorkTypeId());
        String thirdNeed = String.valueOf(thirdWork == null ? 1 : thirdWork.getIsNeedCertificate());

        //图片集合
        String imgsurl = joinUploadedImageUrls();
        LogUtils2.log(imgsurl + "图片参数 哦");
        //经度
        geocodeAddress(address);
        String longitudeStr = String.valueOf(longitude);

        //纬度
        String latitudeStr = String.valueOf(latitude);

        PostRequest postRequest = OkGo.post(ServerUrls.FIRST_IMPROVE_URL).tag(this)
                .params("userId", id)
                .params("address", address)
                .params("price", price)
                .params("lon", longitudeStr)
                .params("lat", latitudeStr)
                .params("cityName", city)
                .params("mainWork", mainWorkId)
                .params("secondWork", secondaryWorkId)
                .params("thirdWork", thirdWorkId)
                .params("mainNeed", mainNeed)
                .params("secondNeed", secondaryNeed)
                .params("thirdNeed", thirdNeed)
                .params("imgsUrl", imgsurl);
        postRequest.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                UiHelper.dismissLoading();
                Type type = new TypeToken<BaseResponseData>() {
                }.getType();

                BaseResponseData responseData = JsonUtils.parseResponse(response.body(), type);
                // On success the profile is marked complete in UserSession, and LoginActivity is
                // opened first only when no user is logged in. A parsed failure shows the server
                // message, and an unparsable body shows nothing.
                if (responseData != null && responseData.isSuccess()) {
                    ToastUtils.showShort(responseData.getMessage());
                    UserSession.setIsImprove(1);
                    if (!UserSession.isLoggedIn()) {
                        //要去登录
                        Intent loginIntent = new Intent(ProfessionActivity.this, LoginActivity.class);
                        startActivity(loginIntent);
                    }
                    finish();
                } else if (responseData != null) {
                    ToastUtils.showShort(responseData.getMessage());
                }
            }

            @Override
            public void onError(Response<String> response) {
                // Network errors only dismiss the loading indicator and keep the form as it was,
                // so the user can submit again.
                super.onError(response);
                UiHelper.dismissLoading();
            }
        });
    }

    /**
     * 屏蔽返回键
     */
    @Override
    public void onBackPressed() {
        // Back is consumed and only shows a toast, so this screen is left only through finish()
        // after a successful submit.
        ToastUtils.showShort("请填写工种信息");
    }
}
