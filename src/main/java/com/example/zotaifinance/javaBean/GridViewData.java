/*
 * Holds one grid item: a text label with an image resource id, or a trim and limit pair, plus an
 * optional image URL; each constructor fills only its own subset.
 */
package com.example.zotaifinance.javaBean;

public class GridViewData {
    String  loan_type;
    String trim;
    String limit;
    int imgLoan;
    private String imageUrl;

    public GridViewData() {
    }

    /**
     * Fills label and image id; trim, limit and imageUrl stay null.
     */
    public GridViewData(String text, int imgLoan) {
        this.loan_type = text;
        this.imgLoan = imgLoan;
    }

    public GridViewData(String trim, String limit) {
        this.trim = trim;
        this.limit = limit;
    }

    /**
     * Text accessors read and write loan_type, not a field named text.
     */
    public String getText() {
        return loan_type;
    }

    public void setText(String text) {
        this.loan_type = text;
    }

    public String getTrim() {
        return trim;
    }

    public void setTrim(String trim) {
        this.trim = trim;
    }

    public String getLimit() {
        return limit;
    }

    public void setLimit(String limit) {
        this.limit = limit;
    }

    public int getImageId() {
        return imgLoan;
    }

    public void setImageId(int imageId) {
        this.imgLoan = imageId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

}
