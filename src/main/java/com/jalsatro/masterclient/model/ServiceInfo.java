/*
 * Serializable pair of a count and a text string with plain getters and setters; count reads 0 and
 * the text null until set.
 */
package com.jalsatro.masterclient.model;

import java.io.Serializable;

public class ServiceInfo implements Serializable {

    private int count;
    private String serviceInfo;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getServiceInfo() {
        return serviceInfo;
    }

    public void setServiceInfo(String serviceInfo) {
        this.serviceInfo = serviceInfo;
    }
}
