// Stand-in for OkGo 3.x com.lzy.okgo.request.PostRequest: a form (or multipart, with files) POST sent through
// OkHttp; the callback runs on the Android main thread.
package com.lzy.okgo.request;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.Response;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PostRequest<T> {

    private final String url;
    private final Map<String, String> urlParams = new LinkedHashMap<>();
    private final Map<String, List<File>> fileParams = new LinkedHashMap<>();

    public PostRequest(String url) {
        this.url = url;
    }

    /** Accepted; nothing cancels requests by tag. */
    public PostRequest<T> tag(Object tag) {
        return this;
    }

    /** Accepted; the stand-in keeps no cache. */
    public PostRequest<T> cacheMode(CacheMode cacheMode) {
        return this;
    }

    /** Accepted; a request with files is sent as multipart anyway. */
    public PostRequest<T> isMultipart(boolean isMultipart) {
        return this;
    }

    /** A later value of the key replaces an earlier one (the app never asks to add another); a null value is left out. */
    public PostRequest<T> params(String key, String value, boolean... isReplace) {
        if (value != null) {
            urlParams.put(key, value);
        }
        return this;
    }

    public PostRequest<T> params(String key, int value, boolean... isReplace) {
        return params(key, String.valueOf(value), isReplace);
    }

    public PostRequest<T> params(String key, double value, boolean... isReplace) {
        return params(key, String.valueOf(value), isReplace);
    }

    public PostRequest<T> params(String key, File file) {
        fileParams.put(key, Collections.singletonList(file));
        return this;
    }

    public PostRequest<T> addFileParams(String key, List<File> files) {
        fileParams.put(key, files);
        return this;
    }

    /**
     * Sends at once with no onStart step; OkGo calls its callback's onStart on the main thread
     * before the call, and this stub's AbsCallback has no such method.
     */
    public void execute(final AbsCallback<T> callback) {
        Request request = new Request.Builder().url(url).post(buildBody()).build();
        OkGo.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
            private int retried;

            @Override
            public void onFailure(Call call, IOException e) {
                if (retried < OkGo.getInstance().getRetryCount()) {
                    retried++;
                    call.clone().enqueue(this);
                    return;
                }
                deliver(callback, Response.<T>error(e));
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                try {
                    if (!response.isSuccessful()) {
                        deliver(callback, Response.<T>error(new IOException("HTTP " + response.code() + " " + url)));
                        return;
                    }
                    deliver(callback, Response.success(callback.convertResponse(response)));
                } catch (Throwable t) {
                    deliver(callback, Response.<T>error(t));
                } finally {
                    response.close();
                }
            }
        });
    }

    private RequestBody buildBody() {
        if (fileParams.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> entry : urlParams.entrySet()) {
                form.add(entry.getKey(), entry.getValue());
            }
            return form.build();
        }
        MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> entry : urlParams.entrySet()) {
            multipart.addFormDataPart(entry.getKey(), entry.getValue());
        }
        for (Map.Entry<String, List<File>> entry : fileParams.entrySet()) {
            for (File file : entry.getValue()) {
                String type = URLConnection.guessContentTypeFromName(file.getName());
                MediaType mediaType = MediaType.parse(type == null ? "application/octet-stream" : type);
                multipart.addFormDataPart(entry.getKey(), file.getName(), RequestBody.create(mediaType, file));
            }
        }
        return multipart.build();
    }

    private void deliver(final AbsCallback<T> callback, final Response<T> response) {
        OkGo.getInstance().getDelivery().post(new Runnable() {
            @Override
            public void run() {
                if (response.getException() == null) {
                    callback.onSuccess(response);
                } else {
                    callback.onError(response);
                }
                callback.onFinish();
            }
        });
    }
}
