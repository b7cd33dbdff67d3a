/*
 * setChartData reads each item's value and colour through BarChartManager's parsers, so a missing
 * or bad value becomes a 0 slice and a missing or bad colour becomes grey. It then replaces the
 * chart's data with a single data set and redraws the chart.
 */
package com.zalsaro.util;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.zalsaro.network.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Fills a pie chart from a chart section's "chart_data": one slice per item of its "list"
 * (title, value, color).
 */
public class PieChartManager {
    private final PieChart chart;

    public PieChartManager(PieChart chart) {
        this.chart = chart;
    }

    public void setChartData(JsonObject chartData) {
        List<PieEntry> entries = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();
        // Entries and colours are filled in step, so the i-th colour paints the i-th slice.
        for (JsonObject item : chartData.getList("list")) {
            entries.add(new PieEntry(BarChartManager.valueOf(item.get("value")), item.get("title")));
            colors.add(BarChartManager.colorOf(item.get("color")));
        }
        PieDataSet dataSet = new PieDataSet(entries, "");
        dataSet.setColors(colors);
        chart.setData(new PieData(dataSet));
        chart.invalidate();
    }
}
