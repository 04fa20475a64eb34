/*
 * Lets the user pick a province, city and district with CityPicker and type a detailed address.
 * The title bar's save text returns the combined address and the city through setResult(RESULT_OK)
 * and then finishes. onSelected builds the region text and sets addressBuilder, which also marks
 * that a region has been picked. Saving needs a picked region and a non-empty detail.
 */
package com.jalsatro.masterclient.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.jalsatro.masterclient.R;
import com.jalsatro.masterclient.base.BaseActivity;
import com.jaeger.library.StatusBarUtil;
import com.lljjcoder.citypickerview.widget.CityPicker;

/**
 * 类说名：我的地址界面
 */
public class MyLocationActivity extends BaseActivity implements View.OnClickListener,
        CityPicker.OnCityItemClickListener {
    private TextView selectLocationView;

    private EditText detailAddressInput;
    private InputMethodManager inputMethodManager;

    private CityPicker cityPicker;
    /**
     * Null until the picker reports a selection, and the save check uses it as the "region chosen"
     * flag.
     */
    private StringBuilder addressBuilder;

    /**
     * Holds the second picker value, the city, which is returned separately from the full address.
     */
    private String selectedCity;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mylocation);
        initViews();
        bindListeners();
    }

    @Override
    public void initContent() {
        setTitleBarBackground(R.color.colorfafafa);
        setTitle(getResources().getString(R.string.mylocation));
        setTitleTextColor(getResources().getColor(R.color.color333333));
        setLeftIconVisible(true);
        setRightText("保存");
        setRightTextVisible(true);
    }

    @Override
    protected void initStatusBar() {
        StatusBarUtil.setColor(this, getResources().getColor(R.color.colorfafafa));
    }

    private void initViews() {
        selectLocationView = (TextView) findViewById(R.id.tv_myLocation_selectLocation);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        detailAddressInput = (EditText) findViewById(R.id.et_myloacation_detailAdress);

    }

    private void bindListeners() {
        selectLocationView.setOnClickListener(this);

        setRightTextListener(new RightTextClickListener() {
            @Override
            public void onRightTextClick() {
                // Trimmed, so input made only of spaces counts as empty.
                String detailAdress = detailAddressInput.getText().toString().trim();

                if (addressBuilder == null) {
                    ToastUtils.showShort("请选择您的地址");
                    return;
                }

                if (TextUtils.isEmpty(detailAdress)) {
                    ToastUtils.showShort("详细地址不能为空");
                    return;
                }

                Intent data = new Intent();
                // Region and detail are joined with no separator, for example "浙江省杭州市滨江区" plus
                // "xx路1号".
                data.putExtra("address", addressBuilder.toString().trim() + detailAdress);
                data.putExtra("city", selectedCity);
                setResult(RESULT_OK, data);

                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_myLocation_selectLocation:
                // Hides the soft keyboard before the picker appears.
                inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                // Built once on the first tap and reused afterwards, so every later tap shows the
                // same picker instance.
                if (cityPicker == null) {
                    cityPicker = new CityPicker.Builder(this)
                            .title("地址选择")
                            .backgroundPop(0xA0000000)
                            .titleBackgroundColor("#fafafa")
                            .titleTextColor("#019eeb")
                            .backgroundPop(0xA0000000)
                            .confirTextColor("#019eeb")
                            .cancelTextColor("#019eeb")
                            .province("浙江省")
                            .city("杭州市")
                            .district("滨江区")
                            .textColor(getResources().getColor(R.color.color333333))
                            .provinceCyclic(true)

                            .cityCyclic(false)
                            .districtCyclic(false)
                            .visibleItemsCount(7)
                            .itemPadding(10)
                            .onlyShowProvinceAndCity(false)
                            .build();
                }

                cityPicker.show();
                // The same listener is set again on each open, so a selection always goes to
                // onSelected.
                cityPicker.setOnCityItemClickListener(this);
                break;
        }
    }

    @Override
    public void onSelected(String... citySelected) {
        addressBuilder = new StringBuilder();
        // Drops the repeated name when province and city are the same. ["北京市","北京市","东城区"] gives
        // "北京市东城区", while ["浙江省","杭州市","滨江区"] gives "浙江省杭州市滨江区".
        addressBuilder.append(TextUtils.equals(citySelected[0], citySelected[1])
                ? citySelected[0] : citySelected[0] + citySelected[1]);
        addressBuilder.append(citySelected[2]);

        // Each new selection replaces the previous region text and city.
        selectedCity = citySelected[1];

        selectLocationView.setText(addressBuilder.toString());
    }

    @Override
    public void onCancel() {
    }
}
