/*
 * Holds a response with an int code, a text message and a nested data object; the data carries one
 * product record plus an untyped list. Every member is a plain field with a getter and setter, so
 * instances start with code 0, booleans false and all object references null until setters run,
 * and callers reading getData().getProduct() must handle null at either step. Nothing here
 * validates or links fields to one another.
 */
package com.example.zotaifinance.javaBean;

import java.util.List;

public class LoanIntroductionData {

    /**
     * Status code of the response; it reads 0 until set, since int fields default to zero, so an
     * unset code cannot be told apart from a real 0.
     */
    private int code;
    /**
     * Message text from the response; null until set.
     */
    private String message;
    /**
     * Nested payload; stays null until setData is called.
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

    /**
     * Returns the stored reference itself, so changes made through it show up in this object.
     */
    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Static nested type, so it can be created without an outer LoanIntroductionData instance.
     */
    public static class DataBean {

        private ProductBean product;
        /**
         * Elements have no declared type; readers get Object values and must cast, and a wrong
         * cast fails only at run time with ClassCastException.
         */
        private List<?> listProp;

        /**
         * Returns null when no product was set; check before reading its fields.
         */
        public ProductBean getProduct() {
            return product;
        }

        public void setProduct(ProductBean product) {
            this.product = product;
        }

        /**
         * May return null when nothing was set, as distinct from an empty list.
         */
        public List<?> getListProp() {
            return listProp;
        }

        /**
         * Accepts a list of any element type and keeps the reference as given, so later changes to
         * that list are visible here.
         */
        public void setListProp(List<?> listProp) {
            this.listProp = listProp;
        }

        /**
         * Flat record of one product: identifiers, company details, amount, term and rate bounds,
         * texts and flags. Static nested, so it can be built on its own.
         */
        public static class ProductBean {

            private int companyLogoId;
            private String title;
            private int productId;
            /**
             * Rate fields come in two pairs, this Show pair and interestRateMin/interestRateMax
             * below; both are doubles that the class never relates to each other, so which pair a
             * screen shows is the caller's choice.
             */
            private double interestRateMinShow;
            private double interestRateMaxShow;
            /**
             * Bounds pairs (limitMin/limitMax, timeLimitMin/timeLimitMax) are ints kept
             * independently; nothing here ensures min is at most max, so a range check belongs to
             * the caller. Unset values read 0.
             */
            private int limitMin;
            private int limitMax;
            private int timeLimitMin;
            private int timeLimitMax;
            /**
             * String fields such as names, the apply URL and the texts default to null, so display
             * code should guard before using them.
             */
            private String companyName;
            private String thirdPartyPlatformApplyUrl;
            private String materialsRequired;
            private int productVersion;
            private int appliedCount;
            private int productSubTypeId;
            private int companyId;
            private String interestRateIntroduction;
            private String levelName;
            private String companyRootName;
            private int level;
            private double interestRateMin;
            private double interestRateMax;
            private int returnDays;
            private String productInfo;
            /**
             * Boolean flags default to false when never set.
             */
            private boolean isOpenRights;
            private String productFeatures;
            private int productTypeId;
            private boolean isShowRights;
            /**
             * State is an int code with no named constants in this class; unset it reads 0.
             */
            private int state;
            private boolean isShowContactRights;

            public int getCompanyLogoId() {
                return companyLogoId;
            }

