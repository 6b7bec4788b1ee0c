/*
 * Holds the loan sub-type reply: code and message beside data, whose list has one ListBean per
 * sub-type. CarTitleData and HouseTitleData extend this class without adding anything, so all
 * three replies read through these same fields and nested types.
 */
package com.example.zotaifinance.javaBean;

import java.util.List;

/**
 * Reply of selectDictTypeValueUser for the credit-loan (typeId 16) sub-types: one tab each.
 */
public class CreditTitleData {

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
     * The sub-types in the server's order.
     */
    public static class DataBean {
        /**
         * Null until set; its order is kept as given, since a List is held without sorting.
         */
        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        public void setList(List<ListBean> list) {
            this.list = list;
        }

        /**
         * One sub-type: typeValueId is sent as productSubTypeId, typeValueName is the tab title.
         */
        public static class ListBean {
            /**
             * An int, so 0 until set; an unset id cannot be told apart from a real id of 0.
             */
            private int typeValueId;
            /**
             * Text shown as given; null until set.
             */
            private String typeValueName;

            public int getTypeValueId() {
                return typeValueId;
            }

            public void setTypeValueId(int typeValueId) {
                this.typeValueId = typeValueId;
            }

            public String getTypeValueName() {
                return typeValueName;
            }

            public void setTypeValueName(String typeValueName) {
                this.typeValueName = typeValueName;
            }
        }
    }
}
