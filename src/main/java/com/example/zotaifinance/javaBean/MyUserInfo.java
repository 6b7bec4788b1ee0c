package com.example.zotaifinance.javaBean;

/**
 * Reply of user/selectMyUserInfo: who the logged-in user is.
 */
public class MyUserInfo {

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

    /** Every text is sent, empty rather than missing, since the 我的 tab calls toString on each. */
    public static class DataBean {
        private String name;
        /** "1" once certified, else "0". */
        private String isCertRealName;
        private String phone;
        /** 1 for a VIP member, else 0. */
        private int level;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getIsCertRealName() {
            return isCertRealName;
        }

        public void setIsCertRealName(String isCertRealName) {
            this.isCertRealName = isCertRealName;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public int getLevel() {
            return level;
        }

        public void setLevel(int level) {
            this.level = level;
        }
    }
}
