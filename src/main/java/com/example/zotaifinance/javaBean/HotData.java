/*
 * Holds one page of the product list. code and message sit beside data, whose lastPage is the
 * highest page number and whose list has one ListBean per product on that page. CreditLoanData
 * extends this class without adding anything, so both replies read through these same fields.
 * ListBean holds each product's ids, level, names, rates, limits and features with no conversion:
 * the numbers keep the precision of their Java types, and the texts stay null until set.
 */
package com.example.zotaifinance.javaBean;

import java.util.List;

/**
 * Reply of selectProductUser as the product lists read it: one page of products and the number of the last page.
 */
public class HotData {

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

    /**
     * lastPage is the number of the last page for the same filters; list holds the page asked for.
     */
    public static class DataBean {
        /**
         * An int, so 0 until set; with lastPage 5, page 5 is the final page to request.
         */
        private int lastPage;
        /**
         * Null until set; the final page can be shorter than the others.
         */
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

        /**
         * One product row: its id and level (1 = VIP) and what the row adapters show.
         */
        public static class ListBean {
            /**
             * The product's id, separate from companyLogoId, which points at the company's
             * picture.
             */
            private int productId;
            /**
             * An int, so 0 until set; under the 1 = VIP rule, 0 counts as not VIP.
             */
            private int level;
            private int companyLogoId;
            private int appliedCount;
            /**
             * Two names are held, the root company's and the company's own; both stay null until
             * set.
             */
            private String companyRootName;
            private String companyName;
            private String title;
            /**
             * A double kept separately from interestRateMinShow; the two need not be equal, and
             * nothing here derives one from the other.
             */
            private double interestRateMin;
            private double interestRateMinShow;
            /**
             * Both limits are floats, about 7 significant digits: 123456789 is held as 123456792,
             * while amounts like 5000 or 200000 are exact.
             */
            private float limitMin;
            private float limitMax;
            /**
             * One text value, not a list; null until set.
             */
            private String productFeatures;

            public int getProductId() {
                return productId;
            }

            public void setProductId(int productId) {
                this.productId = productId;
            }

            public int getLevel() {
                return level;
            }

            public void setLevel(int level) {
                this.level = level;
            }

            public int getCompanyLogoId() {
                return companyLogoId;
            }

            public void setCompanyLogoId(int companyLogoId) {
                this.companyLogoId = companyLogoId;
            }

            public int getAppliedCount() {
                return appliedCount;
            }

            public void setAppliedCount(int appliedCount) {
                this.appliedCount = appliedCount;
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

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public double getInterestRateMin() {
                return interestRateMin;
            }

            public void setInterestRateMin(double interestRateMin) {
                this.interestRateMin = interestRateMin;
            }

            public double getInterestRateMinShow() {
                return interestRateMinShow;
            }

            public void setInterestRateMinShow(double interestRateMinShow) {
                this.interestRateMinShow = interestRateMinShow;
            }

            public float getLimitMin() {
                return limitMin;
            }

            public void setLimitMin(float limitMin) {
                this.limitMin = limitMin;
            }

            public float getLimitMax() {
                return limitMax;
            }

            public void setLimitMax(float limitMax) {
                this.limitMax = limitMax;
            }

            public String getProductFeatures() {
                return productFeatures;
            }

            public void setProductFeatures(String productFeatures) {
                this.productFeatures = productFeatures;
            }
        }
    }
}
