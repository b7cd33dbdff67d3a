package com.zalsaro.ui.activity.study.course;

import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zalsaro.R;
import com.zalsaro.common.CommonActivity;
import com.zalsaro.database.DBHelperVideoDownload;
import com.zalsaro.network.HttpQueueHelper;
import com.zalsaro.util.Utils;
import com.zalsaro.widget.CustomDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The video cache: the videos still downloading, paused or waiting, then the courses whose videos
 * are downloaded, as the download database holds them. Tapping a row offers to delete it: the
 * download with its file, or all the downloaded videos of the course.
 */
public class VideoManageActivity extends CommonActivity {
    /** Per row: the video id of a download not finished, or the course id of downloaded videos. */
    private final List<String> rowIds = new ArrayList<>();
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
                new CustomDialog.Builder(VideoManageActivity.this).setMessage("是否确定删除？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                delete(position);
                            }
                        }).setNegativeButton("取消", null).create().show();
            }
        });
    }

    private void delete(int position) {
        DBHelperVideoDownload db = DBHelperVideoDownload.getInstance();
        String id = rowIds.get(position);
        if (position < unfinishedRows) {
            HttpQueueHelper.getInstance(1).cancelBySign(id);
            db.deleteVideo(id);
            Utils.deleteLocalVideo(id, true);
        } else {
            Cursor videos = db.queryFinishedVideoIds(id);
            while (videos.moveToNext()) {
                Utils.deleteLocalVideo(videos.getString(0), true);
            }
            videos.close();
            db.deleteFinishedCourses(Collections.singletonList(id));
        }
        showRows();
    }

    @Override
    protected void onResume() {
        super.onResume();
        showRows();
    }

    private void showRows() {
        rowIds.clear();
        List<String> rows = new ArrayList<>();
        DBHelperVideoDownload db = DBHelperVideoDownload.getInstance();
        Cursor videos = db.queryUnfinishedVideos();
        while (videos.moveToNext()) {
            String name = videos.getString(videos.getColumnIndex("videoName"));
            rows.add(getString(R.string.video_manage_row, name, stateText(videos.getString(videos.getColumnIndex("downloadState")))));
            rowIds.add(videos.getString(videos.getColumnIndex("videoId")));
        }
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
        if ("0".equals(state)) {
            return getString(R.string.video_state_downloading);
        } else if ("3".equals(state)) {
            return getString(R.string.video_state_waiting);
        }
        return getString(R.string.video_state_paused);
    }
}
