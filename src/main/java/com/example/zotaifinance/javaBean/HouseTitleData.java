package com.example.zotaifinance.javaBean;

/**
 * Reply of selectDictTypeValueUser for the house-loan (typeId 15) sub-types: the same reply as CreditTitleData.
 */
public class HouseTitleData extends CreditTitleData {
}
