/*
 * Holds one reply in three levels: the outer object with code and message, DataBean with the page
 * bound and the order list, and ListBean for each order. Each member is a plain field with a
 * getter and setter, and nothing is checked or converted. A field never set keeps Java's default:
 * null for texts, objects and the list, and 0 for numbers.
 */
package com.example.zotaifinance.javaBean;

import java.util.List;

/**
 * Reply of user/selectOrderUser: one page of the user's loan orders, newest first.
 */
public class MyLoanData {

    private int code;
    private String message;
    /**
     * Null when never set, so check it before reading lastPage or the list.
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

    /**
     * The page part of the reply: how far paging goes, and the orders on this page.
     */
    public static class DataBean {
        /** The number of the last page; a page asked past it comes back empty. */
        private int lastPage;
        /**
         * Null when never set; ListUtils.getSize counts a null list as 0 entries.
         */
        private List<ListBean> list;

        /**
         * E.g. with lastPage 3, pages 1 to 3 hold orders and asking for page 4 returns an empty
         * list.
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

        /** One order: the product applied for (type, company, title, rate), the amount, its number, state and time. */
        public static class ListBean {
            /** 14 car, 15 house, 16 credit, 17 network loans. */
            private int productTypeId;
            private String prodTypeName;
            private String orderNo;
            private String orderStateName;
            private String companyRootName;
            private String companyName;
            private String productTitle;
            /**
             * Kept as the text sent rather than as a number, so it is shown as sent, with no
             * double rounding.
             */
            private String amount;
            /** 0 when the order has no rate of its own; the product's minimum rate is shown then. */
            private double interestRate;
            /**
             * The fallback rate: with interestRate 0 and interestRateMin 0.5, 0.5 is shown. A rate
             * the reply left unset also reads 0, so it falls back to this value too.
             */
            private double interestRateMin;
            /** Epoch millis as digits, or English text. */
            private String addTime;

            public int getProductTypeId() {
                return productTypeId;
            }

            public void setProductTypeId(int productTypeId) {
                this.productTypeId = productTypeId;
            }

            public String getProdTypeName() {
                return prodTypeName;
            }

            public void setProdTypeName(String prodTypeName) {
                this.prodTypeName = prodTypeName;
            }

            public String getOrderNo() {
                return orderNo;
            }

            public void setOrderNo(String orderNo) {
                this.orderNo = orderNo;
            }

            public String getOrderStateName() {
                return orderStateName;
            }

            public void setOrderStateName(String orderStateName) {
                this.orderStateName = orderStateName;
            }

            public String getCompanyRootName() {
                return companyRootName;
            }

            public void setCompanyRootName(String companyRootName) {
                this.companyRootName = companyRootName;
            }

            public String getCompanyName() {
                return companyName;
            }

            public void setCompanyName(String companyName) {
                this.companyName = companyName;
            }

            public String getProductTitle() {
                return productTitle;
            }

            public void setProductTitle(String productTitle) {
                this.productTitle = productTitle;
            }

            public String getAmount() {
                return amount;
            }

            public void setAmount(String amount) {
                this.amount = amount;
            }

            public double getInterestRate() {
                return interestRate;
            }

            public void setInterestRate(double interestRate) {
                this.interestRate = interestRate;
            }

            public double getInterestRateMin() {
                return interestRateMin;
            }

            public void setInterestRateMin(double interestRateMin) {
                this.interestRateMin = interestRateMin;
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
