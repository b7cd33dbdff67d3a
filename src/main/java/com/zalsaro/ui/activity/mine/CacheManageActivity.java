/*
 * A screen for viewing and clearing cached video, image and data files. onCreate first builds the
 * rows with a loading placeholder for each size. It then starts UpdateAsyncTask, which fills the
 * three path arrays, sums their folder sizes in the background and calls loadData to rebuild the
 * rows with the results. Separately, CheckThread measures the folder in downloadDir and posts its
 * size to the handler, which may offer to delete it. Each clear action deletes the paths from its
 * array, resets that size field to zero and calls loadData. If the background task has not
 * finished, the arrays may still be empty.
 */
package com.zalsaro.ui.activity.mine;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.zalsaro.HSApplication;
import com.zalsaro.R;
import com.zalsaro.common.CommonActivity;
import com.zalsaro.database.DBHelper;
import com.zalsaro.database.DBHelperVideoDownload;
import com.zalsaro.util.PrefHelper;
import com.zalsaro.util.Utils;
import com.zalsaro.widget.CustomDialog;
import com.zalsaro.widget.CustomToast;
import com.zalsaro.widget.SettingItem;
import com.suke.widget.SwitchButton;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CacheManageActivity extends CommonActivity {

    private ViewGroup container;
    private String imageCacheSize;
    private String videoCacheSize;
    private String dataCacheSize;
    private SparseArray<String> videoCachePaths = new SparseArray<>();//视频缓存目录
    private SparseArray<String> imageCachePaths = new SparseArray<>();//图片缓存路径
    private SparseArray<String> dataCachePaths = new SparseArray<>();//试卷、LaTex图片
    /**
     * Folder under the external storage root that CheckThread measures and that the handler's
     * dialog deletes.
     */
    private String downloadDir = Environment.getExternalStorageDirectory() + "/vyanke_DownFile2/";
    /**
     * Created during construction on the main thread, so handleMessage runs on the UI thread and
     * can show a dialog with the result that CheckThread computed off the main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The only message sent is from CheckThread: what 1, with the folder size in bytes
            // boxed as a Long in obj.
            if (msg.what == 1) {
                long remianSize = (long) msg.obj;
                // Only a positive size opens the prompt; a size of zero shows nothing.
                if (remianSize > 0) {
                    new CustomDialog.Builder(getActivity()).setCancelable(false).setMessage("检测到您的手机上残留本APP旧版本的无用缓存数据，建议删除！").setPositiveButton
                            ("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Deletion happens only when Utils.isSdCardAvailable reports
                                    // storage; otherwise confirming closes the dialog without
                                    // doing anything.
                                    if (Utils.isSdCardAvailable()) {
                                        File file = new File(downloadDir);
                                        // The toast appears only if every entry was removed; a
                                        // partial failure shows no message.
                                        boolean success = deleteFile(file);
                                        if (success) {
                                            CustomToast.show("残留数据删除完成！");
                                        }
                                    }
                                }
                            }).setNegativeButton("取消", null).create().show();
                }
            }
        }
    };

    /**
     * Deletes depth-first, removing children before their directory because File.delete cannot
     * remove a non-empty directory. It stops at the first failed child and returns false, leaving
     * the rest in place. For a path that does not exist, File.delete returns false.
     */
    private boolean deleteFile(File file) {
        if (file.isDirectory()) {
            String[] children = file.list();
            //递归删除目录中的子目录下
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteFile(new File(file, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return file.delete();
    }

    /**
     * Adds the five setting rows to container. It runs once in onCreate and again after each
     * loadData clears the views, so the rows always show the current size fields; a size that is
     * still null or empty shows the loading text.
     */
    private void initSettingItems() {
        container = (ViewGroup) findViewById(R.id.container);
        setTitle(R.string.more_cache_manager);
        boolean isDisplayImage = HSApplication.isShowImage();
        new SettingItem(0, R.string.only_wifi_load_image_mode, null, false, true, isDisplayImage, new SwitchButton
                .OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                // The stored preference is the inverse of the switch: turning the switch off
                // stores true under key_only_wifi_image.
                PrefHelper.putBoolean("key_only_wifi_image", !isChecked);
            }
        }).addTo(container);

        new SettingItem(0, R.string.more_cache_clear_video, TextUtils.isEmpty(videoCacheSize) ? getString(R.string
                .text_size_loading) : videoCacheSize, false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new CustomDialog.Builder(getActivity()).setCancelable(false).setMessage("是否确定删除？").setPositiveButton
                        ("确定", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //删除视频缓存记录
                                DBHelperVideoDownload.getInstance().deleteAllVideos();
                                // The keys in videoCachePaths were appended as 0, 1 with no gaps,
                                // so get(i) by key visits every entry in order.
                                int size = videoCachePaths.size();
                                for (int i = 0; i < size; i++) {
                                    File file = new File(videoCachePaths.get(i));
                                    deleteFile(file);
                                }
                                // The size is set to zero instead of being measured again, and
                                // loadData rebuilds the rows so the row shows it.
                                videoCacheSize = Utils.formatFileSize(0L);
                                loadData(false);
                            }
                        }).setNegativeButton("取消", null).create().show();
            }
        }).addTo(container);

        new SettingItem(0, R.string.more_cache_clear_image_text, TextUtils.isEmpty(imageCacheSize) ? getString(R.string
                .text_size_loading) : imageCacheSize, true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearImageCache();
            }
        }).addTo(container);

        new SettingItem(0, "清除资料缓存", TextUtils.isEmpty(dataCacheSize) ? getString(R.string
                .text_size_loading) : dataCacheSize, false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new CustomDialog.Builder(getActivity()).setCancelable(false).setMessage("是否确定删除？").setPositiveButton
                        ("确定", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // The data keys run 0 to 3 with no gaps (0 and 1 only when there
                                // is one storage path), so the key lookup covers every folder.
                                int size = dataCachePaths.size();
                                for (int i = 0; i < size; i++) {
                                    File file = new File(dataCachePaths.get(i));
                                    deleteFile(file);
                                }
                                // The deletion result is ignored; the row reports zero even if
                                // some files remain.
                                dataCacheSize = Utils.formatFileSize(0L);
                                loadData(false);
                            }
                        }).setNegativeButton("取消", null).create().show();
            }
        }).addTo(container);

        new SettingItem(0, "设置缓存目录", "", true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), StorageSelectActivity.class));
            }
        }).addTo(container);
    }

    /**
     * When confirmed, clears Glide's disk cache, the image-path folders and every row of the
     * json_cache table on the io scheduler, because Glide requires clearDiskCache to run off the
     * main thread. It then delivers true on the main thread, where loadData refreshes the rows.
     * The onError callback is empty, so a failure leaves the displayed size unchanged and shows
     * nothing.
     */
    private void clearImageCache() {
        new CustomDialog.Builder(getActivity()).setMessage(getString(R.string.clear_cache_message)).setPositiveButton(R.string.ok, new
                DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Observable.create(new Observable.OnSubscribe<Boolean>() {
                            @Override
                            public void call(Subscriber<? super Boolean> subscriber) {
                                subscriber.onStart();
                                Glide.get(getActivity()).clearDiskCache();
                                int size = imageCachePaths.size();
                                for (int i = 0; i < size; i++) {
                                    Utils.deleteFile(new File(imageCachePaths.get(i)));
                                }
                                //清空数据库里的json缓存
                                DBHelper.getInstance().getWritableDatabase().delete("json_cache", null, null);
                                // Written on the io thread; loadData reads it only after onNext
                                // arrives on the main thread.
                                imageCacheSize = Utils.formatFileSize(0L);
                                subscriber.onNext(true);
                                subscriber.onCompleted();
                            }
                        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new
                                Subscriber<Object>
                                () {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onNext(Object o) {
                                onCacheCleared((Boolean) o);
                            }

                            // A plain helper rather than an override, called from onNext to
                            // refresh the rows after a successful clear.
                            public void onCacheCleared(Boolean success) {
                                //清理缓存成功时更新UI
                                loadData(false);
                            }
                        });

                    }
                }).setNegativeButton(R.string.cancel, null).create().show();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_cache_manage;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void loadData(boolean force) {
        // Whatever force is, all rows are discarded and rebuilt from the current size fields.
        super.loadData(force);
        container.removeAllViews();
        initSettingItems();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Rows are shown first with placeholders; the slow size calculation and the
        // leftover-folder check start afterwards so the screen appears at once.
        super.onCreate(savedInstanceState);
        //先显示，后异步计算大小
        initSettingItems();
        UpdateAsyncTask task = new UpdateAsyncTask();
        task.execute();
        CheckThread checkThread = new CheckThread();
        checkThread.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the analytics page session that onResume started.
        MobclickAgent.onPageEnd("CacheManageActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("CacheManageActivity");
        MobclickAgent.onResume(this);
    }

    //耗时的计算缓存目录放在异步任务中
    private class UpdateAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // Entry 0 of the storage paths is always used; entry 1 is used only when the array has
            // more than one entry.
            SparseArray<String> paths = Utils.getStoragePaths();
            long imageSize = 0L;
            long videoSize = 0L;
            videoCachePaths.append(0, paths.get(0) + "/" + HSApplication.getAppContext().getPackageName() + "/.temp" + File
                    .separator);
            // Glide's internal disk cache folder inside the app cache directory; it is counted and
            // cleared together with the apk and logs folders below.
            imageCachePaths.append(0, getCacheDir() + File.separator + "image_manager_disk_cache");
            imageCachePaths.append(1, paths.get(0) + "/" + HSApplication.getAppContext().getPackageName() + "/apk" + File
                    .separator);
            imageCachePaths.append(2, paths.get(0) + "/" + HSApplication.getAppContext().getPackageName() + "/logs" + File
                    .separator);
            dataCachePaths.append(0, paths.get(0) + "/" + HSApplication.getAppContext().getPackageName() + "/latexs" + File
                    .separator);
            dataCachePaths.append(1, paths.get(0) + "/" + HSApplication.getAppContext().getPackageName() + "/images" + File
                    .separator);

            // Sizes are summed per category across every folder registered for it, starting with
            // the first storage path.
            videoSize = videoSize + Utils.getFolderSize(new File(videoCachePaths.get(0)));
            imageSize = imageSize + Utils.getFolderSize(new File(imageCachePaths.get(0)));
            imageSize = imageSize + Utils.getFolderSize(new File(imageCachePaths.get(1)));

            imageSize = imageSize + Utils.getFolderSize(new File(imageCachePaths.get(2)));

            long latexSize = Utils.getFolderSize(new File(dataCachePaths.get(0)));
            long dataImageSize = Utils.getFolderSize(new File(dataCachePaths.get(1)));

            // When a second storage path exists, the same kinds of folders are also registered
            // under Android/data/<package>/files on it, and their sizes are added to the same
            // totals.
            if (paths.size() > 1) {
                videoCachePaths.append(1, paths.get(1) + "/Android/data/" + HSApplication.getAppContext().getPackageName() +
                        "/files/" + ".temp" + File.separator);
                imageCachePaths.append(3, paths.get(1) + "/Android/data/" + HSApplication.getAppContext().getPackageName() +
                        "/files/" + "apk" + File
                        .separator);
                imageCachePaths.append(4, paths.get(1) + "/Android/data/" + HSApplication.getAppContext().getPackageName() +
                        "/files/" + "logs" + File
                        .separator);
                dataCachePaths.append(2, paths.get(1) + "/Android/data/" + HSApplication.getAppContext().getPackageName() +
                        "/files/" + "latexs" + File
                        .separator);
                dataCachePaths.append(3, paths.get(1) + "/Android/data/" + HSApplication.getAppContext().getPackageName() +
                        "/files/" + "images" + File
                        .separator);

                videoSize = videoSize + Utils.getFolderSize(new File(videoCachePaths.get(1)));
                imageSize = imageSize + Utils.getFolderSize(new File(imageCachePaths.get(3)));
                imageSize = imageSize + Utils.getFolderSize(new File(imageCachePaths.get(4)));

                latexSize = latexSize + Utils.getFolderSize(new File(dataCachePaths.get(2)));
                dataImageSize = dataImageSize + Utils.getFolderSize(new File(dataCachePaths.get(3)));

            }

            // These fields are set in doInBackground; AsyncTask makes them visible to
            // onPostExecute on the main thread, which reads them through loadData.
            imageCacheSize = String.valueOf(Utils.formatFileSize(imageSize));
            // The displayed data size is the sum of the latexs and images folders, for example 3
            // MB plus 2 MB gives the formatted total of 5 MB.
            dataCacheSize = String.valueOf(Utils.formatFileSize(latexSize + dataImageSize));
            videoCacheSize = String.valueOf(Utils.formatFileSize(videoSize));
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Rebuilds the rows so the placeholders are replaced by the computed sizes.
            loadData(false);
        }
    }


    //检测是否能删除视频缓存data
    private class CheckThread extends Thread {
        /**
         * Runs off the main thread because measuring the folder walks its whole tree; the result
         * returns through the handler so the dialog is shown on the UI thread.
         */
        @Override
        public void run() {
            File downloadDirFile = new File(downloadDir);
            long remianSize = Utils.getFolderSize(downloadDirFile);
            handler.obtainMessage(1, remianSize).sendToTarget();
        }
    }

}
