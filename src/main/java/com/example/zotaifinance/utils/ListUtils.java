package com.example.zotaifinance.utils;

import java.util.List;

/**
 * List helpers the adapters share.
 */
public class ListUtils {

    /** The number of entries, 0 for a null list. */
    public static int getSize(List<?> list) {
        return list == null ? 0 : list.size();
    }
}
