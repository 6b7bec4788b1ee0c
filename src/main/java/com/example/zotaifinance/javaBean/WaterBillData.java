package com.example.zotaifinance.javaBean;

import java.util.List;

/**
 * Reply of user/selectFlowUser: one page of the account's flow, newest first.
 */
public class WaterBillData {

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
        /** The number of the last page; a page asked past it comes back empty. */
        private int lastPage;
        private List<ListBean> list;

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

        /** One entry: money in and out (one of them 0), what it was, and when. */
        public static class ListBean {
            private double incomeAmount;
            private double spendingAmount;
            private String remarks;
            /** Epoch millis as digits, or English text "MMM d, yyyy K:m:s a". */
            private String addTime;

            public double getIncomeAmount() {
                return incomeAmount;
            }

            public void setIncomeAmount(double incomeAmount) {
                this.incomeAmount = incomeAmount;
            }

            public double getSpendingAmount() {
                return spendingAmount;
            }

            public void setSpendingAmount(double spendingAmount) {
                this.spendingAmount = spendingAmount;
            }

            public String getRemarks() {
                return remarks;
            }

            public void setRemarks(String remarks) {
                this.remarks = remarks;
            }

            public String getAddTime() {
                return addTime;
            }

            public void setAddTime(String addTime) {
                this.addTime = addTime;
            }
        }
    }
}
