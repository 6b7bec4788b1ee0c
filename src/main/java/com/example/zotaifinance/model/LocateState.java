/*
 * Three int codes naming the locating, success and failed states.
 */
package com.example.zotaifinance.model;

/**
 * 定位的几种状态
 */

public class LocateState {

    public static final int LOCATING = 111;
    public static final int SUCCESS = 888;
    public static final int FAILED = 666;

}
