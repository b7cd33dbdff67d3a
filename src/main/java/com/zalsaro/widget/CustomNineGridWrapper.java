/*
 * A nine-grid image cell that paints an optional text label over its bottom-right corner after the
 * normal image drawing. setTagText stores the label and invalidates the view so that onDraw
 * repaints it.
 */
package com.zalsaro.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.lzy.ninegrid.NineGridViewWrapper;

/**
 * A nine-grid cell that can carry a small label in its bottom-right corner (e.g. "动图" on a GIF).
 */
public class CustomNineGridWrapper extends NineGridViewWrapper {
    /**
     * Fill of the box behind the label text.
     */
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String tagText = "";

    public CustomNineGridWrapper(Context context) {
        this(context, null);
    }

    public CustomNineGridWrapper(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomNineGridWrapper(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        labelPaint.setColor(0x99000000);
        textPaint.setColor(Color.WHITE);
        // 10 times scaledDensity gives a 10sp text size, so the label follows the user's font
        // scale.
        textPaint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
    }

    /** The corner label; "" removes it. */
    public void setTagText(String text) {
        tagText = text == null ? "" : text;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (TextUtils.isEmpty(tagText)) {
            return;
        }
        float pad = 3 * getResources().getDisplayMetrics().density;
        float textWidth = textPaint.measureText(tagText);
        float textHeight = textPaint.descent() - textPaint.ascent();
        // The box is the text width plus one pad on each side, flush with the right and bottom
        // edges. For example, a 100px-wide cell, 20px text and a 3px pad put left at 74.
        float left = getWidth() - textWidth - pad * 2;
        float top = getHeight() - textHeight - pad;
        canvas.drawRect(left, top, getWidth(), getHeight(), labelPaint);
        // The baseline sits half a pad above the bottom, raised by the descent, so descenders stay
        // inside the box.
        canvas.drawText(tagText, left + pad, getHeight() - pad / 2 - textPaint.descent(), textPaint);
    }
}
