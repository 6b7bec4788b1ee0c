package com.example.zotaifinance.javaBean;

import java.util.List;

/**
 * Reply of selectPropValueUser: the values of the applicant properties, one flat list over all
 * groups. propId names the group (17 job, 5 housing, 11 marriage, 15 monthly income), propValueNo is
 * the value sent back in an application and propValueName the text shown.
 */
public class PropNameData {

    private int code;
    private String message;
    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private int propId;
        private String propValueNo;
        private String propValueName;

        public int getPropId() {
            return propId;
        }

        public String getPropValueNo() {
            return propValueNo;
        }

        public String getPropValueName() {
            return propValueName;
        }
    }
}
