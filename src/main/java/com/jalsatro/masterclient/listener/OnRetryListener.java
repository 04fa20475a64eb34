/*
 * Single no-argument callback; implementers reload the data themselves.
 */
package com.jalsatro.masterclient.listener;

/**
 * 重新加载数据
 */
public interface OnRetryListener {

    void onRetry();
}
