package com.zalsaro.event;

/**
 * A download task's progress in percent, with the file's total size.
 */
public class OnProgressEvent {
    private final int what;
    private final int progress;
    private final long fileCount;

    public OnProgressEvent(int what, int progress, long fileCount) {
        this.what = what;
        this.progress = progress;
        this.fileCount = fileCount;
    }

    public int getWhat() {
        return what;
    }

    public int getProgress() {
        return progress;
    }

    public long getFileCount() {
        return fileCount;
    }
}
