/*
 * Holds the SMS-code reply: code, message, and data carrying the captchaId string.
 */
package com.example.zotaifinance.javaBean;

/**
 * Reply of sendSmsCaptcha: the id the sent code is checked against.
 */
public class CodeData {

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
         * Null until set; getData() must be non-null before this can be read.
         */
        private String captchaId;

        public String getCaptchaId() {
            return captchaId;
        }

        public void setCaptchaId(String captchaId) {
            this.captchaId = captchaId;
        }
    }
}
