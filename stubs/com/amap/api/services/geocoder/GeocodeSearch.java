// Stand-in for the AMap search SDK (com.amap.api.services.geocoder.GeocodeSearch): geocodes an address against the
// small table shipped beside it as geocode.json (district centres, then city centres), off the main thread; the
// listener hears 1000 (success) on the main thread, with an empty list when nothing in the table matches.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.amap.api.services.core.LatLonPoint;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class GeocodeSearch {

    /** The search SDK's code for a successful search. */
    private static final int CODE_SUCCESS = 1000;

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationNameAsyn(final GeocodeQuery query) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final GeocodeResult result = new GeocodeResult(search(query));
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onGeocodeSearched(result, CODE_SUCCESS);
                        }
                    }
                });
            }
        }).start();
    }

    /** The district named in the address (within the query's city, if one is given), else the city named in it. */
    private static List<GeocodeAddress> search(GeocodeQuery query) {
        JSONArray table = readTable();
        String name = query.getLocationName();
        String city = query.getCity();
        JSONObject match = null;
        for (int i = 0; i < table.length(); i++) {
            JSONObject entry = table.optJSONObject(i);
            String entryCity = entry.optString("city");
            if (!TextUtils.isEmpty(city) && !entryCity.startsWith(city) && !city.startsWith(entryCity)) {
                continue;
            }
            String district = entry.optString("district");
            if (!district.isEmpty() && name.contains(district)) {
                match = entry;
                break;
            }
            if (district.isEmpty() && match == null && name.contains(entryCity)) {
                match = entry;
            }
        }
        List<GeocodeAddress> found = new ArrayList<>();
        if (match != null) {
            found.add(new GeocodeAddress(new LatLonPoint(match.optDouble("lat"), match.optDouble("lng"))));
        }
        return found;
    }

    private static JSONArray readTable() {
        try (InputStream in = GeocodeSearch.class.getResourceAsStream("geocode.json")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new JSONArray(new String(out.toByteArray(), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("geocode.json", e);
        }
    }
}
