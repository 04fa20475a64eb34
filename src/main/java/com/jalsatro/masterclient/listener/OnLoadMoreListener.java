/*
 * Single no-argument callback, fired when more list data should be loaded.
 */
package com.jalsatro.masterclient.listener;

public interface OnLoadMoreListener {

    void onLoadMore();
}
