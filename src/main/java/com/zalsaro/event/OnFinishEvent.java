package com.zalsaro.event;

/**
 * A download task finished; the file is at filePath.
 */
public class OnFinishEvent {
    private final int what;
    private final String filePath;

    public OnFinishEvent(int what, String filePath) {
        this.what = what;
        this.filePath = filePath;
    }

    public int getWhat() {
        return what;
    }

    public String getFilePath() {
        return filePath;
    }
}
