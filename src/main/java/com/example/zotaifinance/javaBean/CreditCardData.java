/*
 * Holds one page of the credit card list. code and message sit beside data, whose lastPage gives
 * the highest page number and whose list carries one ListBean per card on the requested page. The
 * class does no paging itself; a reader compares the page it asked for with lastPage to know
 * whether more remain.
 */
package com.example.zotaifinance.javaBean;

import java.util.List;

/**
 * Reply of selectCreditCard: one page of credit cards and the number of the last page.
 */
public class CreditCardData {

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
     * lastPage is the number of the last page; list holds the page asked for.
     */
    public static class DataBean {
        /**
         * An int, so 0 until set; with lastPage 3, asking for page 3 gets the final page.
         */
        private int lastPage;
        /**
         * Null until set; a page can hold fewer cards than earlier pages.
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
         * One card: its bank, name, picture, features, applicant count and the page where it is applied for.
         */
        public static class ListBean {
            private String bankName;
            private String cardName;
            /**
             * The picture is referenced by an int id rather than by an address or image data.
             */
            private int cardImgId;
            /**
             * Features are one text value, not a list; any splitting is up to the reader.
             */
            private String cardFeatures;
            /**
             * An int count, 0 until set.
             */
            private int appliedCount;
            /**
             * Kept as text and not checked as a link here; null until set.
             */
            private String linkUrlPc;

            public String getBankName() {
                return bankName;
            }

            public void setBankName(String bankName) {
                this.bankName = bankName;
            }

            public String getCardName() {
                return cardName;
            }

            public void setCardName(String cardName) {
                this.cardName = cardName;
            }

            public int getCardImgId() {
                return cardImgId;
            }

            public void setCardImgId(int cardImgId) {
                this.cardImgId = cardImgId;
            }

            public String getCardFeatures() {
                return cardFeatures;
            }

            public void setCardFeatures(String cardFeatures) {
                this.cardFeatures = cardFeatures;
            }

            public int getAppliedCount() {
                return appliedCount;
            }

            public void setAppliedCount(int appliedCount) {
                this.appliedCount = appliedCount;
            }

            public String getLinkUrlPc() {
                return linkUrlPc;
            }

            public void setLinkUrlPc(String linkUrlPc) {
                this.linkUrlPc = linkUrlPc;
            }
        }
    }
}
