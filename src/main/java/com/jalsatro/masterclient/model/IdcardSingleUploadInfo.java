/*
 * Holds one image URL string, null until it is set.
 */
package com.jalsatro.masterclient.model;

public class IdcardSingleUploadInfo {

    private String imgurl;

    public String getImgurl() {
        return imgurl;
    }
}
