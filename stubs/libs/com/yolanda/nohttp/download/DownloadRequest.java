// Stand-in for NoHttp 1.0's DownloadRequest, which no registry serves: one file to download.
package com.yolanda.nohttp.download;

/**
 * Made by NoHttp.createDownloadRequest and run by a DownloadQueue.
 */
public class DownloadRequest {
    final String url;
    final String fileFolder;
    final String fileName;
    final boolean range;
    final boolean deleteOld;
    volatile boolean canceled;
    Object cancelSign;

    public DownloadRequest(String url, String fileFolder, String fileName, boolean range, boolean deleteOld) {
        this.url = url;
        this.fileFolder = fileFolder;
        this.fileName = fileName;
        this.range = range;
        this.deleteOld = deleteOld;
    }

    /** Stops the download, queued or running; its listener gets onCancel. */
    public void cancel() {
        canceled = true;
    }

    /** The sign DownloadQueue.cancelBySign finds this request by. */
    public void setCancelSign(Object sign) {
        cancelSign = sign;
    }
}
