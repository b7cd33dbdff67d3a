/*
 * Draws one bar per value from three parallel lists that setBars() stores before asking for a
 * redraw. onDraw scales each bar to the largest value, keeps a strip of text height free above and
 * below for the labels, and gives each bar an equal slot of the width.
 */
package com.zalsaro.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.zalsaro.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A bar chart: one bar per value, as tall as its share of the largest value, in its colour, with
 * the value above it and its title below.
 */
public class BarGraphView extends View {
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<String> titles = new ArrayList<>();
    private List<Float> values = new ArrayList<>();
    private List<Integer> colors = new ArrayList<>();

    public BarGraphView(Context context) {
        this(context, null);
    }

    public BarGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(getResources().getColor(R.color.color_333333));
        textPaint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /** The bars: titles, values and colours, in the same order. */
    public void setBars(List<String> titles, List<Float> values, List<Integer> colors) {
        this.titles = titles;
        this.values = values;
        this.colors = colors;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = values.size();
        if (count == 0) {
            return;
        }
        // Starting at 0 sends a list with no value above 0 to the flat-bar branch below, so there
        // is no division by zero.
        float max = 0;
        for (float v : values) {
            max = Math.max(max, v);
        }
        float textHeight = textPaint.getTextSize() * 1.4f;
        float left = getPaddingLeft();
        // Example: 300 px wide, no padding, 3 values: slots of 100, centres at 50, 150 and 250,
        // bars from cx-25 to cx+25.
        float slot = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) count;
        float bottom = getHeight() - getPaddingBottom() - textHeight;
        float top = getPaddingTop() + textHeight;
        for (int i = 0; i < count; i++) {
            float cx = left + slot * (i + 0.5f);
            // Example: bottom 200, top 40, max 10, value 5: barTop = 200 - 160*5/10 = 120, half
            // the height.
            float barTop = max <= 0 ? bottom : bottom - (bottom - top) * values.get(i) / max;
            barPaint.setColor(colors.get(i));
            canvas.drawRect(cx - slot / 4f, barTop, cx + slot / 4f, bottom, barPaint);
            canvas.drawText(format(values.get(i)), cx, barTop - textHeight / 4f, textPaint);
            // Titles may be shorter than values; a missing title is drawn as an empty string.
            canvas.drawText(i < titles.size() ? titles.get(i) : "", cx, bottom + textHeight * 0.8f, textPaint);
        }
    }

    static String format(float value) {
        // 3.0 shows as "3", 2.5 as "2.5".
        return value == (long) value ? String.valueOf((long) value) : String.valueOf(value);
    }
}
