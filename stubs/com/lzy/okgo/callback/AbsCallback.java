// Stand-in for OkGo 3.x com.lzy.okgo.callback.AbsCallback: the callbacks the app overrides, run on the main thread.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;

public abstract class AbsCallback<T> {

    /** Turns the HTTP answer into the body handed to onSuccess; runs on the network thread. */
    public abstract T convertResponse(okhttp3.Response response) throws Throwable;

    public abstract void onSuccess(Response<T> response);

    public void onCacheSuccess(Response<T> response) {
    }

    public void onError(Response<T> response) {
        response.getException().printStackTrace();
    }

    public void onFinish() {
    }
}
