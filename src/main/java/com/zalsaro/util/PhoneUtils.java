package com.zalsaro.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Mainland mobile numbers: checking, masking and finding them in text.
 */
public class PhoneUtils {
    private static final Pattern IN_TEXT = Pattern.compile("(?<!\\d)1\\d{10}(?!\\d)");

    /** A mainland mobile number: 11 digits starting with 1. */
    public static boolean isPhoneNumber(CharSequence s) {
        return !TextUtils.isEmpty(s) && s.toString().matches("^1\\d{10}$");
    }

    /** The number with its middle four digits hidden, e.g. "138****0000"; other text stays as it is. */
    public static String formatPhone(String tel) {
        if (tel == null) {
            return "";
        }
        Matcher m = IN_TEXT.matcher(tel);
        if (!m.find()) {
            return tel;
        }
        String number = m.group();
        return tel.substring(0, m.start()) + number.substring(0, 3) + "****" + number.substring(7) + tel.substring(m.end());
    }

    /** The mobile numbers in text, in the order they appear; never null. */
    public static List<String> findPhoneNumbers(String text) {
        List<String> numbers = new ArrayList<>();
        if (text == null) {
            return numbers;
        }
        Matcher m = IN_TEXT.matcher(text);
        while (m.find()) {
            numbers.add(m.group());
        }
        return numbers;
    }
}
