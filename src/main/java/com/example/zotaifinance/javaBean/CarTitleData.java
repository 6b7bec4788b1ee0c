package com.example.zotaifinance.javaBean;

/**
 * Reply of selectDictTypeValueUser for the car-loan (typeId 14) sub-types: the same reply as CreditTitleData.
 */
public class CarTitleData extends CreditTitleData {
}
