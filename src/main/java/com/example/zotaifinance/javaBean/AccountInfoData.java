package com.example.zotaifinance.javaBean;

/**
 * Reply of user/selectMyAccountUser: the user's account, of which the screens read the usable
 * balance.
 */
public class AccountInfoData {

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
        private AccountBean account;

        public AccountBean getAccount() {
            return account;
        }

        public void setAccount(AccountBean account) {
            this.account = account;
        }
    }

    public static class AccountBean {
        /** The balance that can be withdrawn, in 元; shown through String.valueOf, so 100.5 reads "100.5". */
        private double usableAmount;

        public double getUsableAmount() {
            return usableAmount;
        }

        public void setUsableAmount(double usableAmount) {
            this.usableAmount = usableAmount;
        }
    }
}
