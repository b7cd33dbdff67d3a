/*
 * Runs video downloads in the background for bound clients and keeps the download database and
 * subscribers in step with them. A client binds, gets the DownloadBinder and calls startDownload
 * with a Bundle of row fields and a URL. The binder gives the task a fresh id, records id-to-name
 * in downloadNames, writes the row, and hands the request plus the shared downloadListener to
 * HttpHelper. Each listener callback finds the row by the name stored for its task id, updates it,
 * and posts a sticky DownloadEvent carrying the whole name map. pauseDownload and onDestroy cancel
 * requests in HttpQueueHelper queue 1.
 */
package com.zalsaro.service;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import com.zalsaro.HSApplication;
import com.zalsaro.R;
import com.zalsaro.database.DBHelperVideoDownload;
import com.zalsaro.event.DownloadEvent;
import com.zalsaro.event.OnCancelEvent;
import com.zalsaro.event.OnDownloadErrorEvent;
import com.zalsaro.event.OnFinishEvent;
import com.zalsaro.event.OnProgressEvent;
import com.zalsaro.event.OnStartEvent;
import com.zalsaro.network.HttpHelper;
import com.zalsaro.network.HttpQueueHelper;
import com.zalsaro.network.UrlHelper;
import com.zalsaro.widget.CustomToast;
import com.orhanobut.logger.Logger;
import com.yolanda.nohttp.Headers;
import com.yolanda.nohttp.download.DownloadListener;
import com.yolanda.nohttp.error.NetworkError;
import com.yolanda.nohttp.error.ServerError;
import com.yolanda.nohttp.error.StorageReadWriteError;
import com.yolanda.nohttp.error.StorageSpaceNotEnoughError;
import com.yolanda.nohttp.error.TimeoutError;
import com.yolanda.nohttp.error.URLError;
import com.yolanda.nohttp.error.UnKnownHostError;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * <P>视频下载的后台服务中转站
 */

public class DownloadService extends Service {
    /**
     * <P>在整个下载过程中当前下载任务的标题 是查询数据库视频信息的唯一标示
     * <p>key : 任务ID
     * <p>value : 任务名称</p>
     */
    public Map<Integer, String> downloadNames;
    /**
     * Created once in onCreate and returned by every onBind, so all clients share the same binder
     * and, through it, the same downloadNames.
     */
    private DownloadBinder binder;
    /**
     * Starts at -1 so the first id handed out is 0; ids only grow for the life of this service
     * instance.
     */
    private int taskIdCounter = -1;
    private DBHelperVideoDownload dbHelper = null;
    /**
     * Last progress value written for each task id, used by onProgress to skip repeated values.
     */
    private final Map<Integer, Integer> lastProgressByTask = new HashMap<>();

    /**
     * 生成每次下载的任务ID
     *
     * @return 任务ID
     */
    private int nextTaskId() {
        taskIdCounter++;
        return taskIdCounter;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (binder == null) {
            binder = new DownloadBinder();
        }

        dbHelper = DBHelperVideoDownload.getInstance();
        // downloadNames is created here, so it is null until onCreate has run.
        downloadNames = new HashMap<>();
    }

    public class DownloadBinder extends Binder {
        /**
         * @param bundle 下载参数
         *               <p>存放了数据库中的一些字段用于显示在UI上</p>
         */

        public void startDownload(Bundle bundle) {
            if (bundle == null)
                return;
            if (dbHelper == null) {
                dbHelper = DBHelperVideoDownload.getInstance();
            }
            // The "value" array holds the row fields, and the slots for name and state depend on
            // the entry point below: 6 and 13 from the detail page, 2 and 0 from the list. A
            // missing or empty array stops with a toast before nextTaskId, so no id is used up.
            String[] value = bundle.getStringArray("value");
            if (value == null || value.length == 0) {
                CustomToast.show("加载数据失败，请稍后刷新重试！");
                return;
            }
            int taskId = nextTaskId();
            //传入服务器请求下载文件 下载的地址
            UrlHelper urlHelper = new UrlHelper(bundle.getString("url"));
            HttpHelper httpHelper = new HttpHelper(taskId, DownloadService.this);
            //当参数携带true的时候，意味着从详情页点击下载，否则从列表页面点击下载
            if (bundle.getBoolean("from_detail", false)) {

                String name = value[6];
                // With three or more tasks already reported by HSApplication, the state slot is
                // set to "3" before the row is written, and the toast tells the user the task is
                // waiting; the download call below runs in either case.
                if (HSApplication.getDownloadingTasks().size() >= 3) {
                    CustomToast.show("可同时进行三个下载任务！已添加至下载等待区！");
                    value[13] = String.valueOf(3);
                } else
                    CustomToast.show("开始下载");
                dbHelper.insertVideo(value);
                downloadNames.put(taskId, name);
                // The saved file is named after the task name plus ".hs"; the same name is what
                // pauseDownload passes to cancelBySign.
                httpHelper.download(urlHelper, name + ".hs", downloadListener);
            } else {
                // The list page path updates an existing row instead of inserting one, with the
                // name in slot 2 and the state in slot 0.
                String name = value[2];
                if (HSApplication.getDownloadingTasks().size() >= 3) {
                    CustomToast.show("可同时进行三个下载任务！已添加至下载等待区！");
                    value[0] = String.valueOf(3);
                } else
                    CustomToast.show("开始下载");
                dbHelper.updateDownloadStateWithArgs(value);
                // The listener callbacks find rows only through this map, so the entry must be in
                // place before download can fire any callback.
                downloadNames.put(taskId, name);
                httpHelper.download(urlHelper, name + ".hs", downloadListener);
            }
        }

