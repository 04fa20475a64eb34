// Stand-in for SmartRefreshLayout 1.0.x (com.scwang.smartrefresh.layout.api.RefreshHeader): a refresh header view.
package com.scwang.smartrefresh.layout.api;

public interface RefreshHeader {
}
