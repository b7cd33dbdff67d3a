/*
 * Downloads one file, named by the url extra made full by Utils.getFullUrl, into a download folder
 * inside the material folder, and shows its name, progress and status. onCreate builds the request
 * and queues it with a listener that updates the progress bar and the status text. onDestroy
 * cancels the request when the screen goes away.
 */
package com.zalsaro.ui.activity.general;

import android.net.Uri;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.yolanda.nohttp.Headers;
import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.download.DownloadListener;
import com.yolanda.nohttp.download.DownloadRequest;
import com.zalsaro.R;
import com.zalsaro.common.CommonActivity;
import com.zalsaro.util.Utils;

import java.io.File;

/**
 * Downloads the file its "url" extra names (a section's attachment) into the material folder's
 * "download" folder, where the file manager lists it, showing the progress.
 */
public class FileDownloadActivity extends CommonActivity {
    /**
     * The what code the queue passes back to each listener call; only this one download is queued,
     * so the listener does not check it.
     */
    private static final int DOWNLOAD_WHAT = 1;
    private ProgressBar progressBar;
    private TextView statusView;
    private DownloadRequest request;

    @Override
    public int getLayoutId() {
        return R.layout.activity_file_download;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_file_download);
        progressBar = (ProgressBar) findViewById(R.id.pb_file_download);
        statusView = (TextView) findViewById(R.id.tv_file_status);

        String url = Utils.getFullUrl(getIntent().getStringExtra("url"));
        // The saved file takes the url's last path segment as its name; a url ending in
        // /files/a.pdf is saved as a.pdf.
        String fileName = Uri.parse(url).getLastPathSegment();
        ((TextView) findViewById(R.id.tv_file_name)).setText(fileName);
        File folder = new File(Utils.getMaterialDir(), "download");
        // Creates download and any missing parent folders before the request is given that path.
        folder.mkdirs();
        request = NoHttp.createDownloadRequest(url, folder.getPath(), fileName, true, false);
        NoHttp.getDownloadQueueInstance().add(DOWNLOAD_WHAT, request, new DownloadListener() {
            @Override
            public void onDownloadError(int what, Exception exception) {
                statusView.setText(R.string.file_download_failed);
            }

            @Override
            public void onStart(int what, boolean isResume, long rangeSize, Headers responseHeaders, long allCount) {
                statusView.setText(R.string.file_downloading);
            }

            @Override
            public void onProgress(int what, int progress, long fileCount) {
                // progress is a percentage from 0 to 100, which matches the bar's default maximum
                // of 100.
                progressBar.setProgress(progress);
            }

            @Override
            public void onFinish(int what, String filePath) {
                // Sets the bar full at the end and shows the saved file's path in the finished
                // text.
                progressBar.setProgress(100);
                statusView.setText(getString(R.string.file_download_finished, filePath));
            }

            @Override
            public void onCancel(int what) {
                // A cancel shows the same failed text as an error.
                statusView.setText(R.string.file_download_failed);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancelling here stops the download from running on after the screen is gone.
        request.cancel();
        super.onDestroy();
    }
}
