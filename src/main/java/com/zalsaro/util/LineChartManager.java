package com.zalsaro.util;

import android.support.v7.widget.RecyclerView;

import com.zalsaro.network.JsonObject;
import com.zalsaro.widget.LineChartView;

import java.util.ArrayList;
import java.util.List;

/**
 * Fills a line chart and its legend from a chart section's "chart_data": "labels" (each a
 * "title") along the bottom, and one line per item of "list" (title, color, "values" each with a
 * "value").
 */
public class LineChartManager {
    private final LineChartView view;
    private final RecyclerView legend;

    public LineChartManager(LineChartView view, RecyclerView legend) {
        this.view = view;
        this.legend = legend;
    }

    public void setChartData(JsonObject chartData) {
        List<String> labels = new ArrayList<>();
        for (JsonObject label : chartData.getList("labels")) {
            labels.add(label.get("title"));
        }
        List<JsonObject> items = chartData.getList("list");
        List<float[]> series = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();
        for (JsonObject item : items) {
            List<JsonObject> points = item.getList("values");
            float[] values = new float[points.size()];
            for (int i = 0; i < values.length; i++) {
                values[i] = BarChartManager.valueOf(points.get(i).get("value"));
            }
            series.add(values);
            colors.add(BarChartManager.colorOf(item.get("color")));
        }
        view.setLines(labels, series, colors);
        BarChartManager.showLegend(legend, items);
    }
}
