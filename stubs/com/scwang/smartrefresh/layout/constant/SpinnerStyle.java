// Stand-in for SmartRefreshLayout 1.0.x (com.scwang.smartrefresh.layout.constant.SpinnerStyle): how a header or
// footer moves; the stand-in's footer just appears below the list.
package com.scwang.smartrefresh.layout.constant;

public enum SpinnerStyle {
    Translate
}
