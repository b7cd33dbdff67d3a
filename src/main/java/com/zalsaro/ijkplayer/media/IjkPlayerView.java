/*
 * Wraps an Android MediaPlayer in a FrameLayout whose cover, play button, title, watermarks, buy
 * tip and a row of like, dislike, share and next buttons are all built in code. A source is stored
 * by setVideoPath, and start opens and prepares it asynchronously; once prepared, it seeks to the
 * saved position and plays unless pause came first. While it plays, a main-thread ticker saves the
 * position, reports it to VideoInfoManager, enforces the audition limit and cycles the watermark.
 * The prepared, completed and auditionEnded flags are shared by these steps and cleared together
 * in release, which reset, initPlayer and the error paths call.
 */
package com.zalsaro.ijkplayer.media;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalsaro.R;
import com.zalsaro.interfaces.OnAuditionListener;
import com.zalsaro.interfaces.OnDismissReplayListener;
import com.zalsaro.interfaces.OnShareListener;
import com.zalsaro.videoplay.VideoInfoManager;
import com.zalsaro.widget.ImageTextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * The video player of the course and video screens: a cover, a play button, a title, like, dislike,
 * share and next buttons, a watermark and a buy tip over the video, played by Android's MediaPlayer.
 * It stops at the audition limit of a video not bought, reports the position to VideoInfoManager,
 * and tells the screen when the video is ready, has started and has finished.
 */
public class IjkPlayerView extends FrameLayout {
    /**
     * Checking every half second lets playback run past the audition limit by at most this long
     * before it is paused.
     */
    private static final int TICK_MS = 500;

    public ImageView coverView;
    public View playButton;
    private TextView buyTipView;
    private TextView titleView;
    private TextView waterMarkView;
    private ImageView waterMarkImageView;
    private ImageTextView likeView;
    private ImageTextView dislikeView;
    private View shareButton;
    private View nextButton;

    /**
     * Null until open runs and again after release; the flags below describe only the current
     * instance.
     */
    private MediaPlayer player;
    /**
     * Set in onPrepared; until then the player is not asked for its position, seeked or started,
     * since MediaPlayer rejects those calls before preparation.
     */
    private boolean prepared;
    /**
     * True after playback ends; getCurPosition then returns the saved position instead of querying
     * the player.
     */
    private boolean completed;
    /**
     * Latched once the limit is reached, so isAuditionOver stays true even after a seek back; only
     * release clears it.
     */
    private boolean auditionEnded;
    /**
     * Set by pause and cleared by start; onPrepared checks it so a source paused while preparing
     * does not start by itself.
     */
    private boolean paused;
    /**
     * Set by onPause when the screen leaves while the player is still preparing, so onResume calls
     * start again.
     */
    private boolean startOnResume;
    private Uri videoUri;
    private Map<String, String> headers;
    /**
     * Last known position in ms, saved by the ticker, pause, seekTo and onComplete; onPrepared
     * seeks to it and report sends it.
     */
    private int position;
    private boolean hasBuy;
    private int auditionTime;
    /**
     * Any value above 0 exempts the video from the audition limit.
     */
    private int isAdVideo;
    private int isLive;
    private boolean seekEnable = true;
    private String lastVideoId;
    /**
     * Video ids of the play list, with playIndex as the current one; the next button asks the host
     * for playIndex + 1.
     */
    private ArrayList<String> playList;
    private int playIndex;
    private List<String> waterMarkColors;
    /**
     * Watermark phase lengths, in seconds of video position.
     */
    private int waterMarkShow;
    private int waterMarkHide;

    private OnAuditionListener auditionListener;
    private OnDismissReplayListener dismissReplayListener;
    private OnShareListener shareListener;
    private OnLikeOrDislikeClickListener likeOrDislikeClickListener;
    private IMediaPlayer.OnCompletionListener onCompletionListener;
    private IMediaPlayer.OnInfoListener onInfoListener;
    private IMediaPlayer.OnPreparedListener onPreparedListener;

