/*
 * Posts each toast to the main looper through one shared Handler, so any thread can show a toast.
 * A null or empty message returns before anything is posted.
 */
package com.zalsaro.widget;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.zalsaro.HSApplication;

/**
 * Short toasts on the application context, from any thread; an empty message shows nothing.
 */
public class CustomToast {
    /**
     * Bound to the main looper, so every toast is created and shown on the main thread whatever
     * thread called show.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void show(final String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(HSApplication.getAppContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void show(int res) {
        // The string is resolved on the calling thread, before the toast is posted.
        show(HSApplication.getAppContext().getString(res));
    }

    /** A toast placed by gravity, such as Gravity.CENTER. */
    public static void show(final String msg, final int gravity) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(HSApplication.getAppContext(), msg, Toast.LENGTH_SHORT);
                // With zero offsets the toast sits exactly at the gravity position.
                toast.setGravity(gravity, 0, 0);
                toast.show();
            }
        });
    }
}
