/*
 * Read-only record of one money entry; with no setters, each field keeps the value it was built
 * with, null for absent strings and 0 for status. Serializable, so it can travel in an Intent or
 * Bundle extra.
 */
package com.jalsatro.masterclient.model;

import java.io.Serializable;

public class BalanceInfo implements Serializable {

    private int status;
    private String money;
    private String payTel;
    private String rewardName;
    private String createTime;
    private String payTime;
    private String confirmTime;
    private String withdrawNo;

    public int getStatus() {
        return status;
    }

    public String getMoney() {
        return money;
    }

    public String getPayTel() {
        return payTel;
    }

    public String getRewardName() {
        return rewardName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getPayTime() {
        return payTime;
    }

    public String getConfirmTime() {
        return confirmTime;
    }

    public String getWithdrawNo() {
        return withdrawNo;
    }
}
