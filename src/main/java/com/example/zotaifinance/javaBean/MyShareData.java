package com.example.zotaifinance.javaBean;

/**
 * Share data of the 我的 tab: a code and message only; the share itself is built from MyQRCodeUrlData.
 */
public class MyShareData {

    private int code;
    private String message;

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
}
