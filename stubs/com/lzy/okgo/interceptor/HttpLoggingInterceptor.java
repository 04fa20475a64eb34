// Stand-in for OkGo 3.x com.lzy.okgo.interceptor.HttpLoggingInterceptor: the app builds one but never adds it to
// its OkHttp client, so the levels are accepted and nothing is logged.
package com.lzy.okgo.interceptor;

public class HttpLoggingInterceptor {

    public enum Level {
        BODY
    }

    public HttpLoggingInterceptor(String tag) {
    }

    public void setPrintLevel(Level level) {
    }

    public void setColorLevel(java.util.logging.Level level) {
    }
}
