package com.zalsaro.util;

import android.content.Context;

/**
 * Sizes the system defines, such as the status bar height.
 */
public class ScreenUtils {

    /** A system dimension in pixels by name (e.g. "status_bar_height"); 0 when there is none. */
    public static int getSystemDimension(Context context, String dimenName) {
        int id = context.getResources().getIdentifier(dimenName, "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
