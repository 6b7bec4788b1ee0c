/*
 * Holds one page of a news category. code and message sit beside data, whose lastPage gives the
 * highest page number and whose list has one ListBean per article on the requested page. Each
 * ListBean keeps the article's ids, texts, two times and two counts exactly as set, with no
 * parsing or conversion.
 */
package com.example.zotaifinance.javaBean;

import java.util.List;

/**
 * Reply of selectNewsUser: one page of a news category's articles.
 */
public class FinancialData {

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
     * One page of articles and the number of the last page.
     */
    public static class DataBean {

        /**
         * An int, so 0 until set; with lastPage 4, page 4 is the final page that can be asked for.
         */
        private int lastPage;
        /**
         * Null until set.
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
         * One article: its image id, title, summary (sketch), times and counts.
         */
        public static class ListBean {

            /**
             * The article's own id, separate from newsImgId, which points at its picture.
             */
            private int newsId;
            private int newsImgId;
            private String title;
            private String sketch;
            /**
             * Both times are kept as text exactly as received; no date parsing or time zone
             * handling happens here, so comparing them means parsing them first.
             */
            private String newsTime;
            private String addTime;
            /**
             * Both counts are ints and 0 until set.
             */
            private int browseTimes;
            private int likeTimes;

            public int getNewsId() {
                return newsId;
            }

            public void setNewsId(int newsId) {
                this.newsId = newsId;
            }

            public int getNewsImgId() {
                return newsImgId;
            }

            public void setNewsImgId(int newsImgId) {
                this.newsImgId = newsImgId;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getSketch() {
                return sketch;
            }

            public void setSketch(String sketch) {
                this.sketch = sketch;
            }

            public String getNewsTime() {
                return newsTime;
            }

            public void setNewsTime(String newsTime) {
                this.newsTime = newsTime;
            }

            public String getAddTime() {
                return addTime;
            }

            public void setAddTime(String addTime) {
                this.addTime = addTime;
            }

            public int getBrowseTimes() {
                return browseTimes;
            }

            public void setBrowseTimes(int browseTimes) {
                this.browseTimes = browseTimes;
            }

            public int getLikeTimes() {
                return likeTimes;
            }

            public void setLikeTimes(int likeTimes) {
                this.likeTimes = likeTimes;
            }
        }
    }
}
