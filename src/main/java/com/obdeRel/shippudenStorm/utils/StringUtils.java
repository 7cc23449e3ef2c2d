package com.obdeRel.shippudenStorm.utils;

public class StringUtils {
    public static boolean valid(String s) {
        return (s != null && s.length() > 0);
    }
}
