/*
 * An event carrying one int, fixed at construction and read through getValue.
 */
package com.jalsatro.masterclient.wrapper;

/**
 * 带一个整数的事件（推送到达时要显示红点的标签位置）
 */
public class IntWrapper extends BaseWrapper {

    private int value;

    public IntWrapper(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
