/*
 * Mutable bean for a worker's professional settings: address, city name, price text, a list of
 * work-type entries and a list of picture strings. Each work-type entry is a ProfessionSetInfo, a
 * nested bean of ids, certificate details, times, a state and an in-use value, most of them typed
 * as Object. Every accessor stores and returns values and list references directly, with no
 * copying or validation, so a caller that changes a list it set or got changes what this object
 * holds.
 */
package com.jalsatro.masterclient.model;

import java.io.Serializable;
import java.util.List;

public class ProfessionSettingInfo implements Serializable {

    private String address;
    private String cityName;
    /**
     * Price is text, not a number, so no numeric format or range is enforced here.
     */
    private String price;
    /**
     * Entries of the nested ProfessionSetInfo type; the reference is kept, not copied, so changes
     * made through the setter's list show through the getter.
     */
    private List<ProfessionSetInfo> userWorkTypeList;
    /**
     * Pictures are plain strings; nothing here checks their form, and the list may be null or
     * empty.
     */
    private List<String> userWorkPiclist;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public List<ProfessionSetInfo> getUserWorkTypeList() {
        return userWorkTypeList;
    }

    public void setUserWorkTypeList(List<ProfessionSetInfo> userWorkTypeList) {
        this.userWorkTypeList = userWorkTypeList;
    }

    public List<String> getUserWorkPiclist() {
        return userWorkPiclist;
    }

    public void setUserWorkPiclist(List<String> userWorkPiclist) {
        this.userWorkPiclist = userWorkPiclist;
    }

    /**
     * Static nested, so an entry can be created without an outer ProfessionSettingInfo and holds
     * no reference to one.
     */
    public static class ProfessionSetInfo {

        /**
         * Fields typed Object accept a value of any type, including null; their getters return
         * Object, so users must check or cast, and a wrong cast fails at runtime with
         * ClassCastException.
         */
        private Object id;
        private Object userId;
        /**
         * workTypeId and workType are separate ints; neither is derived from the other here.
         */
        private int workTypeId;
        private int workType;
        private Object certificatePic;
        private Object certificateName;
        private Object certificateNo;
        private Object certificateDetail;
        private Object certificateStartTime;
        private Object certificateEndTime;
        /**
         * state is a primitive int, so an entry whose state was never set reads 0, while the
         * Object fields read null.
         */
        private int state;
        private Object applyTime;
        private Object operator;
        private Object passTime;
        private Object inUse;

        public Object getId() {
            return id;
        }

        public void setId(Object id) {
            this.id = id;
        }

        public Object getUserId() {
            return userId;
        }

        public void setUserId(Object userId) {
            this.userId = userId;
        }

        public int getWorkTypeId() {
            return workTypeId;
        }

        public void setWorkTypeId(int workTypeId) {
            this.workTypeId = workTypeId;
        }

        public int getWorkType() {
            return workType;
        }

        public void setWorkType(int workType) {
            this.workType = workType;
        }

        public Object getCertificatePic() {
            return certificatePic;
        }

        public void setCertificatePic(Object certificatePic) {
            this.certificatePic = certificatePic;
        }

        public Object getCertificateName() {
            return certificateName;
        }

        public void setCertificateName(Object certificateName) {
            this.certificateName = certificateName;
        }

        public Object getCertificateNo() {
            return certificateNo;
        }

        public void setCertificateNo(Object certificateNo) {
            this.certificateNo = certificateNo;
        }

        public Object getCertificateDetail() {
            return certificateDetail;
        }

        public void setCertificateDetail(Object certificateDetail) {
            this.certificateDetail = certificateDetail;
        }

        public Object getCertificateStartTime() {
            return certificateStartTime;
        }

        public void setCertificateStartTime(Object certificateStartTime) {
            this.certificateStartTime = certificateStartTime;
        }

        public Object getCertificateEndTime() {
            return certificateEndTime;
        }

        public void setCertificateEndTime(Object certificateEndTime) {
            this.certificateEndTime = certificateEndTime;
        }

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }

        public Object getApplyTime() {
            return applyTime;
        }

        public void setApplyTime(Object applyTime) {
            this.applyTime = applyTime;
        }

        public Object getOperator() {
            return operator;
        }

        public void setOperator(Object operator) {
            this.operator = operator;
        }

        public Object getPassTime() {
            return passTime;
        }

        public void setPassTime(Object passTime) {
            this.passTime = passTime;
        }

        public Object getInUse() {
            return inUse;
        }

        public void setInUse(Object inUse) {
            this.inUse = inUse;
        }
    }
}
