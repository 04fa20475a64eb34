package com.jalsatro.masterclient.wrapper;

/**
 * 抢单成功，切换到抢单页
 */
public class ValueWrapper extends BaseWrapper {
}
