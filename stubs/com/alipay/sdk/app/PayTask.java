// Stand-in for the Alipay SDK (com.alipay.sdk.app.PayTask): no payment can be made here, so payV2 always answers
// resultStatus "4000" (order not paid).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "4000");
        return result;
    }
}
