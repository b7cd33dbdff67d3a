package com.zalsaro.util;

import android.os.CountDownTimer;

/**
 * A CountDownTimer that hands its ticks to a listener and remembers the time left, which is 0 once
 * it has finished.
 */
public class HsCountDownTimer extends CountDownTimer {
    private long millisLeft;
    private CountDown countDown;

    public HsCountDownTimer(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        millisLeft = millisInFuture;
    }

    public void setCountDown(CountDown countDown) {
        this.countDown = countDown;
    }

    public long getMillisLeft() {
        return millisLeft;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        millisLeft = millisUntilFinished;
        if (countDown != null) {
            countDown.onTick(millisUntilFinished);
        }
    }

    @Override
    public void onFinish() {
        millisLeft = 0;
        if (countDown != null) {
            countDown.onFinish();
        }
    }

    public interface CountDown {
        void onFinish();

        void onTick(long time);
    }
}
