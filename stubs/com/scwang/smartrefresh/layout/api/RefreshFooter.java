// Stand-in for SmartRefreshLayout 1.0.x (com.scwang.smartrefresh.layout.api.RefreshFooter): the view shown at the
// bottom while more is loading.
package com.scwang.smartrefresh.layout.api;

public interface RefreshFooter {
}
