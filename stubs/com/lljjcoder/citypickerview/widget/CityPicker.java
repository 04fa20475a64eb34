// Stand-in for CityPicker (com.lljjcoder.citypickerview.widget.CityPicker): a bottom dialog with province, city
// and district wheels (framework NumberPickers) over the small table shipped beside it as cities.json.
// visibleItemsCount and itemPadding are accepted; a NumberPicker shows a fixed three rows. The district wheel is
// always shown: the app never asks for province and city only.
package com.lljjcoder.citypickerview.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.jalsatro.masterclient.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class CityPicker {

    public interface OnCityItemClickListener {
        void onSelected(String... citySelected);

        void onCancel();
    }

    private final Builder builder;
    private final JSONArray provinces;
    private final Dialog dialog;
    private final NumberPicker provincePicker, cityPicker, districtPicker;
    private OnCityItemClickListener listener;

    private CityPicker(Builder builder) {
        this.builder = builder;
        provinces = readTable();
        dialog = new Dialog(builder.context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.stub_citypicker);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Only the alpha of backgroundPop is used, as the dim behind the dialog, and its RGB is
        // ignored; the library lays the whole colour behind its wheels.
        window.setDimAmount(Color.alpha(builder.backgroundPop) / 255f);

        dialog.findViewById(R.id.stub_citypicker_titlebar).setBackgroundColor(Color.parseColor(builder.titleBackgroundColor));
        TextView title = (TextView) dialog.findViewById(R.id.stub_citypicker_title);
        title.setText(builder.title);
        title.setTextColor(Color.parseColor(builder.titleTextColor));
        TextView confirm = (TextView) dialog.findViewById(R.id.stub_citypicker_confirm);
        confirm.setTextColor(Color.parseColor(builder.confirmTextColor));
        TextView cancel = (TextView) dialog.findViewById(R.id.stub_citypicker_cancel);
        cancel.setTextColor(Color.parseColor(builder.cancelTextColor));

        provincePicker = (NumberPicker) dialog.findViewById(R.id.stub_citypicker_province);
        cityPicker = (NumberPicker) dialog.findViewById(R.id.stub_citypicker_city);
        districtPicker = (NumberPicker) dialog.findViewById(R.id.stub_citypicker_district);
        provincePicker.setTextColor(builder.textColor);
        cityPicker.setTextColor(builder.textColor);
        districtPicker.setTextColor(builder.textColor);

        fill(provincePicker, names(provinces), builder.province, builder.provinceCyclic);
        fillCities(builder.city, builder.district);
        provincePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                fillCities(null, null);
            }
        });
        cityPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                fillDistricts(null);
            }
        });

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener == null) {
                    return;
                }
                // Hands over three names only; the library's picker also passes the postal code as
                // a fourth entry, so citySelected[3] is out of range with this stub.
                listener.onSelected(selected(provincePicker), selected(cityPicker), selected(districtPicker));
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
    }

    public void setOnCityItemClickListener(OnCityItemClickListener listener) {
        this.listener = listener;
    }

    public void show() {
        dialog.show();
    }

    private void fillCities(String city, String district) {
        fill(cityPicker, names(citiesOfSelectedProvince()), city, builder.cityCyclic);
        fillDistricts(district);
    }

    private void fillDistricts(String district) {
        try {
            JSONArray districts = citiesOfSelectedProvince().getJSONObject(cityPicker.getValue()).getJSONArray("districts");
            fill(districtPicker, names(districts), district, builder.districtCyclic);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private JSONArray citiesOfSelectedProvince() {
        try {
            return provinces.getJSONObject(provincePicker.getValue()).getJSONArray("cities");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The "name" of every entry, or the entries themselves when they are plain strings. */
    private static String[] names(JSONArray entries) {
        String[] names = new String[entries.length()];
        for (int i = 0; i < names.length; i++) {
            Object entry = entries.opt(i);
            names[i] = entry instanceof JSONObject ? ((JSONObject) entry).optString("name") : String.valueOf(entry);
        }
        return names;
    }

    private static void fill(NumberPicker picker, String[] values, String wanted, boolean cyclic) {
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(values.length - 1);
        picker.setDisplayedValues(values);
        int index = 0;
        for (int i = 0; i < values.length; i++) {
            if (values[i].equals(wanted)) {
                index = i;
            }
        }
        picker.setValue(index);
        picker.setWrapSelectorWheel(cyclic);
    }

    private static String selected(NumberPicker picker) {
        return picker.getDisplayedValues()[picker.getValue()];
    }

    private static JSONArray readTable() {
        try (InputStream in = CityPicker.class.getResourceAsStream("cities.json")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new JSONArray(new String(out.toByteArray(), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("cities.json", e);
        }
    }

    public static class Builder {
        private final Context context;
        private String title;
        private int backgroundPop;
        private String titleBackgroundColor;
        private String titleTextColor;
        private String confirmTextColor;
        private String cancelTextColor;
        private String province;
        private String city;
        private String district;
        private int textColor;
        private boolean provinceCyclic;
        private boolean cityCyclic;
        private boolean districtCyclic;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder backgroundPop(int color) {
            backgroundPop = color;
            return this;
        }

        public Builder titleBackgroundColor(String color) {
            titleBackgroundColor = color;
            return this;
        }

        public Builder titleTextColor(String color) {
            titleTextColor = color;
            return this;
        }

        public Builder confirTextColor(String color) {
            confirmTextColor = color;
            return this;
        }

        public Builder cancelTextColor(String color) {
            cancelTextColor = color;
            return this;
        }

        public Builder province(String province) {
            this.province = province;
            return this;
        }

        public Builder city(String city) {
            this.city = city;
            return this;
        }

        public Builder district(String district) {
            this.district = district;
            return this;
        }

        public Builder textColor(int color) {
            textColor = color;
            return this;
        }

        public Builder provinceCyclic(boolean cyclic) {
            provinceCyclic = cyclic;
            return this;
        }

        public Builder cityCyclic(boolean cyclic) {
            cityCyclic = cyclic;
            return this;
        }

        public Builder districtCyclic(boolean cyclic) {
            districtCyclic = cyclic;
            return this;
        }

        public Builder visibleItemsCount(int count) {
            return this;
        }

        public Builder itemPadding(int padding) {
            return this;
        }

        public Builder onlyShowProvinceAndCity(boolean flag) {
            return this;
        }

        public CityPicker build() {
            return new CityPicker(this);
        }
    }
}
