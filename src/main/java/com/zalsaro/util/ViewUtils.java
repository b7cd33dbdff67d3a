package com.zalsaro.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.SystemClock;

import com.zalsaro.R;
import com.zalsaro.widget.CustomToast;

/**
 * Click throttling and the clipboard.
 */
public class ViewUtils {
    private static long lastClick;

    /** True within 500 ms of the last accepted click, so this one can be ignored. */
    public static boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClick < 500) {
            return true;
        }
        lastClick = now;
        return false;
    }

    /** Puts text on the clipboard and says so. */
    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text == null ? "" : text));
        CustomToast.show(R.string.util_view_utils_copied);
    }
}
