package com.zalsaro.util;

import android.text.TextUtils;

public class PhoneUtils {
    /** A mainland mobile number: 11 digits starting with 1. */
    public static boolean isPhoneNumber(CharSequence s) {
        return !TextUtils.isEmpty(s) && s.toString().matches("^1\\d{10}$");
    }
}
