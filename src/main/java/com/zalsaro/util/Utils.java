package com.zalsaro.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.zalsaro.HSApplication;
import com.zalsaro.network.JsonObject;
import com.zalsaro.ui.activity.general.SuggestionActivity;
import com.zalsaro.ui.activity.general.WebBaseViewActivity;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

public class Utils {
    /** The screen each server action opens; action_url goes in as extra "url". */
    private static final Map<String, Class<?>> ACTIONS = new HashMap<>();

    static {
        ACTIONS.put("article_detail", WebBaseViewActivity.class);
        ACTIONS.put("suggest", SuggestionActivity.class);
    }

    /**
     * Opens the screen that action names, with actionUrl as extra "url". An empty or unknown
     * action does nothing.
     */
    public static void startAction(Context context, String action, String actionUrl) {
        startAction(context, action, actionUrl, null, null);
    }

    /**
     * As above, with extras from bundle; a request code given starts it for a result.
     */
    public static void startAction(Context context, String action, String actionUrl, Bundle bundle, JsonObject data, Integer... requestCode) {
        Class<?> target = TextUtils.isEmpty(action) ? null : ACTIONS.get(action);
        if (target == null) {
            MyLog.log("Utils", "no screen for action " + action);
            return;
        }
        Intent intent = new Intent(context, target);
        intent.putExtra("url", actionUrl);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else if (requestCode.length > 0) {
            ((Activity) context).startActivityForResult(intent, requestCode[0]);
        } else {
            context.startActivity(intent);
        }
    }

    /** Signs in with a third-party platform (WeChat). */
    public static void authorize(String platformName, PlatformActionListener listener) {
        Platform platform = new Platform(platformName);
        platform.setPlatformActionListener(listener);
        platform.authorize();
    }

    public static int getColor(int colorRes) {
        return ContextCompat.getColor(HSApplication.getAppContext(), colorRes);
    }

    /** A server path completed with Const.BASE_URL; absolute urls, file paths and "" stay. */
    public static String getFullUrl(String url) {
        if (TextUtils.isEmpty(url) || url.startsWith("http://") || url.startsWith("https://") || url.startsWith("/") || url.startsWith("file:")) {
            return url;
        }
        return Const.BASE_URL + "/" + url;
    }

    /** The folder of cached images, ending in '/'. */
    public static String getImageCacheDir() {
        File dir = new File(HSApplication.getAppContext().getExternalFilesDir(null), "images");
        dir.mkdirs();
        return dir.getPath() + "/";
    }

    public static boolean isWifi() {
        ConnectivityManager manager = (ConnectivityManager) HSApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static String stringOf(Object value) {
        return String.valueOf(value);
    }
}
