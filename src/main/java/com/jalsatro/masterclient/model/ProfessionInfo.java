/*
 * One work type with id and name, plus an int rather than a boolean marking whether a certificate
 * is required.
 */
package com.jalsatro.masterclient.model;

public class ProfessionInfo {

    private int workTypeId;
    private String workTypeName;
    private int isNeedCertificate;

    public int getWorkTypeId() {
        return workTypeId;
    }

    public String getWorkTypeName() {
        return workTypeName;
    }

    public int getIsNeedCertificate() {
        return isNeedCertificate;
    }
}
