/*
 * showRows rebuilds the list from DBHelperVideoDownload on every resume and after each pause,
 * resume or delete. It fills rowIds in the same order as the shown rows, so a list position maps
 * straight to an id. Positions below unfinishedRows are unfinished downloads and the rest are
 * finished courses; the click handlers and delete use that split to pick the action. Pausing and
 * resuming bind DownloadService only long enough to send one command.
 */
package com.zalsaro.ui.activity.study.course;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zalsaro.R;
import com.zalsaro.common.CommonActivity;
import com.zalsaro.database.DBHelperVideoDownload;
import com.zalsaro.network.HttpQueueHelper;
import com.zalsaro.service.DownloadService;
import com.zalsaro.util.Utils;
import com.zalsaro.widget.CustomDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The video cache: the videos still downloading, paused or waiting, then the courses whose videos
 * are downloaded, as the download database holds them. Tapping a download not finished pauses or
 * resumes it; tapping a course, or holding any row, offers to delete it: the download with its
 * file, or all the downloaded videos of the course.
 */
public class VideoManageActivity extends CommonActivity {
    /** Per row: the video id of a download not finished, or the course id of downloaded videos. */
    private final List<String> rowIds = new ArrayList<>();
    /**
     * Count of leading rows that are unfinished downloads; showRows sets it, and the click
     * handlers and delete read it. For example, 2 downloads and 3 courses give 5 rows, and only
     * positions 0 and 1 are downloads.
     */
    private int unfinishedRows;

    @Override
    public int getLayoutId() {
        return R.layout.activity_video_manage;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_video_manage);
        ListView listView = (ListView) findViewById(R.id.lv_video_manage);
        listView.setEmptyView(findViewById(R.id.tv_video_manage_empty));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // position indexes rowIds directly, which holds because the adapter's rows and
                // rowIds are filled in the same loop order.
                if (position < unfinishedRows) {
                    pauseOrResume(rowIds.get(position));
                } else {
                    askDelete(position);
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                askDelete(position);
                // Returning true consumes the long press, so the short-click listener does not
                // also fire.
                return true;
            }
        });
    }

    /**
     * The position is kept until the dialog is confirmed and only then looked up in rowIds by
     * delete.
     */
    private void askDelete(final int position) {
        new CustomDialog.Builder(this).setMessage("是否确定删除？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        delete(position);
                    }
                }).setNegativeButton("取消", null).create().show();
    }

    /**
     * A download running or waiting is paused through DownloadService; a paused one starts again
     * from its stored address, with the bundle DialogActivity restarts downloads with.
     */
    private void pauseOrResume(final String videoId) {
        Cursor video = DBHelperVideoDownload.getInstance().queryVideoInfo(videoId);
        // An id no longer in the database gives an empty cursor, and nothing happens then.
        if (!video.moveToNext()) {
            video.close();
            return;
        }
        // The state and path are read before the cursor closes, because the connection callback
        // runs later, once the bind completes.
        final String state = video.getString(video.getColumnIndex("downloadState"));
        final Bundle bundle = new Bundle();
        bundle.putBoolean("from_detail", false);
        bundle.putStringArray("value", new String[]{"0", "1", videoId});
        bundle.putString("url", video.getString(video.getColumnIndex("videoPath")));
        video.close();
        bindService(new Intent(this, DownloadService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // State "1" (paused) starts the download again; any other state, downloading or
                // waiting, is paused.
                if ("1".equals(state)) {
                    ((DownloadService.DownloadBinder) service).startDownload(bundle);
                } else {
                    ((DownloadService.DownloadBinder) service).pauseDownload(videoId);
                }
                // The connection serves this one command and is dropped right away; showRows then
                // redraws the rows with the states now in the database.
                unbindService(this);
                showRows();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
    }

    private void delete(int position) {
        DBHelperVideoDownload db = DBHelperVideoDownload.getInstance();
        String id = rowIds.get(position);
        // For an unfinished download, its pending request in HttpQueueHelper is cancelled by the
        // video id, and then its database row and local file are removed.
        if (position < unfinishedRows) {
            HttpQueueHelper.getInstance(1).cancelBySign(id);
            db.deleteVideo(id);
            Utils.deleteLocalVideo(id, true);
        } else {
            // For a finished course, each video's local file is deleted first, while the database
            // still lists its ids; the course entries are then removed in one call.
            Cursor videos = db.queryFinishedVideoIds(id);
            while (videos.moveToNext()) {
                Utils.deleteLocalVideo(videos.getString(0), true);
            }
            videos.close();
            db.deleteFinishedCourses(Collections.singletonList(id));
        }
        // The list is rebuilt so that rows and rowIds match the database again.
        showRows();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume picks up download state changes made while the screen was
        // away.
        showRows();
    }

    private void showRows() {
        // rowIds is cleared and refilled in step with rows, so both lists always index the same
        // entries.
        rowIds.clear();
        List<String> rows = new ArrayList<>();
        DBHelperVideoDownload db = DBHelperVideoDownload.getInstance();
        Cursor videos = db.queryUnfinishedVideos();
        while (videos.moveToNext()) {
            String name = videos.getString(videos.getColumnIndex("videoName"));
            rows.add(getString(R.string.video_manage_row, name, stateText(videos.getString(videos.getColumnIndex("downloadState")))));
            rowIds.add(videos.getString(videos.getColumnIndex("videoId")));
        }
        // Taken before the finished courses are appended, so it counts only the download rows.
        unfinishedRows = rows.size();
        videos.close();
        Cursor courses = db.queryFinishedCourses();
        while (courses.moveToNext()) {
            String name = courses.getString(courses.getColumnIndex("courseName"));
            rows.add(getString(R.string.video_manage_row, name, getString(R.string.video_state_finished)));
            rowIds.add(courses.getString(courses.getColumnIndex("courseId")));
        }
        courses.close();
        ((ListView) findViewById(R.id.lv_video_manage)).setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }

    /** downloadState: 0 downloading, 1 paused, 3 waiting. */
    private String stateText(String state) {
        // Any state other than 0 or 3, including 1, shows as paused.
        if ("0".equals(state)) {
            return getString(R.string.video_state_downloading);
        } else if ("3".equals(state)) {
            return getString(R.string.video_state_waiting);
        }
        return getString(R.string.video_state_paused);
    }
}
