/*
 * Holds a configuration response: an int code, a message and a nested data object of text settings
 * such as version strings, a phone number, several URL-style entries and two ratio values. Each
 * field is reached only through its getter and setter; nothing is checked or derived, and unset
 * object fields read null.
 */
package com.example.zotaifinance.javaBean;

public class SysconfigData {

    /**
     * Defaults to 0 when never set, the same as a real zero code.
     */
    private int code;
    private String message;
    /**
     * Null until setData runs, so callers must check before reading settings.
     */
    private DataBean data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Static nested type, so it can be built without an outer instance; all thirteen fields are
     * Strings.
     */
    public static class DataBean {

        /**
         * Version values are text, so ordering them needs parsing; plain String comparison goes
         * character by character, putting "10" before "9".
         */
        private String androidVer;
        private String servicePhone;
        private String iosVer;
        private String filePrefix;
        private String clause;
        /**
         * Ratios are kept as text; arithmetic needs parsing, such as Double.parseDouble, which
         * throws on null or non-numeric input.
         */
        private String commRatio;
        private String appStoreVer;
        private String vipMobile;
        private String productInfoUrlMobile;
        private String newsUrlMobile;
        private String aboutMobile;
        private String memberPrivilegeUrlMobile;
        private String feeRatio;

        public String getClause() {
            return clause;
        }

        public void setClause(String clause) {
            this.clause = clause;
        }

        public String getNewsUrlMobile() {
            return newsUrlMobile;
        }

        public void setNewsUrlMobile(String newsUrlMobile) {
            this.newsUrlMobile = newsUrlMobile;
        }

        public String getAndroidVer() {
            return androidVer;
        }

        public void setAndroidVer(String androidVer) {
            this.androidVer = androidVer;
        }

        public String getServicePhone() {
            return servicePhone;
        }

        public void setServicePhone(String servicePhone) {
            this.servicePhone = servicePhone;
        }

        public String getIosVer() {
            return iosVer;
        }

        public void setIosVer(String iosVer) {
            this.iosVer = iosVer;
        }

        /**
         * Prefix text is returned as stored; any joining with a path is done by the caller.
         */
        public String getFilePrefix() {
            return filePrefix;
        }

        public void setFilePrefix(String filePrefix) {
            this.filePrefix = filePrefix;
        }

        public String getCommRatio() {
            return commRatio;
        }

        public void setCommRatio(String commRatio) {
            this.commRatio = commRatio;
        }

        public String getAppStoreVer() {
            return appStoreVer;
        }

        public void setAppStoreVer(String appStoreVer) {
            this.appStoreVer = appStoreVer;
        }

        public String getVipMobile() {
            return vipMobile;
        }

        public void setVipMobile(String vipMobile) {
            this.vipMobile = vipMobile;
        }

        public String getProductInfoUrlMobile() {
            return productInfoUrlMobile;
        }

        public void setProductInfoUrlMobile(String productInfoUrlMobile) {
            this.productInfoUrlMobile = productInfoUrlMobile;
        }

        public String getAboutMobile() {
            return aboutMobile;
        }

        public void setAboutMobile(String aboutMobile) {
            this.aboutMobile = aboutMobile;
        }

        public String getMemberPrivilegeUrlMobile() {
            return memberPrivilegeUrlMobile;
        }

        public void setMemberPrivilegeUrlMobile(String memberPrivilegeUrlMobile) {
            this.memberPrivilegeUrlMobile = memberPrivilegeUrlMobile;
        }

        /**
         * Same text form as commRatio; parse before use.
         */
        public String getFeeRatio() {
            return feeRatio;
        }

        public void setFeeRatio(String feeRatio) {
            this.feeRatio = feeRatio;
        }
    }
}
