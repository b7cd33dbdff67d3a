// Stand-in for the ijkplayer-based video player view: a video decoder is a device, so this plain FrameLayout keeps the state its screens set and decodes nothing.
package com.zalsaro.ijkplayer.media;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsaro.interfaces.OnAuditionListener;
import com.zalsaro.interfaces.OnDismissReplayListener;
import com.zalsaro.interfaces.OnShareListener;
import com.zalsaro.videoplay.VideoInfoManager;
import com.zalsaro.widget.ImageTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * The video player of the course and video screens: a cover, a play button and a buy tip over the
 * (absent) video surface. It keeps what the screen sets (source, title, position, playing flag,
 * audition and ad flags, watermark, listeners) and reports the position to VideoInfoManager.
 */
public class IjkPlayerView extends FrameLayout {
    public ImageView coverView;
    public View playButton;
    private TextView buyTipView;

    private String title;
    private Uri videoUri;
    private Map<String, String> headers;
    private int mediaQuality;
    private boolean playing;
    private int position;
    private boolean hasBuy;
    private int auditionTime;
    private int isAdVideo;
    private int isLive;
    private boolean seekEnable = true;
    private boolean controllerEnabled = true;
    private String curVideoId;
    private String lastVideoId;
    private ArrayList<String> playList;
    private int playIndex;
    private int shareBtnVisibility = View.VISIBLE;
    private int likeCount;
    private int dislikeCount;
    private int hasLike;
    private String waterMarkText;
    private String waterMarkDesc;
    private List<String> waterMarkColors;
    private int waterMarkShow;
    private int waterMarkHide;
    private boolean waterMarkImageShown;
    private String waterMarkImagePath;

    private OnAuditionListener auditionListener;
    private OnDismissReplayListener dismissReplayListener;
    private OnShareListener shareListener;
    private OnLikeOrDislikeClickListener likeOrDislikeClickListener;
    private IMediaPlayer.OnCompletionListener onCompletionListener;
    private IMediaPlayer.OnInfoListener onInfoListener;
    private IMediaPlayer.OnPreparedListener onPreparedListener;

    public IjkPlayerView(Context context) {
        this(context, null);
    }

