package com.zalsaro.event;

/**
 * A download task was cancelled.
 */
public class OnCancelEvent {
    private final int what;

    public OnCancelEvent(int what) {
        this.what = what;
    }

    public int getWhat() {
        return what;
    }
}
