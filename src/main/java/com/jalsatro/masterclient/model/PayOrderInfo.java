/*
 * Carries one order string, read through getOrderStr and never changed here.
 */
package com.jalsatro.masterclient.model;

public class PayOrderInfo {

    private String orderStr;

    public String getOrderStr() {
        return orderStr;
    }
}
