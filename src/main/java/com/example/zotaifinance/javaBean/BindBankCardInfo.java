/*
 * Holds the bound-card reply in three levels: code and message sit beside data, whose bankcardList
 * has one BankcardListBean per card with its id, bank name and card number. Nothing here checks or
 * formats the values; they are held as set.
 */
package com.example.zotaifinance.javaBean;

import java.util.List;

/**
 * Reply of user/selectMyBankcardUser: the bank cards bound to the user.
 */
public class BindBankCardInfo {

    private int code;
    private String message;
    /**
     * Null until set; reaching a card needs two null checks, first data and then its bankcardList.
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
        private List<BankcardListBean> bankcardList;

        public List<BankcardListBean> getBankcardList() {
            return bankcardList;
        }

        public void setBankcardList(List<BankcardListBean> bankcardList) {
            this.bankcardList = bankcardList;
        }

        public static class BankcardListBean {
            /** The card's id on the server, which a withdrawal names as bankcardId. */
            private int id;
            private String bankName;
            /**
             * Kept as text, so leading zeros and digit runs too long for an int or long stay
             * exactly as received.
             */
            private String bankCardNo;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public String getBankName() {
                return bankName;
            }

            public void setBankName(String bankName) {
                this.bankName = bankName;
            }

            public String getBankCardNo() {
                return bankCardNo;
            }

            public void setBankCardNo(String bankCardNo) {
                this.bankCardNo = bankCardNo;
            }
        }
    }
}
