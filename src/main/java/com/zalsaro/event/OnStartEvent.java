package com.zalsaro.event;

import com.yolanda.nohttp.Headers;

/**
 * A download task started: whether it resumes, the bytes already present, the response headers and
 * the total size.
 */
public class OnStartEvent {
    private final int what;
    private final boolean isResume;
    private final long rangeSize;
    private final Headers headers;
    private final long allCount;

    public OnStartEvent(int what, boolean isResume, long rangeSize, Headers headers, long allCount) {
        this.what = what;
        this.isResume = isResume;
        this.rangeSize = rangeSize;
        this.headers = headers;
        this.allCount = allCount;
    }

    public int getWhat() {
        return what;
    }

    public boolean isResume() {
        return isResume;
    }

    public long getRangeSize() {
        return rangeSize;
    }

    public Headers getHeaders() {
        return headers;
    }

    public long getAllCount() {
        return allCount;
    }
}
