/*
 * Pairs a MissionInfo with the shop's name and phone and the grab price; getOrder is null when no
 * order was set, so check it before reading.
 */
package com.jalsatro.masterclient.model;

public class MissionDetailInfo {

    private String shopName;
    private String shopTel;
    private String grabPrice;
    private MissionInfo order;

    public String getShopName() {
        return shopName;
    }

    public String getShopTel() {
        return shopTel;
    }

    public String getGrabPrice() {
        return grabPrice;
    }

    public MissionInfo getOrder() {
        return order;
    }
}
