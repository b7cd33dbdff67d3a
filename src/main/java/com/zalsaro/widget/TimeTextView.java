package com.zalsaro.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import java.util.Locale;

/**
 * Shows the time left until an end time as HH:MM:SS, ticking every second, and tells its listener
 * when it reaches zero.
 */
public class TimeTextView extends AppCompatTextView {
    private long endMillis;
    private StopListener stopListener;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long left = Math.max(0, (endMillis - System.currentTimeMillis()) / 1000);
            setText(String.format(Locale.CHINA, "%02d:%02d:%02d", left / 3600, left / 60 % 60, left % 60));
            if (left > 0) {
                postDelayed(this, 1000);
            } else if (stopListener != null) {
                stopListener.onTimeStop();
            }
        }
    };

    public TimeTextView(Context context) {
        super(context);
    }

    public TimeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Starts counting down to endTime, a unix time in seconds. */
    public void setTimes(long endTime) {
        endMillis = endTime * 1000;
        removeCallbacks(tick);
        tick.run();
    }

    public void setStopListener(StopListener stopListener) {
        this.stopListener = stopListener;
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(tick);
        super.onDetachedFromWindow();
    }

    public interface StopListener {
        void onTimeStop();
    }
}