        public void pauseDownload(String name) {
            // Only the request queue and the row are touched here; the task's entries in
            // downloadNames and lastProgressByTask stay in place.
            HttpQueueHelper.getInstance(1).cancelBySign(name);
            dbHelper.resumeDownload(name);
            CustomToast.show("暂停下载");
        }


    }

    /**
     * 服务销毁时取消下载请求队列
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels everything in queue 1, the same queue that pause works on by name.
        HttpQueueHelper.getInstance(1).cancelAll();
    }

    /**
     * 下载回调监听，用于获取下载的进度和状态信息
     * 不同的状态以以不同的形式通过DownloadEvent发送至订阅者
     */
    private DownloadListener downloadListener = new DownloadListener() {
        // Stores the total size reported at start and sets state 0 for the row; the posted
        // OnStartEvent also carries whether the transfer resumed and the range already present.
        @Override
        public void onStart(int what, boolean isResume, long rangeSize, Headers responseHeaders, long allCount) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("videoSize", allCount);
            contentValues.put("downloadState", 0);
            // The row is found by task id through downloadNames, so what must be the id that
            // startDownload gave to HttpHelper.
            dbHelper.updateVideo(contentValues, downloadNames.get(what));
            DownloadEvent downloadEvent = new DownloadEvent();
            downloadEvent.setType("on_start");
            downloadEvent.setTaskNames(downloadNames);
            downloadEvent.setData(new OnStartEvent(what, isResume, rangeSize, responseHeaders, allCount));
            // EventBus keeps only the newest sticky event per class, and every callback posts the
            // same DownloadEvent class, so a subscriber that registers late sees only the latest
            // event of any type.
            EventBus.getDefault().postSticky(downloadEvent);
        }

        @Override
        public void onDownloadError(int what, Exception exception) {
            Logger.e(exception.toString());
            String tip = getString(R.string.download_error);
            String errorType;
            // The checks run in order and the first match picks the message; any exception not
            // listed gets the generic unknown-error string. The chosen text is then substituted
            // into the download_error format.
            if (exception instanceof ServerError)
                errorType = getString(R.string.download_error_server);
            else if (exception instanceof NetworkError)
                errorType = getString(R.string.download_error_network);
            else if (exception instanceof StorageReadWriteError)
                errorType = getString(R.string.download_error_storage);
            else if (exception instanceof StorageSpaceNotEnoughError)
                errorType = getString(R.string.download_error_space);
            else if (exception instanceof TimeoutError)
                errorType = getString(R.string.download_error_timeout);
            else if (exception instanceof UnKnownHostError)
                errorType = getString(R.string.download_error_un_know_host);
            else if (exception instanceof URLError)
                errorType = getString(R.string.download_error_url);
            else
                errorType = getString(R.string.download_error_un);

            CustomToast.show(String.format(Locale.getDefault(), tip, errorType));

            // Error and cancel write the same state arguments, so the row ends in the same state
            // either way.
            dbHelper.updateDownloadState(downloadNames.get(what), "1", "0");
            DownloadEvent downloadEvent = new DownloadEvent();
            downloadEvent.setType("on_error");
            downloadEvent.setTaskNames(downloadNames);
            downloadEvent.setData(new OnDownloadErrorEvent(what, exception));
            EventBus.getDefault().postSticky(downloadEvent);
        }

        @Override
        public void onProgress(int what, int progress, long fileCount) {
            // Example: progress reports 42, 42, 43 for one task cause two database writes and two
            // events. The first report for a task always passes, because no entry exists yet.
            Integer taskLastProgress = lastProgressByTask.get(what);
            if (taskLastProgress == null || taskLastProgress != progress) {
                dbHelper.updateVideoProgress(downloadNames.get(what), String.valueOf(progress));
                lastProgressByTask.put(what, progress);
                DownloadEvent downloadEvent = new DownloadEvent();
                downloadEvent.setType("on_progress");
                downloadEvent.setTaskNames(downloadNames);
                downloadEvent.setData(new OnProgressEvent(what, progress, fileCount));
                EventBus.getDefault().postSticky(downloadEvent);
            }
        }

        @Override
        public void onFinish(int what, String filePath) {
            Logger.d("local video path  ==> " + filePath);
            CustomToast.show("下载完成！");
            // Finish marks the row complete and shows a toast; the file path is only logged and
            // sent in the event.
            dbHelper.markDownloadComplete(downloadNames.get(what));
            DownloadEvent downloadEvent = new DownloadEvent();
            downloadEvent.setType("on_finish");
            downloadEvent.setTaskNames(downloadNames);
            downloadEvent.setData(new OnFinishEvent(what, filePath));
            EventBus.getDefault().postSticky(downloadEvent);
        }

        @Override
        public void onCancel(int what) {
            dbHelper.updateDownloadState(downloadNames.get(what), "1", "0");
            DownloadEvent downloadEvent = new DownloadEvent();
            downloadEvent.setType("on_cancel");
            downloadEvent.setTaskNames(downloadNames);
            downloadEvent.setData(new OnCancelEvent(what));
            EventBus.getDefault().postSticky(downloadEvent);
        }
    };
}
