package com.lanbevan.utils;

import android.text.TextUtils;

public class ArrayUtils {
    /** Splits a comma-separated list into its trimmed items. */
    public static String[] split(String list) {
        if (TextUtils.isEmpty(list)) {
            return new String[0];
        }
        String[] items = list.split(",");
        for (int i = 0; i < items.length; i++) {
            items[i] = items[i].trim();
        }
        return items;
    }
}
