/*
 * Holds the banner reply: code and message beside data, a list with one DataBean per banner
 * holding an image id, a url and a title, all as text.
 */
package com.example.zotaifinance.javaBean;

import java.util.List;

/**
 * The banner reply (selectBannerUser): one entry per banner, its image id under the file prefix,
 * the page it opens and that page's title.
 */
public class ImgData {

    private int code;
    private String message;
    /**
     * Null until set; banner order is kept as given.
     */
    private List<DataBean> data;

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

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {
        /**
         * A String here, unlike the int picture ids of the card, product and news lists, so those
         * and this cannot be mixed without a conversion.
         */
        private String imgId;
        /**
         * Held as text and not checked as a link; null until set.
         */
        private String url;
        private String title;

        public String getImgId() {
            return imgId;
        }

        public void setImgId(String imgId) {
            this.imgId = imgId;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
