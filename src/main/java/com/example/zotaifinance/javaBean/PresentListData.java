/*
 * Holds one reply in three levels: code and message, then DataBean with the page bound and the
 * list, then ListBean for each withdrawal. Each member is a plain field with a getter and setter,
 * with no checks or conversions. A field never set keeps Java's default: null for texts and the
 * list, and 0 for the amount.
 */
package com.example.zotaifinance.javaBean;

import java.util.List;

/**
 * Reply of user/selectTakeCashUser: one page of the user's withdrawals, newest first.
 */
public class PresentListData {

    private int code;
    private String message;
    /**
     * Null when never set, so check it before reading the page.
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
        /** The number of the last page; a page asked past it comes back empty. */
        private int lastPage;
        /**
         * Null when never set; ListUtils.getSize counts that as 0 entries.
         */
        private List<ListBean> list;

        /**
         * E.g. with lastPage 2, page 3 comes back empty, so paging stops after page 2.
         */
        public int getLastPage() {
            return lastPage;
        }

        public void setLastPage(int lastPage) {
            this.lastPage = lastPage;
        }

        public List<ListBean> getList() {
            return list;
        }

        public void setList(List<ListBean> list) {
            this.list = list;
        }

        /** One withdrawal: the card it went to, the holder, the amount, when, and its state. */
        public static class ListBean {
            private String bankName;
            private String bankCardNo;
            private String userName;
            /**
             * A double, so a sum such as 0.1 + 0.2 prints as 0.30000000000000004 unless it is
             * formatted to two places.
             */
            private double takeCashAmount;
            /** Epoch millis as digits, or English text "MMM d, yyyy K:m:s a". */
            private String addTime;
            private String stateName;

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

            public String getUserName() {
                return userName;
            }

            public void setUserName(String userName) {
                this.userName = userName;
            }

            public double getTakeCashAmount() {
                return takeCashAmount;
            }

            public void setTakeCashAmount(double takeCashAmount) {
                this.takeCashAmount = takeCashAmount;
            }

            public String getAddTime() {
                return addTime;
            }

            public void setAddTime(String addTime) {
                this.addTime = addTime;
            }

            public String getStateName() {
                return stateName;
            }

            public void setStateName(String stateName) {
                this.stateName = stateName;
            }
        }
    }
}
