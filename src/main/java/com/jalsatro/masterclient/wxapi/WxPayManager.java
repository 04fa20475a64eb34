package com.jalsatro.masterclient.wxapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jalsatro.masterclient.model.PayOrderInfo;

/**
 * Stand-in for the WeChat pay SDK (com.tencent.mm.opensdk), which this build does not have.
 * No payment can be made: pay() ALWAYS answers unpaid, through the caller's listener with
 * onFailure(1) (WeChat not installed). Nothing switches this off.
 */
public class WxPayManager {

    private static WxPayManager instance;

    public static void init(Context context, String appId) {
        instance = new WxPayManager();
    }

    public static WxPayManager getInstance() {
        return instance;
    }

    /**
     * Answers on the main thread after the call returns, as the SDK's result would arrive.
     */
    public void pay(PayOrderInfo payOrderInfo, final WxPayListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onFailure(1);
            }
        });
    }

    public interface WxPayListener {
        void onSuccess();

        void onFailure(int errCode);

        void onCancel();
    }
}
