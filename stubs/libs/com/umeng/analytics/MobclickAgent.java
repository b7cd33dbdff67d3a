// Stand-in for Umeng's analytics agent: it reports to its maker's servers, which are not reachable
// from here, so every call is a no-op.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    /** Kind of app the statistics are for. */
    public enum EScenarioType {
        E_UM_NORMAL
    }

    public static void setScenarioType(Context context, EScenarioType type) {
    }

    public static void setDebugMode(boolean debug) {
    }

    public static void enableEncrypt(boolean enable) {
    }

    public static void setCatchUncaughtExceptions(boolean enable) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onPageStart(String page) {
    }

    public static void onPageEnd(String page) {
    }

    public static void onProfileSignIn(String userId) {
    }
}
