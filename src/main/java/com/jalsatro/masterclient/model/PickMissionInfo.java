/*
 * One grab-list entry keyed by orderId rather than id, with a count of grabs so far, an int source
 * code and strings for seller type, work type name, times, picture and address.
 */
package com.jalsatro.masterclient.model;

public class PickMissionInfo {

    private int orderId;
    /**
     * A grabCount that was never set reads as 0, the same as a real zero.
     */
    private int grabCount;
    private int source;
    private String createTime;
    private String sellerType;
    private String workTypeName;
    private String orderTime;
    private String userPic;
    private String address;

    public int getOrderId() {
        return orderId;
    }

    public int getGrabCount() {
        return grabCount;
    }

    public int getSource() {
        return source;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getSellerType() {
        return sellerType;
    }

    public String getWorkTypeName() {
        return workTypeName;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public String getUserPic() {
        return userPic;
    }

    public String getAddress() {
        return address;
    }
}
