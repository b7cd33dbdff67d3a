package com.zalsaro.common;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The screens of the login and register flow that close together once it ends.
 */
public class ActivityStack {
    private static final List<Activity> activities = new ArrayList<>();

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void pop(Activity activity) {
        activities.remove(activity);
        activity.finish();
    }

    public static void popAll() {
        for (Activity activity : activities) {
            activity.finish();
        }
        activities.clear();
    }
}
