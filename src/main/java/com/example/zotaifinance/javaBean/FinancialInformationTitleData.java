/*
 * Holds the values of one dictionary type: code and message beside data, whose list has one
 * ListBean per value. Each value carries three forms of identity, an int id, a text number and a
 * display name, all kept as set.
 */
package com.example.zotaifinance.javaBean;

import java.util.List;

/**
 * Reply of selectDictTypeValueUser: the values of one dictionary type, e.g. the news categories.
 */
public class FinancialInformationTitleData {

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

        /**
         * Null until set; its order is kept as given.
         */
        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        public void setList(List<ListBean> list) {
            this.list = list;
        }

        /**
         * One category: typeValueNo is its number as text, typeValueName its title.
         */
        public static class ListBean {

            /**
             * An int, 0 until set; distinct from typeValueNo, which holds a number as text.
             */
            private int typeValueId;
            /**
             * Being text, a value such as "01" keeps its leading zero and is not equal to "1";
             * compare it as a string.
             */
            private String typeValueNo;
            private String typeValueName;

            public int getTypeValueId() {
                return typeValueId;
            }

            public void setTypeValueId(int typeValueId) {
                this.typeValueId = typeValueId;
            }

            public String getTypeValueNo() {
                return typeValueNo;
            }

            public void setTypeValueNo(String typeValueNo) {
                this.typeValueNo = typeValueNo;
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
