package com.example.zotaifinance.javaBean;

/**
 * Reply of likeNewsUser: code 0 when the like was counted.
 */
public class ThumbsUpData {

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
