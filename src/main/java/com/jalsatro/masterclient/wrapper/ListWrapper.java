package com.jalsatro.masterclient.wrapper;

/**
 * 登录状态改变，列表需要刷新
 */
public class ListWrapper extends BaseWrapper {
}
