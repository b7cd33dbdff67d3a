package com.zalsaro.util;

/**
 * Checks on text typed in by the user.
 */
public class SystemUtils {

    /** Digits with at most one '.', such as "12", "12.5" or ".5"; "" and "." are not numbers. */
    public static boolean isNumeric(String s) {
        return s != null && s.matches("^(\\d+\\.?\\d*|\\.\\d+)$");
    }
}
