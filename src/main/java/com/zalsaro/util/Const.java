package com.zalsaro.util;

public class Const {
    /** The server's address, with no trailing '/'; the setting zalsaro.base_url changes it. */
    public static final String BASE_URL = System.getProperty("zalsaro.base_url", "http://127.0.0.1:8360");
}
