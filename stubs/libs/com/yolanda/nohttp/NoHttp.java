// Stand-in for NoHttp 1.0 (com.yolanda.nohttp), which no registry serves: makes download requests
// and the queues that run them.
package com.yolanda.nohttp;

import com.yolanda.nohttp.download.DownloadQueue;
import com.yolanda.nohttp.download.DownloadRequest;

/**
 * Entry point of the downloads: a shared queue, new queues, and requests to put on them.
 */
public class NoHttp {
    /** Downloads that one queue runs at the same time. */
    private static final int DOWNLOAD_THREADS = 3;
    private static DownloadQueue downloadQueue;

    public static synchronized DownloadQueue getDownloadQueueInstance() {
        if (downloadQueue == null) {
            downloadQueue = newDownloadQueue();
        }
        return downloadQueue;
    }

    /** A queue of its own, already started. */
    public static DownloadQueue newDownloadQueue() {
        DownloadQueue queue = new DownloadQueue(DOWNLOAD_THREADS);
        queue.start();
        return queue;
    }

    /**
     * @param fileFolder  folder the file is saved in
     * @param fileName    name of the saved file
     * @param isRange     go on from a partly downloaded file, if the server serves ranges
     * @param isDeleteOld download again over an existing file; otherwise an existing file counts
     *                    as downloaded at once
     */
    public static DownloadRequest createDownloadRequest(String url, String fileFolder, String fileName,
                                                        boolean isRange, boolean isDeleteOld) {
        return new DownloadRequest(url, fileFolder, fileName, isRange, isDeleteOld);
    }
}
