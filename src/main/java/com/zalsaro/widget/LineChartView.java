/*
 * Draws from three parallel lists that setLines replaces together. The labels fix the number of
 * equal slots across the width, series holds each line's values, and colors is read by series
 * index. onDraw finds the largest value over all series and draws the axis and the labels. It then
 * joins each series' points slot by slot and puts a dot on each point. Values scale linearly, from
 * zero on the axis up to the largest value near the top.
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
 * A line chart: labels along the bottom, and one line per series in its colour, scaled to the
 * largest value of all series.
 */
public class LineChartView extends View {
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint axisPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<String> labels = new ArrayList<>();
    private List<float[]> series = new ArrayList<>();
    private List<Integer> colors = new ArrayList<>();

    public LineChartView(Context context) {
        this(context, null);
    }

    public LineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2 * density);
        axisPaint.setColor(getResources().getColor(R.color.color_cccccc));
        axisPaint.setStrokeWidth(density);
        textPaint.setColor(getResources().getColor(R.color.color_999999));
        // scaledDensity makes the 10 a size in sp, so it follows the user's font scale.
        textPaint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /** The labels along the bottom, and the series (one value per label) with their colours. */
    public void setLines(List<String> labels, List<float[]> series, List<Integer> colors) {
        this.labels = labels;
        this.series = series;
        this.colors = colors;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no labels there are no slots to place points in, so nothing is drawn, not even the
        // axis.
        int points = labels.size();
        if (points == 0) {
            return;
        }
        // Starting at 0 means data that is all zero or negative leaves max at 0, and the scaling
        // below then puts every point on the axis.
        float max = 0;
        for (float[] line : series) {
            for (float v : line) {
                max = Math.max(max, v);
            }
        }
        // A band 1.4 text sizes tall is kept under the axis for the labels, and half of one above
        // the plot so a dot at the top is not cut off.
        float textHeight = textPaint.getTextSize() * 1.4f;
        float left = getPaddingLeft();
        // Points sit at slot centres. Example: 300 px inside the padding and 6 labels give a step
        // of 50, with x at 25, 75, up to 275 past the left padding.
        float step = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) points;
        float bottom = getHeight() - getPaddingBottom() - textHeight;
        float top = getPaddingTop() + textHeight / 2f;
        canvas.drawLine(left, bottom, getWidth() - getPaddingRight(), bottom, axisPaint);
        for (int i = 0; i < points; i++) {
            canvas.drawText(labels.get(i), left + step * (i + 0.5f), bottom + textHeight * 0.8f, textPaint);
        }
        for (int s = 0; s < series.size(); s++) {
            float[] line = series.get(s);
            // colors needs an entry for every series.
            linePaint.setColor(colors.get(s));
            float lastX = 0;
            float lastY = 0;
            // A series shorter than labels ends early; values past the last label are not drawn.
            for (int i = 0; i < Math.min(points, line.length); i++) {
                float x = left + step * (i + 0.5f);
                // Example: bottom 200, top 20, value 30 with max 60 gives y = 200 - 180 * 0.5 =
                // 110.
                float y = max <= 0 ? bottom : bottom - (bottom - top) * line[i] / max;
                if (i > 0) {
                    canvas.drawLine(lastX, lastY, x, y, linePaint);
                }
                canvas.drawCircle(x, y, linePaint.getStrokeWidth(), linePaint);
                lastX = x;
                lastY = y;
            }
        }
    }
}
