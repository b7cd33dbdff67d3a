package com.zalsaro.pref;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalsaro.R;

/**
 * The day or night theme of the study pages (1 day, 0 night; day until the user changes it).
 */
public class ThemePref {
    private static final String KEY_THEME_MODE = "theme_mode";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("theme_pref", Context.MODE_PRIVATE);
    }

    public static boolean isDayTheme(Context context) {
        return prefs(context).getInt(KEY_THEME_MODE, 1) == 1;
    }

    /** The style to set on a themed activity before it inflates its views. */
    public static int getThemeId(Context context) {
        return isDayTheme(context) ? R.style.AppTheme : R.style.AppTheme_Night;
    }

    public static void setThemeMode(Context context, int mode) {
        prefs(context).edit().putInt(KEY_THEME_MODE, mode).apply();
    }
}
