package com.example.zotaifinance.javaBean;

/**
 * Reply of backPwdUser: the forgotten password set anew (code 0), or the reason
 * it was refused (message).
 */
public class ChangPwdReturnData {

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
