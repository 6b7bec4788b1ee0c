package com.example.zotaifinance.javaBean;

/**
 * Reply of a loan application (applyProductUser): code 0 when it was taken, and the server's
 * message either way.
 */
public class ApplyBackData {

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
