package com.example.zotaifinance.javaBean;

/**
 * Reply of selectProductUser as the category tabs read it: the same reply as HotData.
 */
public class CreditLoanData extends HotData {
}
