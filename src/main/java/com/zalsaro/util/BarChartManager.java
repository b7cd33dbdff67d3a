package com.zalsaro.util;

import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zalsaro.R;
import com.zalsaro.network.JsonObject;
import com.zalsaro.widget.BarGraphView;

import java.util.ArrayList;
import java.util.List;

/**
 * Fills a bar chart and its legend from a chart section's "chart_data": one bar per item of its
 * "list" (title, value, color).
 */
public class BarChartManager {
    private final BarGraphView view;
    private final RecyclerView legend;

    public BarChartManager(BarGraphView view, RecyclerView legend) {
        this.view = view;
        this.legend = legend;
    }

    public void setChartData(JsonObject chartData) {
        List<JsonObject> items = chartData.getList("list");
        List<String> titles = new ArrayList<>();
        List<Float> values = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();
        for (JsonObject item : items) {
            titles.add(item.get("title"));
            values.add(valueOf(item.get("value")));
            colors.add(colorOf(item.get("color")));
        }
        view.setBars(titles, values, colors);
        showLegend(legend, items);
    }

    /** One legend row per item: a colour square and the title. */
    static void showLegend(RecyclerView legend, List<JsonObject> items) {
        legend.setLayoutManager(new LinearLayoutManager(legend.getContext(), LinearLayoutManager.HORIZONTAL, false));
        legend.setAdapter(new BaseQuickAdapter<JsonObject, BaseViewHolder>(R.layout.util_bar_chart_manager_legend_item, items) {
            @Override
            protected void convert(BaseViewHolder helper, JsonObject item) {
                helper.setText(R.id.tv_chart_legend_title, item.get("title"));
                helper.getView(R.id.v_chart_legend_color).setBackgroundColor(colorOf(item.get("color")));
            }
        });
    }

    /** A number from the chart data, 0 when it is not one. */
    static float valueOf(String text) {
        try {
            return Float.parseFloat(text.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }

    /** A "#rrggbb" colour from the chart data, grey when missing or bad. */
    static int colorOf(String text) {
        if (!TextUtils.isEmpty(text)) {
            try {
                return Color.parseColor(text.startsWith("#") ? text : "#" + text);
            } catch (IllegalArgumentException e) {
                MyLog.log("BarChartManager", "bad colour " + text);
            }
        }
        return Color.GRAY;
    }
}
