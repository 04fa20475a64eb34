/*
 * One message record with a numeric type, title, details, url and push time as a string;
 * Serializable, so it can be put in a Bundle.
 */
package com.jalsatro.masterclient.model;

import java.io.Serializable;

public class MessageInfo implements Serializable {

    private int type;
    private String title;
    private String details;
    private String url;
    private String pushTime;

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getDetails() {
        return details;
    }

    public String getUrl() {
        return url;
    }

    public String getPushTime() {
        return pushTime;
    }
}
