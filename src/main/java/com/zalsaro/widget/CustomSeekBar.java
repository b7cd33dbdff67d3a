/*
 * Draws and handles a five-step slider. index holds the chosen step (0 to 4), and onDraw places a
 * line, one tick per step and a thumb at stepX(index). Touches, increase and decrease all go
 * through change, which clamps via setProgress and notifies ResponseOnTouch only when the step
 * actually changed. Calling setProgress directly redraws without notifying.
 */
package com.zalsaro.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A slider with five steps (the font size levels): a line with a mark per step and a round thumb
 * on the chosen one. Colours: the line, the marks, the thumb.
 */
public class CustomSeekBar extends View {
    private static final int STEPS = 5;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Must hold at least three colours, because onDraw reads entries 0, 1 and 2.
     */
    private int[] colors = {0xff525d63, 0xff525d63, 0xff405a7e};
    private int index;
    private ResponseOnTouch responseOnTouch;

    public CustomSeekBar(Context context) {
        this(context, null);
    }

    public CustomSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Three colours: the line, the step marks and the thumb. */
    public void setColors(int[] colors) {
        this.colors = colors;
        invalidate();
    }

    public int getCurrentIndex() {
        return index;
    }

    /** Moves the thumb to step index (0 to 4). */
    public void setProgress(int index) {
        this.index = Math.max(0, Math.min(STEPS - 1, index));
        invalidate();
    }

    public void setResponseOnTouch(ResponseOnTouch responseOnTouch) {
        this.responseOnTouch = responseOnTouch;
    }

    public void increase() {
        change(index + 1);
    }

    public void decrease() {
        change(index - 1);
    }

    private void change(int newIndex) {
        int old = index;
        setProgress(newIndex);
        if (index != old && responseOnTouch != null) {
            responseOnTouch.onProgressChanged(index);
        }
    }

    private float radius() {
        // The thumb radius is 8dp, or half the view's height when the view is shorter than 16dp,
        // so the thumb always fits vertically.
        return Math.min(getHeight() / 2f, 8 * getResources().getDisplayMetrics().density);
    }

    /**
     * Steps are inset by the radius so a thumb on the first or last step is not cut off. For
     * example, padding 0, width 420 and radius 10 give 10, 110, 210, 310 and 410.
     */
    private float stepX(int step) {
        float start = getPaddingLeft() + radius();
        float end = getWidth() - getPaddingRight() - radius();
        return start + (end - start) * step / (STEPS - 1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() / 2f;
        float density = getResources().getDisplayMetrics().density;
        paint.setColor(colors[0]);
        paint.setStrokeWidth(2 * density);
        canvas.drawLine(stepX(0), cy, stepX(STEPS - 1), cy, paint);
        paint.setColor(colors[1]);
        for (int i = 0; i < STEPS; i++) {
            canvas.drawLine(stepX(i), cy - 4 * density, stepX(i), cy + 4 * density, paint);
        }
        paint.setColor(colors[2]);
        canvas.drawCircle(stepX(index), cy, radius(), paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE
                || event.getAction() == MotionEvent.ACTION_UP) {
            // The span is the distance between two steps. It is zero or less before layout or on a
            // very narrow view, and then the current step is kept.
            float span = stepX(1) - stepX(0);
            // Rounds to the nearest step. With stepX(0)=10 and a span of 100, x=265 gives 2.55, so
            // step 3; results outside 0 to 4 are clamped by setProgress.
            int step = span <= 0 ? index : Math.round((event.getX() - stepX(0)) / span);
            change(step);
            // Consuming down, move and up keeps the rest of the gesture coming to this view.
            return true;
        }
        return super.onTouchEvent(event);
    }

    public interface ResponseOnTouch {
        void onProgressChanged(int progress);
    }
}
