/*
 * Holds one reply as code and message, then DataBean, whose only field points to a VerInfoBean
 * with the version numbers and the download location. VerInfoBean sits beside DataBean rather than
 * inside it, but it is reached only through getData().getVerInfo(). Each link in that chain stays
 * null when never set.
 */
package com.example.zotaifinance.javaBean;

/**
 * The app version reply (selectSetAppVerInfoUser): the newest version code, the lowest one that
 * may skip the prompt, and where the update file is.
 */
public class VerInfo {

    private int code;
    private String message;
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

    public static class DataBean {
        /**
         * Null when never set, so check both getData() and this before reading ver, minVer or
         * downUrl.
         */
        private VerInfoBean verInfo;

        public VerInfoBean getVerInfo() {
            return verInfo;
        }

        public void setVerInfo(VerInfoBean verInfo) {
            this.verInfo = verInfo;
        }
    }

    public static class VerInfoBean {
        /**
         * An int, like ver, so the two compare as numbers, and 0 when never set.
         */
        private int minVer;
        private int ver;
        private String downUrl;

        public int getMinVer() {
            return minVer;
        }

        public void setMinVer(int minVer) {
            this.minVer = minVer;
        }

        public int getVer() {
            return ver;
        }

        public void setVer(int ver) {
            this.ver = ver;
        }

        public String getDownUrl() {
            return downUrl;
        }

        public void setDownUrl(String downUrl) {
            this.downUrl = downUrl;
        }
    }
}