            public void setCompanyLogoId(int companyLogoId) {
                this.companyLogoId = companyLogoId;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public int getProductId() {
                return productId;
            }

            public void setProductId(int productId) {
                this.productId = productId;
            }

            public double getInterestRateMinShow() {
                return interestRateMinShow;
            }

            public void setInterestRateMinShow(double interestRateMinShow) {
                this.interestRateMinShow = interestRateMinShow;
            }

            public double getInterestRateMaxShow() {
                return interestRateMaxShow;
            }

            public void setInterestRateMaxShow(double interestRateMaxShow) {
                this.interestRateMaxShow = interestRateMaxShow;
            }

            public int getLimitMin() {
                return limitMin;
            }

            public void setLimitMin(int limitMin) {
                this.limitMin = limitMin;
            }

            public int getLimitMax() {
                return limitMax;
            }

            public void setLimitMax(int limitMax) {
                this.limitMax = limitMax;
            }

            public int getTimeLimitMin() {
                return timeLimitMin;
            }

            public void setTimeLimitMin(int timeLimitMin) {
                this.timeLimitMin = timeLimitMin;
            }

            public int getTimeLimitMax() {
                return timeLimitMax;
            }

            public void setTimeLimitMax(int timeLimitMax) {
                this.timeLimitMax = timeLimitMax;
            }

            public String getCompanyName() {
                return companyName;
            }

            public void setCompanyName(String companyName) {
                this.companyName = companyName;
            }

            /**
             * Returns the stored text unchanged; no URL checking happens here, so callers opening
             * it must handle null or malformed values.
             */
            public String getThirdPartyPlatformApplyUrl() {
                return thirdPartyPlatformApplyUrl;
            }

            public void setThirdPartyPlatformApplyUrl(String thirdPartyPlatformApplyUrl) {
                this.thirdPartyPlatformApplyUrl = thirdPartyPlatformApplyUrl;
            }

            public String getMaterialsRequired() {
                return materialsRequired;
            }

            public void setMaterialsRequired(String materialsRequired) {
                this.materialsRequired = materialsRequired;
            }

            public int getProductVersion() {
                return productVersion;
            }

            public void setProductVersion(int productVersion) {
                this.productVersion = productVersion;
            }

            /**
             * Count held as an int, so values above Integer.MAX_VALUE cannot be stored.
             */
            public int getAppliedCount() {
                return appliedCount;
            }

            public void setAppliedCount(int appliedCount) {
                this.appliedCount = appliedCount;
            }

            public int getProductSubTypeId() {
                return productSubTypeId;
            }

            public void setProductSubTypeId(int productSubTypeId) {
                this.productSubTypeId = productSubTypeId;
            }

            public int getCompanyId() {
                return companyId;
            }

            public void setCompanyId(int companyId) {
                this.companyId = companyId;
            }

            public String getInterestRateIntroduction() {
                return interestRateIntroduction;
            }

            public void setInterestRateIntroduction(String interestRateIntroduction) {
                this.interestRateIntroduction = interestRateIntroduction;
            }

            public String getLevelName() {
                return levelName;
            }

            public void setLevelName(String levelName) {
                this.levelName = levelName;
            }

            public String getCompanyRootName() {
                return companyRootName;
            }

            public void setCompanyRootName(String companyRootName) {
                this.companyRootName = companyRootName;
            }

            public int getLevel() {
                return level;
            }

            public void setLevel(int level) {
                this.level = level;
            }

            public double getInterestRateMin() {
                return interestRateMin;
            }

            public void setInterestRateMin(double interestRateMin) {
                this.interestRateMin = interestRateMin;
            }

            public double getInterestRateMax() {
                return interestRateMax;
            }

            public void setInterestRateMax(double interestRateMax) {
                this.interestRateMax = interestRateMax;
            }

            public int getReturnDays() {
                return returnDays;
            }

            public void setReturnDays(int returnDays) {
                this.returnDays = returnDays;
            }

            public String getProductInfo() {
                return productInfo;
            }

            public void setProductInfo(String productInfo) {
                this.productInfo = productInfo;
            }

            /**
             * Accessor names keep the field's own is prefix, giving isIsOpenRights and
             * setIsOpenRights rather than isOpenRights.
             */
            public boolean isIsOpenRights() {
                return isOpenRights;
            }

            public void setIsOpenRights(boolean isOpenRights) {
                this.isOpenRights = isOpenRights;
            }

            public String getProductFeatures() {
                return productFeatures;
            }

            public void setProductFeatures(String productFeatures) {
                this.productFeatures = productFeatures;
            }

            public int getProductTypeId() {
                return productTypeId;
            }

            public void setProductTypeId(int productTypeId) {
                this.productTypeId = productTypeId;
            }

            /**
             * Same doubled prefix as isIsOpenRights; renaming either accessor changes the name
             * callers must use.
             */
            public boolean isIsShowRights() {
                return isShowRights;
            }

            public void setIsShowRights(boolean isShowRights) {
                this.isShowRights = isShowRights;
            }

            public int getState() {
                return state;
            }

            public void setState(int state) {
                this.state = state;
            }

            public boolean isIsShowContactRights() {
                return isShowContactRights;
            }

            public void setIsShowContactRights(boolean isShowContactRights) {
                this.isShowContactRights = isShowContactRights;
            }
        }
    }
}