    /**
     * Posts to the main looper so the ticker touches views and the player only on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            // Stops rescheduling once playback is paused or the player is gone; start and
            // onPrepared post it again.
            if (!isPlaying()) {
                return;
            }
            // The position is saved before reporting so that both report and a later reopen use
            // the latest value.
            position = getCurPosition();
            report();
            if (isAuditionOver()) {
                endAudition();
                return;
            }
            showWaterMark();
            handler.postDelayed(this, TICK_MS);
        }
    };

    /** What the screen's listeners see of the player. */
    private final IMediaPlayer mediaPlayer = new IMediaPlayer() {
        // The listeners are handed this object rather than the MediaPlayer, so they read state
        // through this view's prepared and completed checks.
        @Override
        public boolean isPlaying() {
            return IjkPlayerView.this.isPlaying();
        }

        @Override
        public long getCurrentPosition() {
            return getCurPosition();
        }
    };

    /**
     * For creation in code; delegates with no attributes.
     */
    public IjkPlayerView(Context context) {
        this(context, null);
    }

    /**
     * The order of addView sets the stacking, so the cover lies beneath the watermarks, title,
     * play button, buy tip and button row.
     */
    public IjkPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        coverView = new ImageView(context);
        coverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(coverView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        waterMarkView = new TextView(context);
        waterMarkView.setVisibility(View.GONE);
        addView(waterMarkView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        waterMarkImageView = new ImageView(context);
        waterMarkImageView.setVisibility(View.GONE);
        addView(waterMarkImageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
        playButton = new ImageView(context);
        ((ImageView) playButton).setImageResource(android.R.drawable.ic_media_play);
        addView(playButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        buyTipView = new TextView(context);
        buyTipView.setTextColor(Color.WHITE);
        buyTipView.setVisibility(View.GONE);
        addView(buyTipView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));

        // A horizontal row at the bottom end; every button routes its click to onClick, which
        // tells them apart by identity.
        LinearLayout buttons = new LinearLayout(context);
        likeView = new ImageTextView(context);
        likeView.setId(R.id.itv_player_like);
        dislikeView = new ImageTextView(context);
        dislikeView.setId(R.id.itv_player_dislike);
        ImageView share = new ImageView(context);
        share.setId(R.id.iv_player_share);
        share.setImageResource(android.R.drawable.ic_menu_share);
        shareButton = share;
        ImageView next = new ImageView(context);
        next.setId(R.id.iv_player_next);
        next.setImageResource(android.R.drawable.ic_media_next);
        // Hidden until onComplete finds a later video in the play list.
        next.setVisibility(View.GONE);
        nextButton = next;
        for (View button : new View[]{likeView, dislikeView, shareButton, nextButton}) {
            buttons.addView(button);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    IjkPlayerView.this.onClick(v);
                }
            });
        }
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                IjkPlayerView.this.onClick(v);
            }
        });
        addView(buttons, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
        // Starts with zero counts and neither button highlighted until the screen supplies real
        // values.
        setLikeInfo(0, 0, 0);
    }

    /**
     * Drops the current player and rewinds to 0 but keeps the source, so the next start reopens
     * the same video from the beginning.
     */
    public void initPlayer() {
        release();
        position = 0;
    }

    /** Stops and forgets the source before another one is set. */
    public void reset() {
        release();
        position = 0;
        videoUri = null;
        headers = null;
        // The next button belongs to the video that finished, so it is hidden together with the
        // source.
        nextButton.setVisibility(View.GONE);
    }

    /**
     * Cancels the ticker before releasing, so a pending tick never reaches a released player;
     * paused and position are left to the caller.
     */
    private void release() {
        handler.removeCallbacks(ticker);
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
        completed = false;
        auditionEnded = false;
    }

    public IjkPlayerView setTitle(String title) {
        titleView.setText(title);
        return this;
    }

    /**
     * Parses a string path and adds no request headers.
     */
    public IjkPlayerView setVideoPath(String path) {
        return setVideoPath(Uri.parse(path), null);
    }

    /**
     * Only stores the source; it is opened on the next start that finds no player, that is after
     * reset, initPlayer or an error has released the current one.
     */
    public IjkPlayerView setVideoPath(Uri uri, Map<String, String> headers) {
        this.videoUri = uri;
        this.headers = headers;
        return this;
    }

    public IjkPlayerView setMediaQuality(int quality) {
        return this;
    }

    /**
     * Plays the source set; the first start opens and prepares it, and playback begins once ready
     * unless the screen paused meanwhile.
     */
    public void start() {
        // Nothing happens until setVideoPath has given a source.
        if (videoUri == null) {
            return;
        }
        // A video already at its limit stays paused and the audition listener is told again
        // instead.
        if (isAuditionOver()) {
            endAudition();
            return;
        }
        // Restarting after completion lets the screen dismiss its replay prompt.
        if (completed && dismissReplayListener != null) {
            dismissReplayListener.onDismissReplay();
        }
        completed = false;
        paused = false;
        playButton.setVisibility(View.GONE);
        coverView.setVisibility(View.GONE);
        // With no player, it builds one and prepares it, and playback begins in onPrepared; a
        // start while still preparing only clears paused.
        if (player == null) {
            open();
        } else if (prepared) {
            player.start();
            // Removing before posting keeps repeated starts from running two tickers at once.
            handler.removeCallbacks(ticker);
            handler.post(ticker);
        }
    }

    /**
     * Wires the MediaPlayer callbacks to this view's state; prepareAsync keeps preparation off the
     * UI thread.
     */
    private void open() {
        player = new MediaPlayer();
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                // A reopen after an error resumes at the saved position; 0 plays from the start.
                if (position > 0) {
                    mp.seekTo(position);
                }
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(mediaPlayer);
                }
                // A pause during preparation wins: the player stays prepared but silent until
                // start.
                if (paused) {
                    return;
                }
                mp.start();
                // The info listener gets a rendering-start notice as soon as playback begins.
                if (onInfoListener != null) {
                    onInfoListener.onInfo(mediaPlayer, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
                }
                handler.post(ticker);
            }
        });
        player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                // Other info codes pass through unchanged; with no listener it returns false,
                // meaning unhandled.
                return onInfoListener != null && onInfoListener.onInfo(mediaPlayer, what, extra);
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                onComplete();
            }
        });
        // An error drops the player and shows the play button, so a tap reopens the source at the
        // saved position; returning true keeps MediaPlayer from also calling onCompletion.
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                release();
                playButton.setVisibility(View.VISIBLE);
                return true;
            }
        });
        try {
            player.setDataSource(getContext(), videoUri, headers);
            player.prepareAsync();
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            release();
            playButton.setVisibility(View.VISIBLE);
        }
    }

    private void onComplete() {
        handler.removeCallbacks(ticker);
        // The end position becomes the full duration, for example 300000 for a five-minute video;
        // an unknown duration of 0 keeps the last value.
        position = getDuration() > 0 ? (int) getDuration() : position;
        report();
        completed = true;
        playButton.setVisibility(View.VISIBLE);
        // getCurPosition now returns that duration, so a video longer than the limit latches
        // auditionEnded and a replay is blocked.
        if (isAuditionOver()) {
            auditionEnded = true;
        }
        // With 3 ids at index 1 the next button shows; at index 2 it hides.
        nextButton.setVisibility(hasPlayList() && playIndex < playList.size() - 1 ? View.VISIBLE : View.GONE);
        if (onCompletionListener != null) {
            onCompletionListener.onCompletion(mediaPlayer);
        }
    }

    /** A video not bought, with an audition limit, has played up to it. Ads and live videos have none. */
    private boolean isAuditionOver() {
        // For example, with auditionTime 60000 a tick at 60500 returns true, and endAudition
        // pauses.
        return auditionEnded || (!hasBuy && auditionTime > 0 && isAdVideo <= 0 && isLive <= 0
                && getCurPosition() >= auditionTime);
    }

    /**
     * Pauses only a player that is prepared and playing, since MediaPlayer rejects pause in other
     * states, then lets the screen react through the audition listener.
     */
    private void endAudition() {
        auditionEnded = true;
        handler.removeCallbacks(ticker);
        if (player != null && prepared && player.isPlaying()) {
            player.pause();
        }
        playButton.setVisibility(View.VISIBLE);
        if (auditionListener != null) {
            auditionListener.onAudition();
        }
    }

    /** The text watermark shows for waterShow seconds, then hides for waterHide seconds, changing colour each round. */
    private void showWaterMark() {
        // With no text set there is no watermark to cycle.
        if (waterMarkView.length() == 0) {
            return;
        }
        // The floor of 1 avoids a division by zero when both lengths are 0.
        int cycle = Math.max(1, waterMarkShow + waterMarkHide);
        int second = getCurPosition() / 1000;
        // With show 5 and hide 10 the cycle is 15, so seconds 0–4 of each cycle are visible and
        // 5–14 hidden; hide 0 keeps the watermark always visible.
        waterMarkView.setVisibility(waterMarkHide <= 0 || second % cycle < waterMarkShow ? View.VISIBLE : View.GONE);
        if (waterMarkColors != null && !waterMarkColors.isEmpty()) {
            try {
                // The colour advances once per cycle and wraps: with a cycle of 15 and 3 colours,
                // second 47 is round 3 and takes colour 0.
                waterMarkView.setTextColor(Color.parseColor(waterMarkColors.get(second / cycle % waterMarkColors.size())));
            } catch (IllegalArgumentException e) {
                // An unparsable colour string falls back to white instead of throwing.
                waterMarkView.setTextColor(Color.WHITE);
            }
        }
    }

    /**
     * paused is set first so that a source still preparing will not start in onPrepared.
     */
    public void pause() {
        paused = true;
        handler.removeCallbacks(ticker);
        if (player != null && prepared && player.isPlaying()) {
            player.pause();
        }
        // Saved after pausing, so the report and a later reopen use the exact stop point.
        position = getCurPosition();
        playButton.setVisibility(View.VISIBLE);
        report();
    }

    public boolean isPlaying() {
        return player != null && prepared && player.isPlaying();
    }

    /**
     * Before preparation only the saved position changes, and onPrepared seeks to it later.
     */
    public void seekTo(int position) {
        if (!seekEnable) {
            return;
        }
        this.position = position;
        if (player != null && prepared) {
            player.seekTo(position);
        }
        report();
    }

    /**
     * Asks the player only while it is prepared and not completed; otherwise it returns the saved
     * value.
     */
    public int getCurPosition() {
        return player != null && prepared && !completed ? player.getCurrentPosition() : position;
    }

    /** The length of the prepared video in ms, 0 before it is ready. */
    public long getDuration() {
        return player != null && prepared ? player.getDuration() : 0;
    }

    /**
     * Sends the saved field, not the live position, so callers update position first.
     */
    private void report() {
        VideoInfoManager.getInstance().update(lastVideoId, position);
    }

    /**
     * Restarts only a source that was still preparing when the screen paused.
     */
    public void onResume() {
        if (startOnResume) {
            startOnResume = false;
            start();
        }
    }

    public void onPause() {
        // Evaluated before pause sets paused: it is true only for an existing player that is
        // unprepared and was not paused by the user, which pause would otherwise leave silent.
        startOnResume = player != null && !prepared && !paused;
        pause();
    }

    /**
     * Releases the player and forgets the source; the listeners stay set.
     */
    public void onDestroy() {
        reset();
    }

    public void configurationChanged(Configuration newConfig) {
        // The title is shown only in landscape.
        titleView.setVisibility(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ? View.VISIBLE : View.GONE);
    }

    /** Back leaves fullscreen first. */
    public boolean onBackPressed() {
        // In landscape it rotates back to portrait and consumes the key; returning false lets the
        // host handle back.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                && getContext() instanceof Activity) {
            ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return true;
        }
        return false;
    }

    /** Volume keys change the music volume. */
    public boolean handleVolumeKey(int keyCode) {
        // Without an audio service it returns false so the key goes elsewhere; any key other than
        // volume up lowers the volume.
        AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        if (audioManager == null) {
            return false;
        }
        audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                keyCode == KeyEvent.KEYCODE_VOLUME_UP ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER,
                AudioManager.FLAG_SHOW_UI);
        return true;
    }

    /** Play or pause, like, dislike, share, or the next video of the play list. */
    public void onClick(View view) {
        if (view == playButton) {
            if (isPlaying()) {
                pause();
            } else {
                start();
            }
        } else if (view == likeView && likeOrDislikeClickListener != null) {
            // The toggle shows at once: liking raises the count by one and unliking lowers it, so
            // 12 becomes 13 and then 12 again.
            boolean up = !likeView.getFocused();
            likeView.setFocused(up);
            likeView.setText(String.valueOf(likeView.getIntValue() + (up ? 1 : -1)));
            likeOrDislikeClickListener.onLikeClick(up);
        } else if (view == dislikeView && likeOrDislikeClickListener != null) {
            // Both buttons go to the listener, which decides how either count changes.
            likeOrDislikeClickListener.onDislikeClick(likeView, dislikeView);
        } else if (view == shareButton && shareListener != null) {
            shareListener.onShare();
        } else if (view == nextButton && getContext() instanceof CallBackValue) {
            nextButton.setVisibility(View.GONE);
            ((CallBackValue) getContext()).onVideoSelected(playIndex + 1);
        }
    }

    public void setHasBuy(boolean hasBuy) {
        this.hasBuy = hasBuy;
    }

    /** The audition limit in ms; 0 for none. */
    public void setAuditionTime(int auditionTime) {
        this.auditionTime = auditionTime;
    }

    /**
     * Above 0 marks an ad, which has no audition limit.
     */
    public void setIsAdVideo(int isAdVideo) {
        this.isAdVideo = isAdVideo;
    }

    /**
     * Above 0 marks a live video, which has no audition limit.
     */
    public void setIsLive(int isLive) {
        this.isLive = isLive;
    }

    /**
     * When false, seekTo ignores every request.
     */
    public void setSeekEnable(boolean seekEnable) {
        this.seekEnable = seekEnable;
    }

    /** Ads are played without the player's own controls. */
    public void setControllerEnabled(boolean controllerEnabled) {
        // Only like and dislike are toggled; share and next keep their own visibility.
        int visibility = controllerEnabled ? View.VISIBLE : View.GONE;
        likeView.setVisibility(visibility);
        dislikeView.setVisibility(visibility);
    }

    /** The video last given to play; the position reached in the one before stays reported under its id. */
    public void setLastVideoId(String lastVideoId) {
        this.lastVideoId = lastVideoId;
    }

    public boolean hasPlayList() {
        return playList != null && !playList.isEmpty();
    }

    public void setPlayList(ArrayList<String> ids, int index) {
        // The list is held by reference, and index is the position of the current video in it.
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
        shareButton.setVisibility(visibility);
    }

    public void setShareListener(OnShareListener shareListener) {
        this.shareListener = shareListener;
    }

    /** The counts on the like and dislike buttons; hasLike 1 = liked, -1 = disliked. */
    public void setLikeInfo(int like, int dislike, int hasLike) {
        // The normal and focused styles carry the same count; focus only switches the colour to
        // the highlight.
        likeView.setStyle(0, String.valueOf(like), R.color.white, 2);
        likeView.setFocusedStyle(0, String.valueOf(like), R.color.color_ff6e58);
        likeView.setFocused(hasLike == 1);
        dislikeView.setStyle(0, String.valueOf(dislike), R.color.white, 2);
        dislikeView.setFocusedStyle(0, String.valueOf(dislike), R.color.color_ff6e58);
        dislikeView.setFocused(hasLike == -1);
    }

    /** A text watermark hidden for hide seconds and shown for show seconds, in the given colors. */
    public void setWaterMark(String text, String desc, List<String> colors, int hide, int show) {
        // desc is appended after a space when present; otherwise the text stands alone.
        waterMarkView.setText(desc == null || desc.isEmpty() ? text : text + " " + desc);
        this.waterMarkColors = colors;
        this.waterMarkShow = show;
        this.waterMarkHide = hide;
    }

    public void setWaterMarkImage(boolean show, String path) {
        // Hiding also clears the image, and the path is parsed only when shown.
        waterMarkImageView.setImageURI(show ? Uri.parse(path) : null);
        waterMarkImageView.setVisibility(show ? View.VISIBLE : View.GONE);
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
        /**
         * index is the play list position of the video to load.
         */
        void onVideoSelected(int index);
    }

    /** Told when the like or dislike button of the player is tapped. */
    public interface OnLikeOrDislikeClickListener {
        /**
         * Both buttons are passed so the listener can update either one.
         */
        void onDislikeClick(ImageTextView like, ImageTextView dislike);

        /**
         * isUp is the like state after the toggle.
         */
        void onLikeClick(boolean isUp);
    }
}
