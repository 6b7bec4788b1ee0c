/*
 * Holds the reply in two levels: code and message beside a DataBean whose only field is the URL.
 * Fields never set keep Java's defaults, so data and url read null until they are filled.
 */
package com.example.zotaifinance.javaBean;

/**
 * Reply of user/selectMyQRCodeUrlUser: the user's invite page.
 */
public class MyQRCodeUrlData {

    private int code;
    private String message;
    /**
     * Null when never set, so check it before calling getUrl().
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

    /** The invite page's URL, carrying the user's invite code. */
    public static class DataBean {
        private String url;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
