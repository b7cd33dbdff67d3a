/*
 * Fills each cell of a week strip from a CalendarEntity: the weekday text, the date text, and a
 * filled oval behind the date in the entity's colour.
 */
package com.zalsaro.adapter;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zalsaro.R;
import com.zalsaro.entity.CalendarEntity;

import java.util.List;

/**
 * The week strip of the home page: per day its weekday and its date in a circle of the day's
 * colour (none when the colour is empty).
 */
public class CalendarAdapter extends BaseQuickAdapter<CalendarEntity, BaseViewHolder> {

    public CalendarAdapter(List<CalendarEntity> data) {
        super(R.layout.adapter_calendar_adapter_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, CalendarEntity item) {
        helper.setText(R.id.tv_calendar_week, item.getWeek());
        TextView day = helper.getView(R.id.tv_calendar_day);
        day.setText(item.getDay());
        // 0 means no colour. It stays 0 when the string is empty or cannot be parsed, and it is
        // also the result for a fully transparent colour. In each of these cases the date gets no
        // circle.
        int color = 0;
        if (!TextUtils.isEmpty(item.getColor())) {
            try {
                // A missing hash is added first, so "ff0000" and "#ff0000" parse alike;
                // Color.parseColor throws IllegalArgumentException on any string it cannot read.
                color = Color.parseColor(item.getColor().startsWith("#") ? item.getColor() : "#" + item.getColor());
            } catch (IllegalArgumentException e) {
                color = 0;
            }
        }
        if (color == 0) {
            // The background is cleared because cells are recycled: a reused cell would otherwise
            // keep the circle of the day it showed before.
            day.setBackground(null);
        } else {
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(color);
            day.setBackground(circle);
        }
    }
}
