/*
 * Every message goes to Android's log at info level under the given tag.
 */
package com.zalsaro.util;

import android.util.Log;

public class MyLog {
    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }
}
