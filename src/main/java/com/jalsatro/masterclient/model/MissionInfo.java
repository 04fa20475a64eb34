/*
 * Flat record of one mission order: int codes for status, source and refund state, and strings for
 * everything else, times and prices included. It has getters only, so values are fixed once the
 * object is filled.
 */
package com.jalsatro.masterclient.model;

public class MissionInfo {

    private int id;
    private int status;
    private int source;
    private int isRefund;
    private String orderNo;
    /**
     * Times are plain strings, so comparing or sorting them needs parsing unless their format is
     * fixed.
     */
    private String orderTime;
    private String createTime;
    private String finishTime;
    private String linkman;
    private String tel;
    private String address;
    private String demand;
    private String demandPic;
    /**
     * Prices are kept as strings, not numbers, so any arithmetic needs parsing first and can fail
     * on an empty or malformed value.
     */
    private String price;
    private String hopePrice;
    private String userPic;

    public int getId() {
        return id;
    }

    public int getStatus() {
        return status;
    }

    public int getSource() {
        return source;
    }

    public int getIsRefund() {
        return isRefund;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getFinishTime() {
        return finishTime;
    }

    public String getLinkman() {
        return linkman;
    }

    public String getTel() {
        return tel;
    }

    public String getAddress() {
        return address;
    }

    public String getDemand() {
        return demand;
    }

    public String getDemandPic() {
        return demandPic;
    }

    public String getPrice() {
        return price;
    }

    public String getHopePrice() {
        return hopePrice;
    }

    public String getUserPic() {
        return userPic;
    }
}
