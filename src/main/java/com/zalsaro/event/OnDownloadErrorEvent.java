/*
 * Holds an immutable report of which download task failed and the exception it failed with, read
 * back through its getters.
 */
package com.zalsaro.event;

/**
 * A download task failed with the given exception.
 */
public class OnDownloadErrorEvent {
    private final int what;
    private final Exception exception;

    public OnDownloadErrorEvent(int what, Exception exception) {
        this.what = what;
        this.exception = exception;
    }

    public int getWhat() {
        return what;
    }

    public Exception getException() {
        return exception;
    }
}