    public IjkPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        coverView = new ImageView(context);
        coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(coverView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        playButton = new ImageView(context);
        ((ImageView) playButton).setImageResource(android.R.drawable.ic_media_play);
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                IjkPlayerView.this.onClick(v);
            }
        });
        addView(playButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        buyTipView = new TextView(context);
        buyTipView.setTextColor(Color.WHITE);
        buyTipView.setVisibility(View.GONE);
        addView(buyTipView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    public void initPlayer() {
        playing = false;
        position = 0;
    }

    /** Stops and forgets the source before another one is set. */
    public void reset() {
        report();
        playing = false;
        position = 0;
        videoUri = null;
        headers = null;
    }

    public IjkPlayerView setTitle(String title) {
        this.title = title;
        return this;
    }

    public IjkPlayerView setVideoPath(String path) {
        return setVideoPath(Uri.parse(path), null);
    }

    public IjkPlayerView setVideoPath(Uri uri, Map<String, String> headers) {
        this.videoUri = uri;
        this.headers = headers;
        return this;
    }

    public IjkPlayerView setMediaQuality(int quality) {
        this.mediaQuality = quality;
        return this;
    }

    public void start() {
        playing = videoUri != null;
        playButton.setVisibility(playing ? View.GONE : View.VISIBLE);
        coverView.setVisibility(playing ? View.GONE : View.VISIBLE);
    }

    public void pause() {
        playing = false;
        playButton.setVisibility(View.VISIBLE);
        report();
    }

    public boolean isPlaying() {
        return playing;
    }

    public void seekTo(int position) {
        if (seekEnable) {
            this.position = position;
            report();
        }
    }

    public int getCurPosition() {
        return position;
    }

    /** Nothing is decoded, so the length is unknown: 0. */
    public long getDuration() {
        return 0;
    }

    private void report() {
        VideoInfoManager.getInstance().update(curVideoId, position);
    }

    public void onResume() {
    }

    public void onPause() {
        pause();
    }

    public void onDestroy() {
        reset();
    }

    public void configurationChanged(Configuration newConfig) {
    }

    /** The player has no fullscreen of its own to leave, so back is never consumed. */
    public boolean onBackPressed() {
        return false;
    }

    /** Volume keys change the music volume. */
    public boolean handleVolumeKey(int keyCode) {
        AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) {
            return false;
        }
        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                keyCode == KeyEvent.KEYCODE_VOLUME_UP ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER,
                AudioManager.FLAG_SHOW_UI);
        return true;
    }

    /** A tap on the play button plays or pauses. */
    public void onClick(View view) {
        if (view == playButton) {
            if (playing) {
                pause();
            } else {
                start();
            }
        }
    }

    public void setHasBuy(boolean hasBuy) {
        this.hasBuy = hasBuy;
    }

    public void setAuditionTime(int auditionTime) {
        this.auditionTime = auditionTime;
    }

    public void setIsAdVideo(int isAdVideo) {
        this.isAdVideo = isAdVideo;
    }

    public void setIsLive(int isLive) {
        this.isLive = isLive;
    }

    public void setSeekEnable(boolean seekEnable) {
        this.seekEnable = seekEnable;
    }

    public void setControllerEnabled(boolean controllerEnabled) {
        this.controllerEnabled = controllerEnabled;
    }

    public void setCurVideoId(String curVideoId) {
        this.curVideoId = curVideoId;
        report();
    }

    public void setLastVideoId(String lastVideoId) {
        this.lastVideoId = lastVideoId;
    }

    public boolean hasPlayList() {
        return playList != null && !playList.isEmpty();
    }

    public void setPlayList(ArrayList<String> ids, int index) {
        this.playList = ids;
        this.playIndex = index;
    }

    public void setBuyTipVisible(boolean visible) {
        buyTipView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setBuyTipText(CharSequence text) {
        buyTipView.setText(text);
    }

    public void setBuyTipClick(View.OnClickListener listener) {
        buyTipView.setOnClickListener(listener);
    }

    public void setShareBtnVisibility(int visibility) {
        this.shareBtnVisibility = visibility;
    }

    public void setShareListener(OnShareListener shareListener) {
        this.shareListener = shareListener;
    }

    public void setLikeInfo(int like, int dislike, int hasLike) {
        this.likeCount = like;
        this.dislikeCount = dislike;
        this.hasLike = hasLike;
    }

    /** A text watermark hidden for hide seconds and shown for show seconds, in the given colors. */
    public void setWaterMark(String text, String desc, List<String> colors, int hide, int show) {
        this.waterMarkText = text;
        this.waterMarkDesc = desc;
        this.waterMarkColors = colors;
        this.waterMarkShow = show;
        this.waterMarkHide = hide;
    }

    public void setWaterMarkImage(boolean show, String path) {
        this.waterMarkImageShown = show;
        this.waterMarkImagePath = path;
    }

    public void setAuditionListener(OnAuditionListener auditionListener) {
        this.auditionListener = auditionListener;
    }

    public void setDismissReplayListener(OnDismissReplayListener dismissReplayListener) {
        this.dismissReplayListener = dismissReplayListener;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        this.onCompletionListener = listener;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
        this.onInfoListener = listener;
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        this.onPreparedListener = listener;
    }

    public void setOnLikeOrDislikeClickListener(OnLikeOrDislikeClickListener listener) {
        this.likeOrDislikeClickListener = listener;
    }

    /** Told when the player picks another video of its play list. */
    public interface CallBackValue {
        void onVideoSelected(int index);
    }

    /** Told when the like or dislike button of the player is tapped. */
    public interface OnLikeOrDislikeClickListener {
        void onDislikeClick(ImageTextView like, ImageTextView dislike);

        void onLikeClick(boolean isUp);
    }
}
