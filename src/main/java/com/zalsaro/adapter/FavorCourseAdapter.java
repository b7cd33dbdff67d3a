package com.zalsaro.adapter;

import android.content.Context;

import com.zalsaro.network.JsonObject;

import java.util.List;

/**
 * The "recommended" course rows under a course page: the same rows as ContainCourseAdapter's.
 */
public class FavorCourseAdapter extends ContainCourseAdapter {

    public FavorCourseAdapter(Context context, List<JsonObject> items) {
        super(context, items);
    }
}
