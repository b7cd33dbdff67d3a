// Stand-in for NoHttp 1.0's DownloadListener, which no registry serves.
package com.yolanda.nohttp.download;

import com.yolanda.nohttp.Headers;

/**
 * Told on the main thread how a download goes; what is the number it was added to the queue with.
 */
public interface DownloadListener {
    /** exception is one of the classes in com.yolanda.nohttp.error. */
    void onDownloadError(int what, Exception exception);

    /**
     * @param isResume  whether it goes on from a partly downloaded file
     * @param rangeSize bytes already downloaded before this start
     * @param allCount  size of the whole file in bytes, 0 if the server does not say
     */
    void onStart(int what, boolean isResume, long rangeSize, Headers responseHeaders, long allCount);

    /** progress in percent (0-100); fileCount is the size of the whole file in bytes. */
    void onProgress(int what, int progress, long fileCount);

    void onFinish(int what, String filePath);

    void onCancel(int what);
}
