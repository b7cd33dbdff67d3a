package com.zalsaro.ui.activity.study.course;

import android.database.Cursor;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zalsaro.R;
import com.zalsaro.common.CommonActivity;
import com.zalsaro.database.DBHelperVideoDownload;

import java.util.ArrayList;
import java.util.List;

/**
 * The video cache: the videos still downloading, paused or waiting, then the courses whose videos
 * are downloaded, as the download database holds them.
 */
public class VideoManageActivity extends CommonActivity {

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
    }

    @Override
    protected void onResume() {
        super.onResume();
        List<String> rows = new ArrayList<>();
        DBHelperVideoDownload db = DBHelperVideoDownload.getInstance();
        Cursor videos = db.queryUnfinishedVideos();
        while (videos.moveToNext()) {
            String name = videos.getString(videos.getColumnIndex("videoName"));
            rows.add(getString(R.string.video_manage_row, name, stateText(videos.getString(videos.getColumnIndex("downloadState")))));
        }
        videos.close();
        Cursor courses = db.queryFinishedCourses();
        while (courses.moveToNext()) {
            String name = courses.getString(courses.getColumnIndex("courseName"));
            rows.add(getString(R.string.video_manage_row, name, getString(R.string.video_state_finished)));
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
