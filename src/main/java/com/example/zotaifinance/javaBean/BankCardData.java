/*
 * Holds the bank-list reply: a code, a message and data, a list with one DataBean per bank that
 * carries only its name.
 */
package com.example.zotaifinance.javaBean;

import java.util.List;

/**
 * Reply of user/selectBankAllUser: the banks a card can be bound at.
 */
public class BankCardData {

    private int code;
    private String message;
    /**
     * Null until setData is called, so a reader must check it before iterating.
     */
    private List<DataBean> data;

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

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {
        private String bankName;

        public String getBankName() {
            return bankName;
        }

        public void setBankName(String bankName) {
            this.bankName = bankName;
        }
    }
}
