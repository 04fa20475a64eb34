/*
 * One step in a refund's history: status and user type as int codes, plus creation time, reason,
 * remark and a picture string, all read-only. RefundInfo uses it for both its single record and
 * its list.
 */
package com.jalsatro.masterclient.model;

public class RefoundItemInfo {

    private int status;
    private int userType;
    private String createTime;
    private String reason;
    private String remark;
    private String pic;

    public int getStatus() {
        return status;
    }

    public int getUserType() {
        return userType;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getReason() {
        return reason;
    }

    public String getRemark() {
        return remark;
    }

    public String getPic() {
        return pic;
    }
}
