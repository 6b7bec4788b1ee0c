package com.example.zotaifinance.utils;

/**
 * Text checks the screens share.
 */
public class StringUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }
}
