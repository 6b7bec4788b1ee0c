/*
 * Holds one reply in three levels: code and message, then DataBean with the page bound and the
 * list, then ListBean for each invited user. Each member is a plain field with a getter and
 * setter, and fields never set keep Java's defaults: null for texts and the list, 0 for numbers.
 */
package com.example.zotaifinance.javaBean;

import java.util.List;

/**
 * Reply of user/selectMySubUser: the users who registered with this user's invite code.
 */
public class UserSubordinateData {

    private int code;
    private String message;
    /**
     * Null when never set, so check it before reading the list.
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

        /** One invited user: name, phone and VIP level (1 = VIP). */
        public static class ListBean {
            private String name;
            private String phone;
            /**
             * An int, so a level the reply left out reads 0, the same as a user who is not VIP.
             */
            private int level;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getPhone() {
                return phone;
            }

            public void setPhone(String phone) {
                this.phone = phone;
            }

            public int getLevel() {
                return level;
            }

            public void setLevel(int level) {
                this.level = level;
            }
        }
    }
}
