/*
 * Holds a showcase list whose entries each pair a numeric case id with a picture URL, readable
 * through getters only.
 */
package com.jalsatro.masterclient.model;

import java.util.List;

public class ShowCaseInfo {

    private List<CasePicInfo> caseList;

    public List<CasePicInfo> getCaseList() {
        return caseList;
    }

    public static class CasePicInfo {

        private int caseId;
        private String picUrl;

        public int getCaseId() {
            return caseId;
        }

        public String getPicUrl() {
            return picUrl;
        }
    }
}
