/*
 * Holds the login or registration reply: code and message beside data, whose DataBean carries the
 * session token and the user's phone, level, id and certification flag. All values are kept as set
 * with no checks, so a failed reply can leave data null.
 */
package com.example.zotaifinance.javaBean;

/**
 * Reply of loginUser and regUser: the new session's token and the user it belongs to.
 */
public class LoginTokenData {

    private int code;
    private String message;
    /**
     * Null until set; check it before reading the token.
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

    public static class DataBean {
        /**
         * The session token as text; nothing here stores or expires it.
         */
        private String token;
        /**
         * Kept as text, so leading zeros or a plus sign stay exactly as received.
         */
        private String phone;
        /** 1 for a VIP member, else 0. */
        private int level;
        /**
         * An int, 0 until set, so an unset id reads as 0.
         */
        private int userId;
        /** "1" once the user's real name is certified. */
        private String isCertRealName;

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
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

        public int getUserId() {
            return userId;
        }

        public void setUserId(int userId) {
            this.userId = userId;
        }

        public String getIsCertRealName() {
            return isCertRealName;
        }

        public void setIsCertRealName(String isCertRealName) {
            this.isCertRealName = isCertRealName;
        }
    }
}
