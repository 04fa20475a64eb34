/*
 * Runs a payment with PayTask on a background thread and reports the result on the thread that
 * called pay. The Handler is created inside pay, so pay needs a thread with a Looper, and the
 * callback runs on that thread. The resultStatus from the returned map is matched against fixed
 * codes and mapped onto the four PayCallback methods.
 */
package com.jalsatro.masterclient.payment;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

/**
 * Description: 支付宝支付封装
 */
public class AlipayHelper {

    private PayCallback callback;
    private String payOrder;
    private PayTask payTask;

    public AlipayHelper(Context context, String payOrder, PayCallback callback) {
        this.payOrder = payOrder;
        this.callback = callback;
        // The context is cast to Activity, so passing any other Context throws ClassCastException
        // here.
        payTask = new PayTask((Activity) context);
    }

    public void pay() {
        final Handler handler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // payV2 blocks until it returns its result map, which is why it runs off the
                // calling thread.
                final Map<String, String> result = payTask.payV2(payOrder, true);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            // A null result reports error code 1; a status matching none of the
                            // listed codes reaches no callback.
                            if (result == null) {
                                callback.onFailure(1);
                            } else {
                                String resultStatus = result.get("resultStatus");
                                // 判断resultStatus 为9000则代表支付成功
                                if (TextUtils.equals(resultStatus, "9000")) {
                                    callback.onSuccess();
                                } else if (TextUtils.equals(resultStatus, "8000")) {
                                    // 判断resultStatus 为8000则代表正在处理中
                                    callback.onProcessing();
                                } else if (TextUtils.equals(resultStatus, "6001")) {
                                    // 判断resultStatus 为6001则代表用户取消支付
                                    callback.onCancel();
                                } else if (TextUtils.equals(resultStatus, "6002")) {
                                    // 判断resultStatus 为6002则代表网络连接出错
                                    callback.onFailure(3);
                                } else if (TextUtils.equals(resultStatus, "4000")) {
                                    callback.onFailure(2);
                                }
                            }
                        }
                    }
                });
            }
        }).start();
    }

    public interface PayCallback {
        void onSuccess();

        void onFailure(int errorCode);

        void onProcessing();

        void onCancel();
    }
}
