/*
 * onDraw builds a four-sided band inside the top-right square whose side is min(width, height),
 * then draws the text over it rotated 45 degrees. Both setters store a value and invalidate, so
 * the next draw uses it.
 */
package com.zalsaro.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ribbon across the top-right corner of its box, with a text on it.
 */
public class SlantedTextView extends View {
    private final Paint bandPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path band = new Path();
    private String text = "";

    public SlantedTextView(Context context) {
        this(context, null);
    }

    public SlantedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bandPaint.setColor(Color.RED);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setSlantedText(String text) {
        // Null is stored as empty so onDraw always has a string to draw.
        this.text = text == null ? "" : text;
        invalidate();
    }

    public void setSlantedBackgroundColor(int color) {
        bandPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        float size = Math.min(w, h);
        // Example: a 90x60 view gives size 60 and thickness 20, so the band's edges run from
        // (30,0) to (90,60) and from (50,0) to (90,40).
        float thickness = size / 3f;
        // The band runs from the top edge to the right edge, thickness wide.
        band.reset();
        band.moveTo(w - size, 0);
        band.lineTo(w - size + thickness, 0);
        band.lineTo(w, size - thickness);
        band.lineTo(w, size);
        band.close();
        canvas.drawPath(band, bandPaint);
        canvas.save();
        // Starts at the square's centre, which lies on the band's outer edge, and moves a quarter
        // thickness on each axis, which puts the point on the band's centre line.
        float cx = w - size / 2f + thickness / 4f;
        float cy = size / 2f - thickness / 4f;
        canvas.rotate(45, cx, cy);
        // Taking off half of ascent plus descent centres the glyphs on cy instead of placing the
        // baseline there.
        canvas.drawText(text, cx, cy - (textPaint.descent() + textPaint.ascent()) / 2f, textPaint);
        canvas.restore();
    }
}
