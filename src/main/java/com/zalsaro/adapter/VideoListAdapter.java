/*
 * Displays VideoEntity rows and keeps their download state in step with download events.
 * updateDownloadState maps each event type to a state and a progress, finds the video whose id is
 * the event's task name, updates it and redraws. getView turns the state into the progress bar,
 * the state text, and whether that text acts as a download button. Tapping it in state 1 builds a
 * bundle for HSApplication.startDownload; tapping play goes to the PlayVideoListener.
 */
package com.zalsaro.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalsaro.HSApplication;
import com.zalsaro.R;
import com.zalsaro.entity.VideoEntity;
import com.zalsaro.event.DownloadEvent;
import com.zalsaro.event.OnFinishEvent;
import com.zalsaro.event.OnProgressEvent;
import com.zalsaro.event.OnStartEvent;
import com.zalsaro.event.OnCancelEvent;
import com.zalsaro.event.OnDownloadErrorEvent;
import com.zalsaro.interfaces.PlayVideoListener;
import com.zalsaro.network.JsonObject;
import com.zalsaro.ui.activity.general.LoginActivity;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

/**
 * The videos of a course catalog: name, download state (downloadState 0 downloading, 1 not
 * downloaded, 2 downloaded, 3 waiting) with its progress, a download button while not downloaded,
 * and a play button that hands the video to the listener.
 */
public class VideoListAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<VideoEntity> videos;
    private final PlayVideoListener playListener;

    public VideoListAdapter(Context context, ArrayList<VideoEntity> videos, PlayVideoListener playListener) {
        this.context = context;
        this.videos = videos == null ? new ArrayList<VideoEntity>() : videos;
        this.playListener = playListener;
    }

    /** Applies a download service event to the video it is about (the task name is its id). */
    public void updateDownloadState(DownloadEvent event) {
        Object data = event.getData();
        // The map gives the task name for each request number ("what"); for these downloads the
        // task name is the video id.
        Map<Integer, String> names = event.getTaskNames();
        if (data == null || names == null) {
            return;
        }
        int what;
        int state;
        // -1 means the progress is left as it is: start, cancel and error events change only the
        // state.
        int progress = -1;
        if (data instanceof OnStartEvent) {
            what = ((OnStartEvent) data).getWhat();
            state = 0;
        } else if (data instanceof OnProgressEvent) {
            what = ((OnProgressEvent) data).getWhat();
            state = 0;
            progress = ((OnProgressEvent) data).getProgress();
        } else if (data instanceof OnFinishEvent) {
            what = ((OnFinishEvent) data).getWhat();
            state = 2;
            progress = 100;
        } else if (data instanceof OnCancelEvent) {
            what = ((OnCancelEvent) data).getWhat();
            // Cancel and error both return the video to state 1, which brings back the tappable
            // download text; the progress keeps its last value.
            state = 1;
        } else if (data instanceof OnDownloadErrorEvent) {
            what = ((OnDownloadErrorEvent) data).getWhat();
            state = 1;
        } else {
            return;
        }
        // A what with no task name gives null, which no video id equals, so the event changes
        // nothing.
        String videoId = names.get(what);
        for (VideoEntity video : videos) {
            if (video.getVideoId() != null && video.getVideoId().equals(videoId)) {
                video.setDownloadState(state);
                if (progress >= 0) {
                    video.setProgress(progress);
                }
                // Only the first video with that id is updated, and the list is redrawn once.
                notifyDataSetChanged();
                return;
            }
        }
    }

    /** Hands a video not yet downloaded to DownloadService, as a new row of the download database; signing in first. */
    private void download(VideoEntity video) {
        if (!HSApplication.isLogin()) {
            context.startActivity(new Intent(context, LoginActivity.class));
            return;
        }
        JsonObject url = video.getNormalUrl();
        // Fifteen values in a fixed order: the user id, the author uid, name and image, the team
        // name, the video count, the video id, the URL at index 7, the video name and image, four
        // "0" fields, and the file key last. Without a normal URL, both the URL and the file key
        // are "".
        String[] value = {HSApplication.getUserInfo().getUserId(), video.getAuthorUid(), video.getAuthorName(),
                video.getAuthorImage(), video.getTeamName(), String.valueOf(video.getVideoCount()), video.getVideoId(),
                url == null ? "" : url.get("url"), video.getName(), video.getImage(), "0", "0", "0", "0",
                url == null ? "" : url.get("file_key")};
        Bundle bundle = new Bundle();
        bundle.putBoolean("from_detail", true);
        bundle.putStringArray("value", value);
        // The same URL as value[7], also passed under its own key.
        bundle.putString("url", value[7]);
        HSApplication.startDownload(bundle);
        // State 0 is shown at once, before the service reports a start. The rebind then drops the
        // download click handler, so a second tap cannot hand the same video over again.
        video.setDownloadState(0);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return videos.size();
    }

    @Override
    public VideoEntity getItem(int position) {
        return videos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.adapter_video_list_adapter_item, parent, false);
        final VideoEntity video = getItem(position);
        ((TextView) view.findViewById(R.id.tv_video_list_name)).setText(video.getName());
        TextView stateView = (TextView) view.findViewById(R.id.tv_video_list_state);
        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.pb_video_list);
        int state = video.getDownloadState();
        // The bar is shown only while the video is downloading.
        progressBar.setVisibility(state == 0 ? View.VISIBLE : View.GONE);
        progressBar.setProgress(video.getProgress());
        if (state == 2) {
            stateView.setText(R.string.adapter_video_list_downloaded);
        } else if (state == 3) {
            stateView.setText(R.string.adapter_video_list_waiting);
        } else if (state == 0) {
            // Progress 42 shows as "42%"; the fixed locale keeps the digits the same whatever the
            // device's locale.
            stateView.setText(String.format(Locale.CHINA, "%d%%", video.getProgress()));
        } else {
            stateView.setText(R.string.adapter_video_list_download);
        }
        // The state text is hidden for a video that cannot be downloaded, unless it is already
        // downloaded.
        stateView.setVisibility(video.isCanDownload() || state == 2 ? View.VISIBLE : View.GONE);
        // Only state 1 gets a click handler. Setting null in the other states clears any handler
        // left on a recycled row.
        stateView.setOnClickListener(state != 1 ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                download(video);
            }
        });
        view.findViewById(R.id.tv_video_list_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, tapping play does nothing.
                if (playListener != null) {
                    playListener.onPlayVideo(video);
                }
            }
        });
        return view;
    }
}
