package com.example.zotaifinance.javaBean;

/**
 * Reply to an application (applyProductUser, user/upLoanDataUser): code 0 when it was recorded.
 */
public class ApplyReturnData {

    private int code;

    public int getCode() {
        return code;
    }
}
