/*
 * Lays out five text views in a row (hours, colon, minutes, colon, seconds) and counts down by
 * posting a Runnable to the view's own message queue every 1000 ms. setCountDownTime() loads the
 * seconds and shows them, start() begins the ticks, cancel() stops them but keeps the time left,
 * and the end listener runs when a tick reaches zero. The styling setters each change one box or
 * colon and return this for chaining.
 */
package com.zalsaro.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

/**
 * A countdown shown as hour, minute and second boxes with colons between them, ticking every
 * second until zero. The setters return the layout so they can be chained; sizes and paddings are
 * in pixels, text sizes in sp.
 */
public class CountDownLayout extends LinearLayout {
    private final TextView hourView;
    private final TextView hourColonView;
    private final TextView minuteView;
    private final TextView minuteColonView;
    private final TextView secondView;
    private long secondsLeft;
    private CountDownEndListener endListener;
    /**
     * Each tick takes one second off and shows the new time. It then schedules itself again, or
     * once zero is reached it calls the end listener once and stops.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            secondsLeft--;
            show();
            if (secondsLeft > 0) {
                postDelayed(this, 1000);
            } else if (endListener != null) {
                endListener.onCountDownEnd();
            }
        }
    };

    public CountDownLayout(Context context) {
        this(context, null);
    }

    public CountDownLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // The order of these calls is the left-to-right order on screen.
        hourView = addText("00");
        hourColonView = addText(":");
        minuteView = addText("00");
        minuteColonView = addText(":");
        secondView = addText("00");
    }

    private TextView addText(String text) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        // LayoutParams here resolves to LinearLayout.LayoutParams, which setTimeBoxSize() relies
        // on when it casts them back.
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return view;
    }

    /** The time left in seconds. */
    public CountDownLayout setCountDownTime(long seconds) {
        // A negative value is stored as 0; this only sets and shows the time, and the ticking
        // needs start().
        secondsLeft = Math.max(0, seconds);
        show();
        return this;
    }

    public CountDownLayout setHourBackground(int drawableRes) {
        hourView.setBackgroundResource(drawableRes);
        return this;
    }

    public CountDownLayout setHourTextColor(String color) {
        // parseColor takes strings such as "#RRGGBB" and throws IllegalArgumentException on one it
        // cannot parse.
        hourView.setTextColor(Color.parseColor(color));
        return this;
    }

    public CountDownLayout setHourGravity(CountDownViewGravity gravity) {
        hourView.setGravity(gravity.gravity);
        return this;
    }

    public CountDownLayout setHourTextSize(float sp) {
        hourView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        return this;
    }

    /** The background of both colons. */
    public CountDownLayout setColonBackgroundColor(String color) {
        hourColonView.setBackgroundColor(Color.parseColor(color));
        minuteColonView.setBackgroundColor(Color.parseColor(color));
        return this;
    }

    /** The colon after the hours: horizontal and vertical padding. */
    public CountDownLayout setHourColonPadding(int horizontal, int vertical) {
        // Half of each amount goes on each side, using integer division: (10, 4) gives 5 left and
        // right and 2 top and bottom, and an odd 5 gives 2 per side.
        hourColonView.setPadding(horizontal / 2, vertical / 2, horizontal / 2, vertical / 2);
        return this;
    }

    public CountDownLayout setHourColonTextColor(String color) {
        hourColonView.setTextColor(Color.parseColor(color));
        return this;
    }

    /** The text gravity of both colons. */
    public CountDownLayout setColonGravity(CountDownViewGravity gravity) {
        hourColonView.setGravity(gravity.gravity);
        minuteColonView.setGravity(gravity.gravity);
        return this;
    }

    public CountDownLayout setHourColonTextSize(float sp) {
        hourColonView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        return this;
    }

    public CountDownLayout setMinuteBackground(int drawableRes) {
        minuteView.setBackgroundResource(drawableRes);
        return this;
    }

    /**
     * Unlike the hour setter, this takes a colour int, not a string.
     */
    public CountDownLayout setMinuteTextColor(int color) {
        minuteView.setTextColor(color);
        return this;
    }

    public CountDownLayout setMinuteTextSize(float sp) {
        minuteView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        return this;
    }

    /** The colon after the minutes: horizontal and vertical padding. */
    public CountDownLayout setMinuteColonPadding(int horizontal, int vertical) {
        minuteColonView.setPadding(horizontal / 2, vertical / 2, horizontal / 2, vertical / 2);
        return this;
    }

    public CountDownLayout setMinuteColonTextColor(String color) {
        minuteColonView.setTextColor(Color.parseColor(color));
        return this;
    }

    public CountDownLayout setMinuteColonTextSize(float sp) {
        minuteColonView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        return this;
    }

    public CountDownLayout setSecondBackground(int drawableRes) {
        secondView.setBackgroundResource(drawableRes);
        return this;
    }

    public CountDownLayout setSecondTextColor(int color) {
        secondView.setTextColor(color);
        return this;
    }

    public CountDownLayout setSecondTextSize(float sp) {
        secondView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        return this;
    }

    /** The size of the hour, minute and second boxes. */
    public CountDownLayout setTimeBoxSize(int width, int height) {
        // Only the three number boxes are resized; the colons keep wrap_content.
        for (TextView box : new TextView[]{hourView, minuteView, secondView}) {
            LayoutParams params = (LayoutParams) box.getLayoutParams();
            params.width = width;
            params.height = height;
            box.setLayoutParams(params);
        }
        return this;
    }

    /** Starts ticking; the end listener is called once zero is reached. */
    public CountDownLayout start() {
        // Removing any pending tick first keeps repeated start() calls from running two chains at
        // once.
        removeCallbacks(tick);
        if (secondsLeft > 0) {
            postDelayed(tick, 1000);
        } else {
            // With nothing left, the tick runs at once: it takes secondsLeft to -1, show() prints
            // 00:00:00, and the end listener is called.
            post(tick);
        }
        return this;
    }

    public void cancel() {
        // secondsLeft is kept, so a later start() resumes from where the count stopped.
        removeCallbacks(tick);
    }

    public void setCountDownEndListener(CountDownEndListener listener) {
        endListener = listener;
    }

    private void show() {
        // Clamping covers the -1 that is reached when start() is called at zero.
        long left = Math.max(0, secondsLeft);
        // Example: 3725 s shows 01, 02 and 05; hours are not wrapped, so 360000 s shows 100. A
        // fixed locale keeps the digits the same whatever the device's language.
        hourView.setText(String.format(Locale.CHINA, "%02d", left / 3600));
        minuteView.setText(String.format(Locale.CHINA, "%02d", left / 60 % 60));
        secondView.setText(String.format(Locale.CHINA, "%02d", left % 60));
    }

    /**
     * It has one value, which maps to Gravity.CENTER.
     */
    public enum CountDownViewGravity {
        GRAVITY_CENTER(Gravity.CENTER);

        private final int gravity;

        CountDownViewGravity(int gravity) {
            this.gravity = gravity;
        }
    }

    public interface CountDownEndListener {
        void onCountDownEnd();
    }
}
