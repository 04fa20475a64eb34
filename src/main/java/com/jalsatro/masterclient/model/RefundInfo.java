/*
 * Refund data for one order: order number, price, phone, name, refund state and user picture, plus
 * one RefoundItemInfo record and a list of them.
 */
package com.jalsatro.masterclient.model;

import java.util.List;

public class RefundInfo {

    private String orderNo;
    private String price;
    private String tel;
    private int isRefund;
    private String name;
    private String userPic;
    /**
     * record and list share one type; record is a single entry and can be null whether or not the
     * list is.
     */
    private RefoundItemInfo record;
    private List<RefoundItemInfo> list;

    public String getOrderNo() {
        return orderNo;
    }

    public String getPrice() {
        return price;
    }

    public String getTel() {
        return tel;
    }

    public int getIsRefund() {
        return isRefund;
    }

    public String getName() {
        return name;
    }

    public String getUserPic() {
        return userPic;
    }

    public RefoundItemInfo getRecord() {
        return record;
    }

    public List<RefoundItemInfo> getList() {
        return list;
    }
}
