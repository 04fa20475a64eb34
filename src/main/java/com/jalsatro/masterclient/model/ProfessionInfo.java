package com.jalsatro.masterclient.model;

import java.io.Serializable;

public class ProfessionInfo implements Serializable {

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
