/*
 * Shows one course video's detail page and plays it. The page URL from the launching intent is
 * fetched with request tag 3, and bindVideoDetail fills the views and builds a VideoEntity holding
 * the pre-roll, main and suffix sources plus the purchase and audition state. A cover tap (once
 * logged in) calls playSelectedSource. It queues the main and suffix sources in urlSourceMap and
 * plays any pre-roll first, and the completion listener then drains the queue, main before suffix.
 * Every source goes through startPlayback, which cancels the countdowns, resets the player and
 * sets headers, key, watermark, seeking and the resume position. Like and dislike taps change the
 * counts before the server answers, and a failed request puts them back.
 */
package com.zalsaro.ui.activity.study.course;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.zalsaro.HSApplication;
import com.zalsaro.R;
import com.zalsaro.adapter.ContainCourseAdapter;
import com.zalsaro.common.CommonActivity;
import com.zalsaro.common.LocalJsonCache;
import com.zalsaro.common.wrapper.AppImageLoader;
import com.zalsaro.entity.VideoEntity;
import com.zalsaro.ijkplayer.media.IjkPlayerView;
import com.zalsaro.interfaces.OnAuditionListener;
import com.zalsaro.interfaces.OnDismissReplayListener;
import com.zalsaro.interfaces.OnShareListener;
import com.zalsaro.network.HttpHelper;
import com.zalsaro.network.JsonObject;
import com.zalsaro.network.UrlHelper;
import com.zalsaro.service.SyncVideoInfoService;
import com.zalsaro.ui.activity.general.LoginActivity;
import com.zalsaro.ui.activity.general.SuggestionActivity;
import com.zalsaro.util.PrefHelper;
import com.zalsaro.util.Utils;
import com.zalsaro.widget.CustomDialog;
import com.zalsaro.widget.CustomListView;
import com.zalsaro.widget.CustomToast;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 视频详情页
 */
public class VideoDetailActivity extends CommonActivity implements View.OnClickListener, HttpHelper.HttpListener {

    /**
     * Portrait size of the video area, 16:9 of the screen width; kept so restoreVideoLayout can
     * put it back after landscape replaces it with MATCH_PARENT.
     */
    private LinearLayout.LayoutParams videoLayoutParams;
    private int screenWidth;
    private int videoHeight;
    /**
     * Set while the share-to-unlock dialog is open so showAuditionDialog opens at most one; either
     * dialog button clears it.
     */
    private boolean dialogShowing;
    /**
     * Tag that routes like/dislike responses in onSuccess and onError; the other requests use
     * literal tags: 3 page data, 4 share info, 8 share-to-unlock, 123456 reload after a message.
     */
    private static final int REQUEST_VIDEO_LIKE = 0x05;
    private String videoUrl;
    private String buyNote;
    private String buyAction;
    private String buyActionUrl;
    /**
     * Together with lastVideoUrl, the last non-ad source chosen, so replayEvent can restart it
     * without going through the queue.
     */
    private String replayFileKey;
    /**
     * Per-source value that startPlayback passes to Utils.decryptKey; overwritten each time a
     * pre-roll, main or suffix source is chosen.
     */
    private String fileKey;
    private VideoEntity videoEntity;

    /**
     * True from startPlayback until a completion with nothing left to play; while false, onKeyDown
     * leaves every key to the default handling.
     */
    private boolean playbackActive;
    private String pageUrl;
    private String videoId;
    private Unbinder unbinder;
    private View parentView;
    private View contentView;
    private View emptyView;
    private TextView courseNameView;
    private View swipeContainer;
    private TextView valueView1;
    private TextView valueView2;
    private String shareNote;
    private String actionUrl;
    private View recommendLayout;
    private CustomListView favorListView;
    private View shareLayout;
    private TextView shareNoticeView;
    private TextView shareUnlockView;
    private View questionLayout;
    private TextView questionTitleView;
    private String action;
    private View likeItemView;
    private View scoreLayout;
    private TextView scoreView;
    private View likeLayout;
    private View dislikeLayout;
    private ImageView likeImage;
    private ImageView dislikeImage;
    private TextView likeNumView;
    private TextView dislikeNumView;
    private RelativeLayout videoLayout;
    private View videoCover;
    private View completeNotice;
    /**
     * Server-confirmed vote: 1 liked, -1 disliked, anything else none. Taps do not change it, only
     * bindVideoDetail and the like response do, so revertLikeValue can rebuild the counts from it.
     */
    private int hasLike;
    /**
     * A count of -1 from the server hides that button in bindVideoDetail.
     */
    private int dislikeCount = -1;
    private int likeCount = -1;
    /**
     * Value of the like request in flight, read back by revertLikeValue when it fails.
     */
    private int pendingLikeValue;

    /**
     * waterShow and waterHide are passed to the player's setWaterMark; the text watermark is set
     * only when waterShow is above 0.
     */
    private int waterShow;
    private int waterHide;
    private List<String> waterColors;
    private String courseName;
    /**
     * Queue of sources still to play after the current one, keyed "url" (main) and "url_suffix";
     * each entry is removed as it starts, so an empty map at completion means playback is
     * finished.
     */
    private Map<String, JsonObject> urlSourceMap;
    private String lastVideoUrl;


    /**
     * 是否是广告视频  1 广告视频 0正常视频
     */
    private int adFlag = 0;
    /**
     * 是否是直播视频  1 直播视频 0正常视频
     */
    private int isLive = 0;
    private RelativeLayout preAdLayout;
    private ImageView preAdBackImage;
    private TextView preAdTimeView;
    private ImageView preAdPlayImage;
    private ImageView preAdFullscreenImage;
    private TextView skipView;
    private TextView buyTipView;


    /**
     * Holds the ad countdown tickers so onDestroy can stop them together.
     */
    private CompositeSubscription subscriptions;
    private Subscription suffixCountdownSubscription;
    private Subscription countdownSubscription;
    /**
     * -2 until data loads. After binding, -1 means playable without limit (can_play 1 forces it),
     * 0 means the course can be bought, and a positive value means sharing unlocks it.
     */
    private int shareType = -2;
    /**
     * Set when a tag-123456 response triggers a reload, so bindVideoDetail resumes the player if
     * the fresh data says the video is now playable.
     */
    private boolean reloadPending;
    @BindView(R.id.iv_share)
    View mShareButton;
    /**
     * 使用自定义的视频播放器
     */
    @BindView(R.id.ijk_video_view_main)
    IjkPlayerView mVideoView;

    /**
     * 关闭播放完成提示的回调
     */
    private OnDismissReplayListener dismissReplayListener = new OnDismissReplayListener() {
        @Override
        public void onDismissReplay() {
            // Hides the "playback complete" notice when the player reports that its replay prompt
            // was dismissed.
            if (completeNotice.getVisibility() == View.VISIBLE) {
                completeNotice.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Copies one page response into fields and views. Playback fields are filled only when
     * "normal_url" exists; otherwise videoEntity becomes null and a cover tap shows the empty-path
     * toast instead of playing.
     */
    private void bindVideoDetail(JsonObject detail) {
        videoId = detail.get("uid");
        isLive = detail.getInt("is_live");
        ///设置播放器数据源
        JsonObject jsonObject = detail.getJsonObject("normal_url");


        if (jsonObject != null) {
            videoEntity = new VideoEntity();
            videoEntity.setVideoId(videoId);
            videoEntity.setNormalUrl(jsonObject);
            // Pre-roll and suffix ads are attached only if the network is up at bind time, so
            // offline the queue holds just the main source.
            if (Utils.isNetworkAvailable(this)) {
                videoEntity.setPreUrl(detail.getJsonObject("pre_url"));
                videoEntity.setSufUrl(detail.getJsonObject("suf_url"));
            }
            fileKey = detail.get("file_key");
            waterShow = detail.getInt("water_show");
            waterHide = detail.getInt("water_hide");
            waterColors = detail.getStringList("water_colors");

            videoUrl = detail.get("url");
            // Server sends seconds and the player works in milliseconds, so 30 becomes 30000.
            int audition_time = detail.getInt("audition_time") * 1000;
            shareType = detail.getInt("share_type");
            // can_play 1 overrides share_type, so the later checks treat the video as bought.
            int canplay = detail.getInt("can_play");
            if (canplay == 1) {
                shareType = -1;
            }
            // A bought video gets an audition time of 0, which playSelectedSource reads as no
            // limit because shareType is -1.
            if (shareType == -1) {
                mVideoView.setHasBuy(true);
                buyTipView.setVisibility(View.GONE);
                audition_time = 0;
            }
            // After a reload that made the video playable, the paused player is resumed here
            // instead of waiting for a new cover tap.
            if (reloadPending && shareType == -1) {
                //再次播放
                mVideoView.onResume();
            }

            videoEntity.setName(detail.get("name"));
            videoEntity.setWaterHide(waterHide);
            videoEntity.setWaterShow(waterShow);
            videoEntity.setWaterColors(waterColors);
            videoEntity.setIsLive(isLive);
            videoEntity.setAuditionTime(audition_time);
        } else {
            videoEntity = null;
        }

        // Paints the confirmed vote; an unexpected value greys both buttons.
        hasLike = detail.getInt("has_like");
        if (hasLike == 1) {
            //已点赞
            updateLikeState(true);
        } else if (hasLike == -1) {
            //已点踩
            updateDislikeState(true);
        } else {
            updateLikeState(false);
            updateDislikeState(false);
        }

        String score = detail.get("score");
        if (!TextUtils.isEmpty(score)) {
            scoreView.setText(score);
            scoreLayout.setVisibility(View.VISIBLE);
        } else {
            scoreLayout.setVisibility(View.GONE);
        }

        // -1 hides the like button; otherwise the server count is shown and becomes the base for
        // the tap arithmetic.
        likeCount = detail.getInt("like_count");
        if (likeCount != -1) {
            likeNumView.setText(String.valueOf(likeCount));
            likeLayout.setVisibility(View.VISIBLE);
        } else {
            likeLayout.setVisibility(View.GONE);
        }

        dislikeCount = detail.getInt("dislike_count");
        if (dislikeCount != -1) {
            dislikeNumView.setText(String.valueOf(dislikeCount));
            dislikeLayout.setVisibility(View.VISIBLE);
        } else {
            dislikeLayout.setVisibility(View.GONE);
        }

        // The whole score/like row is hidden only when score, like count and dislike count are all
        // absent.
        if (TextUtils.isEmpty(score) && likeCount == -1 && dislikeCount == -1) {
            likeItemView.setVisibility(View.GONE);
        } else {
            likeItemView.setVisibility(View.VISIBLE);
        }

        courseName = detail.get("name");
        if (!TextUtils.isEmpty(courseName)) {
            courseNameView.setText(courseName);
        } else {
            courseNameView.setText("");
        }

        String cover = detail.get("image");
        // The cover image goes into the player's own cover view, with a default drawable until it
        // loads.
        AppImageLoader.loadImageWithPlaceholder(getActivity(), mVideoView.coverView, Utils.getFullUrl(cover),R.drawable.video_default_img);


        String value1 = detail.get("value1");
        if (!TextUtils.isEmpty(value1)) {
            valueView1.setText(value1);
            valueView1.setVisibility(View.VISIBLE);
        } else {
            valueView1.setVisibility(View.GONE);
        }

        String value2 = detail.get("value2");
        if (!TextUtils.isEmpty(value2)) {
            valueView2.setText(value2);
            valueView2.setVisibility(View.VISIBLE);
        } else {
            valueView2.setVisibility(View.GONE);
        }

        shareNote = detail.get("share_note");
        buyNote = detail.get("buy_note");
        // share_note is also reused as the share dialog message, so it is stored even when the
        // share row is hidden.
        if (!TextUtils.isEmpty(shareNote)) {
            shareNoticeView.setText(shareNote);
            shareLayout.setVisibility(View.VISIBLE);
        } else {
            shareLayout.setVisibility(View.GONE);
        }

        actionUrl = detail.get("action_url");
        action = detail.get("action");
        buyAction = detail.get("buy_action");
        buyActionUrl = detail.get("buy_action_url");

        String actionTitle = detail.get("action_title");
        // The "find answers" row appears only with an action URL; without a title the layout's
        // default text stays.
        if (!TextUtils.isEmpty(actionUrl)) {
            if (!TextUtils.isEmpty(actionTitle)) {
                questionTitleView.setText(actionTitle);
            }
            questionLayout.setVisibility(View.VISIBLE);
        } else {
            questionLayout.setVisibility(View.GONE);
        }

        // Recommended videos are listed only when the "favor" list is non-empty; otherwise the
        // whole section is hidden.
        ArrayList<JsonObject> favorList = (ArrayList<JsonObject>) detail.getList("favor");
        if (favorList != null && favorList.size() > 0) {
            ContainCourseAdapter adapter = new ContainCourseAdapter(this, favorList);
            favorListView.setAdapter(adapter);
            recommendLayout.setVisibility(View.VISIBLE);
        } else {
            recommendLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Sets both buttons at once: true highlights like and greys dislike, false greys both, so it
     * also clears a dislike highlight.
     */
    private void updateLikeState(boolean hasLike) {
        if (hasLike) {
            likeImage.setImageResource(R.drawable.like_blue);
            likeNumView.setTextColor(getResources().getColor(R.color.common_header_bg));

            dislikeImage.setImageResource(R.drawable.dislike_gray);
            dislikeNumView.setTextColor(getResources().getColor(R.color.gray));
        } else {
            likeImage.setImageResource(R.drawable.like_gray);
            likeNumView.setTextColor(getResources().getColor(R.color.gray));

            dislikeImage.setImageResource(R.drawable.dislike_gray);
            dislikeNumView.setTextColor(getResources().getColor(R.color.gray));
        }
    }

    /**
     * value is 1 for like, 0 to clear and -1 for dislike. Both buttons stay disabled until the
     * REQUEST_VIDEO_LIKE response re-enables them, so a second tap cannot send a conflicting
     * request.
     */
    private void postLikeValue(int value) {
        pendingLikeValue = value;
        likeLayout.setEnabled(false);
        dislikeLayout.setEnabled(false);
        // The response comes back to onSuccess or onError under REQUEST_VIDEO_LIKE; only onSuccess
        // updates hasLike.
        UrlHelper helper = new UrlHelper("video/like");
        helper.addParam("value", value);
        helper.addParam("video_id", videoId);
        HttpHelper httpHelper = new HttpHelper(REQUEST_VIDEO_LIKE, this);
        httpHelper.request(helper, this);
    }

    /**
     * Undoes the tap's change: removes the pending vote's increment, then adds back the confirmed
     * vote's. Example: hasLike -1, like 10, dislike 4; tapping like gives 11 and 3 with pending 1;
     * on failure like goes back to 10 and dislike to 4.
     */
    private void revertLikeValue() {
        if (pendingLikeValue == 1) {
            likeCount--;
        } else if (pendingLikeValue == -1) {
            dislikeCount--;
        }
        if (hasLike == 1) {
            likeCount++;
        } else if (hasLike == -1) {
            dislikeCount++;
        }
        likeNumView.setText(String.valueOf(likeCount));
        dislikeNumView.setText(String.valueOf(dislikeCount));
        if (hasLike == -1) {
            updateDislikeState(true);
        } else {
            updateLikeState(hasLike == 1);
        }
        likeLayout.setEnabled(true);
        dislikeLayout.setEnabled(true);
    }

    /**
     * Mirror of updateLikeState: true highlights dislike and greys like, false greys both.
     */
    private void updateDislikeState(boolean hasDislike) {
        if (hasDislike) {
            dislikeImage.setImageResource(R.drawable.dislike_blue);
            dislikeNumView.setTextColor(getResources().getColor(R.color.common_header_bg));

            likeImage.setImageResource(R.drawable.like_gray);
            likeNumView.setTextColor(getResources().getColor(R.color.gray));
        } else {
            dislikeImage.setImageResource(R.drawable.dislike_gray);
            dislikeNumView.setTextColor(getResources().getColor(R.color.gray));

            likeImage.setImageResource(R.drawable.like_gray);
            likeNumView.setTextColor(getResources().getColor(R.color.gray));
        }
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        // Finds the views, sets the 16:9 video area and registers the player listeners; onCreate
        // calls it after ButterKnife binds mVideoView and before loadData.
        parentView = findViewById(R.id.ll_parent_view);
        contentView = findViewById(R.id.content_view);
        emptyView = findViewById(R.id.empty_view);
        TextView empty_text = findViewById(R.id.empty_text);
        empty_text.setText(R.string.text_empty_notice);

        courseNameView = findViewById(R.id.tv_course_name);

        swipeContainer = findViewById(R.id.swipe_container);
        valueView1 = findViewById(R.id.tv_video_value1);
        valueView2 = findViewById(R.id.tv_video_value2);


        recommendLayout = findViewById(R.id.ll_recommend_video);
        favorListView = findViewById(R.id.clv_favor_container);

        //分享笔记
        shareLayout = findViewById(R.id.ll_video_share);
        shareNoticeView = findViewById(R.id.tv_share_notice);
        shareUnlockView = findViewById(R.id.tv_share_unlock);
        shareUnlockView.setOnClickListener(this);

        //找答案
        questionLayout = findViewById(R.id.ll_video_to_question);
        questionLayout.setOnClickListener(this);
        questionTitleView = findViewById(R.id.tv_question_title);


        likeItemView = findViewById(R.id.ll_like_item_view);
        //评分
        scoreLayout = findViewById(R.id.ll_video_score);
        scoreView = findViewById(R.id.tv_video_score);
        //点赞
        likeLayout = findViewById(R.id.ll_like_layout);
        likeLayout.setOnClickListener(this);
        likeImage = findViewById(R.id.iv_like_img);
        //点踩
        dislikeLayout = findViewById(R.id.ll_dislike_layout);
        dislikeLayout.setOnClickListener(this);
        dislikeImage = findViewById(R.id.iv_dislike_img);
        likeNumView = findViewById(R.id.tv_like_num);
        dislikeNumView = findViewById(R.id.tv_dislike_num);

        videoCover = findViewById(R.id.rl_video_cover);
        videoCover.setOnClickListener(this);
        videoLayout = findViewById(R.id.rl_video_layout);
        screenWidth = HSApplication.getScreenWidth();
        // Integer arithmetic: a 1080 px width gives 9720 / 16 = 607 px.
        videoHeight = (9 * screenWidth) / 16;
        videoLayoutParams = new LinearLayout.LayoutParams(screenWidth, videoHeight);
        videoLayout.setLayoutParams(videoLayoutParams);

        completeNotice = findViewById(R.id.ll_complete_notice);
        // The player is initialised before its completion, audition, share and dismiss listeners
        // are attached.
        mVideoView.initPlayer();
        //设置视频播放完成的监听
        mVideoView.setOnCompletionListener(completionListener);
        mVideoView.setAuditionListener(auditionListener);
        mVideoView.setShareListener(shareListener);
        mVideoView.setDismissReplayListener(dismissReplayListener);


        preAdLayout = findViewById(R.id.rl_pre_ad_controller);
        preAdBackImage = findViewById(R.id.iv_back_pre_ad);
        preAdTimeView = findViewById(R.id.tv_pre_ad_time);
        preAdPlayImage = findViewById(R.id.iv_play_pre_ad);
        preAdFullscreenImage = findViewById(R.id.iv_fullscreen_pre_ad);
        skipView = findViewById(R.id.tv_skip);
        buyTipView = findViewById(R.id.tv_to_buy_tip);

        // Back on the ad overlay first asks the player to handle it and closes the page only if
        // the player does not.
        preAdBackImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mVideoView.onBackPressed()) {
                    finish();
                }
            }
        });
        preAdPlayImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Toggles ad playback; the selected state marks the paused icon.
                if (mVideoView.isPlaying()) {
                    mVideoView.pause();
                    preAdPlayImage.setSelected(true);
                } else {
                    mVideoView.start();
                    preAdPlayImage.setSelected(false);
                }
            }
        });
        preAdFullscreenImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Requests the opposite orientation; onConfigurationChanged then resizes the video
                // area.
                int orientation = getResources().getConfiguration().orientation;
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    //当前为竖屏模式
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    preAdFullscreenImage.setSelected(true);
                } else {
                    //当前为横屏模式
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    preAdFullscreenImage.setSelected(false);
                }
            }
        });

    }

    /**
     * 播放器内分享按钮的回调
     */
    private OnShareListener shareListener = new OnShareListener() {
        // The player's own share button uses the same tag-4 request as the toolbar share icon.
        @Override
        public void onShare() {


            requestShareInfo();
        }
    };
    /**
     * 试看结束的回调
     */
    private OnAuditionListener auditionListener = new OnAuditionListener() {
        // When the trial ends: a purchasable video shows the buy overlay, a share-to-unlock video
        // shows the share dialog, and a bought video (-1) does nothing.
        @Override
        public void onAudition() {
            if (shareType == 0) {
                showBuyTip();
            } else if (shareType != -1) {
                showAuditionDialog();
            }
        }
    };

    /**
     * Starts a fresh play sequence from videoEntity. Without a trial and without purchase it only
     * prompts and returns. Otherwise it queues main and suffix in urlSourceMap and plays the
     * pre-roll if there is one, else the main source.
     */
    private void playSelectedSource() {

        // The map is reused, and clearing it drops sources left over from an earlier sequence.
        if (urlSourceMap == null) {
            urlSourceMap = new HashMap<>();
        } else {
            urlSourceMap.clear();
        }

        int audition_time = videoEntity.getAuditionTime();
        JsonObject preUrlEntity = null;
        JsonObject sufUrlEntity = null;
        JsonObject urlEntity = null;


        // A video that is neither bought nor has trial time never reaches the player; shareType 0
        // gets the buy overlay, others the share dialog.
        if (audition_time <= 0 && shareType != -1) {
            //无试看时间且未购买

            if (audition_time <= 0) {
                if (shareType == 0) {
                    //可以购买
                    showBuyTip();
                } else {
                    showAuditionDialog();
                }
                return;
            }

        } else {
            preUrlEntity = videoEntity.getPreUrl();
            urlEntity = videoEntity.getNormalUrl();
            sufUrlEntity = videoEntity.getSufUrl();
            courseName = videoEntity.getName();
            waterShow = videoEntity.getWaterShow();
            waterHide = videoEntity.getWaterHide();
            // Bought videos get no audition limit; otherwise the player stops at audition_time
            // milliseconds and fires auditionListener.
            if (shareType == -1) {
                mVideoView.setHasBuy(true);
                mVideoView.setAuditionTime(0);
            } else {
                mVideoView.setHasBuy(false);
                mVideoView.setAuditionTime((int) audition_time);
            }
            videoId = videoEntity.getVideoId();
            isLive = videoEntity.getIsLive();
            mVideoView.setIsLive(isLive);
        }

        if (urlEntity != null) {
            urlSourceMap.put("url", urlEntity);
        }

        if (sufUrlEntity != null) {
            urlSourceMap.put("url_suffix", sufUrlEntity);
        }

        // The pre-roll is played directly and not queued, so the main and suffix entries wait in
        // the map for the completion listener.
        if (preUrlEntity != null) {
            //有片头广告时先播放广告
            videoUrl = preUrlEntity.get("url");
            ///设置视频播放秘钥
            fileKey = preUrlEntity.get("file_key");
            playAdVideo();
        } else {
            adFlag = 0;
            mVideoView.setIsAdVideo(adFlag);
            if (urlSourceMap.containsKey("url")) {
                videoUrl = urlSourceMap.get("url").get("url");
                fileKey = urlSourceMap.get("url").get("file_key");
                urlSourceMap.remove("url");
            } else {
                videoUrl = "";
            }
            // Snapshot for replayEvent; the pre-roll branch does not take it, so ads are never
            // replayed from there.
            lastVideoUrl = videoUrl;
            replayFileKey = fileKey;
            if (!TextUtils.isEmpty(videoUrl)) {
                startPlayback();
            } else {
                CustomToast.show(R.string.videopath_null_toast);
            }
        }
    }

    /**
     * 播放广告视频
     */
    private void playAdVideo() {
        // Ad mode: adFlag 1 makes startPlayback turn seeking off, the player controller is
        // disabled and the ad overlay takes its place.
        adFlag = 1;
        mVideoView.setIsAdVideo(adFlag);
        mVideoView.setControllerEnabled(false);
        preAdLayout.setVisibility(View.VISIBLE);

        buyTipView.setVisibility(View.GONE);
        mVideoView.setBuyTipVisible(false);
        // Captured for the click handler; playSelectedSource calls this only when getPreUrl
        // returned an entry, so the skip lookup below has a value.
        final JsonObject preAd = videoEntity.getPreUrl();
        preAdLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (preAd != null) {
                    // A tap during playback opens the ad's action; a tap while paused resumes the
                    // ad.
                    if (mVideoView.isPlaying()) {
                        Utils.startAction(VideoDetailActivity.this, preAd.get("action"), preAd.get("action_url"));
                    } else {
                        mVideoView.start();
                    }
                }
            }
        });
        boolean isSkip = preAd.getBool("skip");
        TextView skip = findViewById(R.id.tv_skip);
        if (isSkip) {
            skip.setVisibility(View.VISIBLE);
            skip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Skip jumps straight to the queued main source; startPlayback inside it
                    // cancels this ad's countdown.
                    playMainVideo();
                }
            });
        } else {
            skip.setVisibility(View.GONE);
            skip.setOnClickListener(null);
        }
        // Playback starts before the ticker is created because startPlayback unsubscribes any
        // existing countdown; the other order would cancel the new ticker at once.
        startPlayback();

        // Ticks every second from the start. Remaining seconds = (duration - position) / 1000, so
        // a 15000 ms ad at 4200 ms shows 10秒; nothing is shown while the duration is still 0
        // before the player is prepared.
        countdownSubscription = Observable.interval(0, 1000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        long duration = mVideoView.getDuration();
                        if (duration > 0) {
                            long time = (duration - mVideoView.getCurPosition()) / 1000;
                            if (time >= 0) {
                                preAdTimeView.setText(time + "秒");
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                });

        // Created lazily; added so onDestroy can stop it.
        if (subscriptions == null) {
            subscriptions = new CompositeSubscription();
        }
        subscriptions.add(
                countdownSubscription
        );

    }

    /**
     * 播放主视频
     */

    private void playMainVideo() {
        // Plays the queued main source. A downloaded file in the download directory wins, then the
        // reserve directory, then the network URL from the queue.
        adFlag = 0;
        preAdLayout.setVisibility(View.GONE);
        mVideoView.setIsAdVideo(adFlag);
        //下载地址
        String downloadPath = Utils.getDownloadDir() + Utils.getVideoFileName(videoId);
        String reservePath = Utils.getReserveDownloadDir() + Utils.getVideoFileName(videoId);
        File file = new File(downloadPath);
        File file2 = new File(reservePath);
        if (file.exists()) {
            videoUrl = file.getPath();
            // Even for a local file the key comes from the queued entry, and the entry is removed
            // so the next completion moves to the suffix instead of replaying main.
            if (urlSourceMap.containsKey("url")) {
                fileKey = urlSourceMap.get("url").get("file_key");
                urlSourceMap.remove("url");
            }

        } else if (file2.exists()) {
            videoUrl = file2.getPath();
            if (urlSourceMap.containsKey("url")) {
                fileKey = urlSourceMap.get("url").get("file_key");
                urlSourceMap.remove("url");
            }
        } else {
            if (urlSourceMap.containsKey("url")) {
                videoUrl = urlSourceMap.get("url").get("url");
                fileKey = urlSourceMap.get("url").get("file_key");
                urlSourceMap.remove("url");
            } else {
                videoUrl = "";
            }
        }

        // Snapshot for replayEvent, taken whether the source is local or remote.
        lastVideoUrl = videoUrl;
        replayFileKey = fileKey;
        if (!TextUtils.isEmpty(videoUrl)) {
            startPlayback();
        } else {
            CustomToast.show(getString(R.string.videopath_null_toast));
        }
    }

    /**
     * 播放广告后缀
     */
    private void playSuffixVideo() {
        // Same ad mode as the pre-roll, but with no skip button, and the tap target is read from
        // getSufUrl at click time.
        adFlag = 1;
        mVideoView.setIsAdVideo(adFlag);
        mVideoView.setControllerEnabled(false);
        preAdLayout.setVisibility(View.VISIBLE);

        skipView.setVisibility(View.GONE);
        preAdLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JsonObject sufAd = videoEntity.getSufUrl();
                if (sufAd != null) {
                    if (mVideoView.isPlaying()) {
                        Utils.startAction(VideoDetailActivity.this, sufAd.get("action"), sufAd.get("action_url"));
                    } else {
                        mVideoView.start();
                    }
                }
            }
        });
        //播放广告后缀
        if (urlSourceMap.containsKey("url_suffix")) {
            videoUrl = urlSourceMap.get("url_suffix").get("url");
            fileKey = urlSourceMap.get("url_suffix").get("file_key");
            urlSourceMap.remove("url_suffix");
        } else {
            videoUrl = "";
        }
        if (!TextUtils.isEmpty(videoUrl)) {
            startPlayback();
            // The ticker is created after startPlayback for the same reason as the pre-roll
            // countdown; it shows whole seconds followed by "s".
            suffixCountdownSubscription = Observable.interval(0, 1000, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Long>() {
                        @Override
                        public void call(Long aLong) {
                            long duration = mVideoView.getDuration();
                            if (duration > 0) {
                                long time = (duration - mVideoView.getCurPosition()) / 1000;
                                if (time >= 0) {
                                    preAdTimeView.setText(time + "s");
                                }
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {

                        }
                    });

            if (subscriptions == null) {
                subscriptions = new CompositeSubscription();
            }
            subscriptions.add(
                    suffixCountdownSubscription
            );
        } else {
            CustomToast.show(getString(R.string.videopath_null_toast));
        }
    }

    /**
     * 开始播放视频
     */
    private void startPlayback() {
        // Single entry point for every source. It clears the ad time, cancels both countdowns,
        // resets the player and hides the complete notice before loading videoUrl and fileKey.
        preAdTimeView.setText("");
        if (countdownSubscription != null && !countdownSubscription.isUnsubscribed()) {
            countdownSubscription.unsubscribe();
        }
        if (suffixCountdownSubscription != null && !suffixCountdownSubscription.isUnsubscribed()) {
            suffixCountdownSubscription.unsubscribe();
        }
        mVideoView.reset();
        if (completeNotice.getVisibility() == View.VISIBLE) {
            completeNotice.setVisibility(View.GONE);
        }
        playbackActive = true;

        ///设置播放选项

        if (videoUrl.startsWith("rtmp")) {
            mVideoView.setTitle(courseName).setVideoPath(videoUrl).setMediaQuality(2);

        } else {
            Map<String, String> param = new HashMap<String, String>();
            // Sends the URL itself as Referer, with the trailing CRLF that ends a header line.
            param.put("headers", "Referer:" + videoUrl + "\r\n");
            ///加密播放
            String key = Utils.decryptKey("1122334455667788", fileKey);
            if (!TextUtils.isEmpty(key)) {
                param.put("public_keys", key + "\r\n");
            }
            mVideoView.setTitle(courseName).setVideoPath(Uri.parse(videoUrl), param).setMediaQuality(2);
        }

        ///视频水印设置
        String waterMarkContent = PrefHelper.getString("water");//水印文字
        String waterMarkIcon = PrefHelper.getString("water_msg");
        // The text watermark needs both stored text and a positive waterShow; the image watermark
        // below is applied whenever its download finishes, independently of this check.
        if (!TextUtils.isEmpty(waterMarkContent) && waterShow > 0) {
            mVideoView.setWaterMark(waterMarkContent, waterMarkIcon, waterColors, waterHide, waterShow);
        }
        ///加载水印图片
        AppImageLoader.downloadFile(this, PrefHelper.getString("water_img"), new SimpleTarget<File>() {
            @Override
            public void onResourceReady(File resource, Transition<? super File> transition) {
                mVideoView.setWaterMarkImage(true,resource.getAbsolutePath());
            }
        });
        // Starts playback by simulating a tap on the player's play button, then hides the cover so
        // it cannot be tapped again.
        mVideoView.onClick(mVideoView.playButton);
        videoCover.setVisibility(View.GONE);
        // adFlag and isLive are 0/1 flags, so a sum above 0 means ad or live: seeking is off and
        // the trial listeners below are not registered.
        if (isLive + adFlag > 0) {
            mVideoView.setSeekEnable(false);
        } else if (isLive + adFlag == 0) {
            mVideoView.setSeekEnable(true);
            if (videoEntity != null) {
                // Registered only for main non-live playback with an entity, because the trial
                // text depends on videoEntity's audition time.
                mVideoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(IMediaPlayer iMediaPlayer) {
                        if (isLive + adFlag <= 0) {
                            //底部购买提示
                            buyTipView.setVisibility(shareType >= 0 ? View.VISIBLE : View.GONE);
                            // If the whole video fits in the trial, the text says so; otherwise it
                            // shows the trial seconds, e.g. 30000 ms gives "30秒". Both lead to
                            // share or purchase depending on shareType.
                            long duration = mVideoView.getDuration();
                            boolean isFull = duration <= videoEntity.getAuditionTime() ? true : false;
                            buyTipView.setText(Html.fromHtml("您可以试看" + (isFull ? "此视频" : (videoEntity.getAuditionTime() / 1000 + "秒"))
                                    + " <font color=\"" + getResources().getColor(R.color.color_ff6e58) + "\">"
                                    + (shareType > 0 ? "分享观看" : "购买课程") + "</font>"));
                            buyTipView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Positive shareType opens the share dialog, 0 runs the buy
                                    // action; -1 never gets here because the tip is hidden.
                                    if (shareType > 0) {
                                        showAuditionDialog();
                                    } else if (shareType == 0) {
                                        Utils.startAction(getActivity(), buyAction, buyActionUrl);
                                    }
                                }
                            });
                        }


                    }
                });
                mVideoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(IMediaPlayer iMediaPlayer, int i, int i1) {
                        if (iMediaPlayer != null) {

                            if (iMediaPlayer.isPlaying()) {
                                if (isLive + adFlag <= 0) {

                                    // Info events reshow the bottom tip while the position is
                                    // still inside the trial window.
                                    if (iMediaPlayer.getCurrentPosition() <= videoEntity.getAuditionTime()) {
                                        buyTipView.setVisibility(shareType >= 0 ? View.VISIBLE : View.GONE);
                                    }
                                }
                            }
                        }
                        return false;
                    }
                });

                // Resume position in ms is stored under the main source URL by onPause and cleared
                // by the completion listener.
                int lastPosition = PrefHelper.getInt(videoEntity.getNormalUrl().get("url"), 0);

                // A purchasable video always starts from the beginning; only bought or
                // share-unlock videos resume.
                if (lastPosition > 0 && shareType != 0) {
                    mVideoView.seekTo(lastPosition);
                }
            }
        }


    }

    /**
     * 分享视频请求信息
     */
    private void requestShareInfo() {
        // Tag 4: onSuccess passes the response to Utils.showShareDialog.
        showLoading();
        UrlHelper helper = new UrlHelper("share/shareInfo");
        helper.addParam("video_id", videoId);
        HttpHelper httpHelper = new HttpHelper(4, this);
        httpHelper.request(helper, this);
    }

    /**
     * 试看分享弹窗
     */
    private void showAuditionDialog() {
        // Non-cancelable dialog that uses the server's share note when present; OK runs the same
        // unlock request as the share-unlock link.
        if (!dialogShowing) {
            dialogShowing = true;
            final CustomDialog.Builder builder = new CustomDialog.Builder(this);
            if (!TextUtils.isEmpty(shareNote)) {
                builder.setMessage(shareNote);
            } else {
                builder.setMessage("分享视频，解锁观看");
            }
            builder.setCancelable(false);
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialogShowing = false;
                }
            });
            builder.setPositiveButton("好的", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialogShowing = false;
                    // Goes through onClick so the tag-8 request is built in one place.
                    VideoDetailActivity.this.onClick(shareUnlockView);
                }
            });
            builder.create().show();
        }
    }

    /**
     * 购买提示
     */
    private void showBuyTip() {
        // Acts only for shareType 0; the bottom tip is hidden and the player's own overlay shows
        // the buy prompt, whose click runs buy_action.
        if (shareType == 0) {
            buyTipView.setVisibility(View.GONE);
            mVideoView.setBuyTipVisible(true);
            mVideoView.setBuyTipText(Html.fromHtml("试看已结束继续观看请 <font color=\"" + getResources().getColor(R.color.color_ff6e58) + "\">购买</font>"));
            mVideoView.setBuyTipClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.startAction(getActivity(), buyAction, buyActionUrl);
                }
            });
        }
    }

    /**
     * Landscape: the video area fills the screen while swipeContainer is hidden.
     */
    private void expandVideoLayout() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        videoLayout.setLayoutParams(params);
    }

    private void restoreVideoLayout() {
        videoLayout.setLayoutParams(videoLayoutParams);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_video_detail;
    }

    @Override
    public void onSuccess(JsonObject data, int tag) {
        if (tag == 3) {
            onDataLoaded(data);
        } else if (tag == 4) {
            Utils.showShareDialog(this, parentView,data,this,"video",videoId);
        } else if (tag == 123456) {
            String isLogin = data.get("msg");
            CustomToast.show(isLogin);
            // The cached page response is dropped so loadData fetches fresh data instead of the
            // stale cached copy.
            LocalJsonCache.remove(new UrlHelper(pageUrl));

            reloadPending = true;
            loadData(false);
        } else if (tag == REQUEST_VIDEO_LIKE) {
            // Only the vote state is taken from the server; the counts stay as the tap left them.
            hasLike = data.getInt("has_like");
            String msg = data.get("msg");
            CustomToast.show(msg);
            likeLayout.setEnabled(true);
            dislikeLayout.setEnabled(true);
        } else if (tag == 8) {
            Utils.shareToUnlock(this, data, shareType, this, "video", videoId);

        }
    }


    @Override
    public boolean onFinish(int tag) {
        // Clears the loading indicator for every request, success or error.
        hideLoading();
        return false;
    }

    @Override
    public boolean onError(JsonObject data, int tag, boolean hasMianData) {
        if (tag == 3 && !hasMianData) {
            if (emptyView.getVisibility() == View.GONE) {
                emptyView.setVisibility(View.VISIBLE);
            }
            if (contentView.getVisibility() == View.VISIBLE) {
                contentView.setVisibility(View.GONE);
            }
        } else if (tag == REQUEST_VIDEO_LIKE) {
            revertLikeValue();
        }
        return false;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void onDataLoaded(JsonObject data) {
        if (emptyView.getVisibility() == View.VISIBLE) {
            emptyView.setVisibility(View.GONE);
        }

        if (PrefHelper.getBoolean("show_share_video", false)) {
            //显示分享按钮
            mShareButton.setVisibility(View.VISIBLE);
            mVideoView.setShareBtnVisibility(View.VISIBLE);
        } else {
            mShareButton.setVisibility(View.GONE);
            mVideoView.setShareBtnVisibility(View.GONE);
        }
        if (contentView.getVisibility() == View.GONE) {
            contentView.setVisibility(View.VISIBLE);
        }

        bindVideoDetail(data);
        hideLoading();
    }

    @Override
    public void loadData(boolean isRefresh) {
        super.loadData(isRefresh);
        showLoading();
        UrlHelper helper = new UrlHelper(pageUrl);
        HttpHelper httpHelper = new HttpHelper(3, this);
        httpHelper.request(helper, this);
    }

    @OnClick(R.id.iv_back)
    void exitEvent() {
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        Intent intent = new Intent(getActivity(), SyncVideoInfoService.class);
        intent.putExtra("item", "0");
        startService(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 7) {
            if (resultCode == RESULT_OK) {
                if (hasLike == 1) {
                    likeCount--;
                    likeNumView.setText(String.valueOf(likeCount));
                }
                updateDislikeState(true);
                dislikeCount++;
                dislikeNumView.setText(String.valueOf(dislikeCount));

                postLikeValue(-1);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == videoCover) {
            // Playing needs a login; otherwise the login screen opens with request code 1.
            if (HSApplication.isLogin()) {
                if (videoEntity == null) {
                    CustomToast.show(R.string.videopath_null_toast);
                } else {
                    playSelectedSource();
                }
            } else {
                Intent intent = new Intent(this, LoginActivity.class);
                startActivityForResult(intent, 1);
            }
        } else if (v == shareUnlockView) {
            // Tag 8: the response goes to Utils.shareToUnlock along with the current shareType.
            showLoading();
            UrlHelper helper = new UrlHelper("share/shareInfo");
            helper.addParam("video_id", videoId);
            HttpHelper httpHelper = new HttpHelper(8, this);
            httpHelper.request(helper, this);
        } else if (v == questionLayout) {
            Utils.startAction(this, action, actionUrl);
        }
        else if (v == likeLayout) {
            // Tapping like when liked clears it (posts 0); from disliked it moves one count from
            // dislike to like; from none it adds a like. Each case posts the new value.
            if (hasLike == 1) {
                updateLikeState(false);
                likeCount--;
                likeNumView.setText(String.valueOf(likeCount));
                postLikeValue(0);
            } else if (hasLike == -1) {
                updateLikeState(true);
                dislikeCount--;
                dislikeNumView.setText(String.valueOf(dislikeCount));

                likeCount++;
                likeNumView.setText(String.valueOf(likeCount));
                postLikeValue(1);
            } else {
                updateLikeState(true);
                likeCount++;
                likeNumView.setText(String.valueOf(likeCount));
                postLikeValue(1);
            }
        } else if (v == dislikeLayout) {
            // An existing dislike is cleared directly; a new dislike first needs a suggestion
            // form, handled in onActivityResult.
            if (hasLike == -1) {
                updateDislikeState(false);
                dislikeCount--;
                dislikeNumView.setText(String.valueOf(dislikeCount));

                postLikeValue(0);
            } else {
                Intent intent = new Intent(this, SuggestionActivity.class);
                intent.putExtra("type", "41");
                intent.putExtra("refer_id", videoId);
                startActivityForResult(intent, 7);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //切换为横屏
            swipeContainer.setVisibility(View.GONE);
            expandVideoLayout();
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            swipeContainer.setVisibility(View.VISIBLE);
            restoreVideoLayout();
        }
        mVideoView.configurationChanged(newConfig);

    }

    /**
     * 播放完成的监听
     */
    private IMediaPlayer.OnCompletionListener completionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer mediaPlayer) {
            if (isLive <= 0 && adFlag <= 0 && videoEntity != null) {
                JsonObject urlEntity = videoEntity.getNormalUrl();
                String videoUrl = urlEntity.get("url");
                if (!TextUtils.isEmpty(videoUrl)) {
                    //播放完毕，去掉播放断点
                    PrefHelper.remove(videoUrl);
                }
                showBuyTip();

            }

            // A null map means no queued sequence ever ran, so playback simply ends.
            if (urlSourceMap != null) {
                if (isLive == 0 && urlSourceMap.size() == 0) {
                    completeNotice.setVisibility(View.VISIBLE);
                    CustomToast.show("播放完成！");
                    playbackActive = false;
                    preAdLayout.setVisibility(View.GONE);
                } else if (isLive == 0 && urlSourceMap.size() > 0) {
                    // The queue is drained main first, then suffix; anything else counts as
                    // finished.
                    if (urlSourceMap.containsKey("url")) {
                        //播放主视频
                        playMainVideo();
                    } else if (urlSourceMap.containsKey("url_suffix")) {
                        //播放后缀视频
                        playSuffixVideo();
                    } else {
                        //播放完成
                        completeNotice.setVisibility(View.VISIBLE);
                        CustomToast.show("播放完成！");
                        playbackActive = false;
                    }
                }
            } else {
                completeNotice.setVisibility(View.VISIBLE);
                CustomToast.show("播放完成！");
                playbackActive = false;
                preAdLayout.setVisibility(View.GONE);
            }

            // For purchasable videos the buy overlay replaces the complete notice.
            if (shareType == 0) {
                completeNotice.setVisibility(View.GONE);
            }

        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        unbinder = ButterKnife.bind(this);
        Intent urlIntent = getIntent();
        pageUrl = urlIntent.getStringExtra("url");
        initViews();
        loadData(true);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mVideoView.onDestroy();
        if (subscriptions != null) {
            subscriptions.clear();
            subscriptions = null;
        }
        unbinder.unbind();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean response = false;
        // 播放中由播放器处理音量键和返回键
        if (!playbackActive) {
            response = false;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            response = mVideoView.handleVolumeKey(keyCode);
        } else if (keyCode == KeyEvent.KEYCODE_BACK && mVideoView.onBackPressed()) {
            response = true;
        }

        if (!response) {
            return super.onKeyDown(keyCode, event);
        } else {
            return true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (mVideoView != null && videoEntity != null) {
            mVideoView.onPause();
            if (isLive <= 0 && adFlag <= 0) {
                //非直播且非广告时记录断点
                int current = mVideoView.getCurPosition();
                if (videoEntity != null) {
                    JsonObject urlEntity = videoEntity.getNormalUrl();
                    if (urlEntity != null) {
                        String videoUrl = urlEntity.get("url");
                        if (!TextUtils.isEmpty(videoUrl) && current > 0) {
                            //记录播放断点
                            PrefHelper.putInt(videoUrl, current);
                        }

                        MobclickAgent.onPageEnd("VideoDetailActivity");
                        MobclickAgent.onPause(VideoDetailActivity.this);
                    }
                }
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (shareType == -1) {
            mVideoView.onResume();
        }
        MobclickAgent.onPageStart("VideoDetailActivity");
        MobclickAgent.onResume(this);
    }

    @OnClick(R.id.iv_play_with_no_network)
    void replayEvent() {
        if (HSApplication.isLogin()) {
            videoUrl = lastVideoUrl;
            fileKey = replayFileKey;
            if (TextUtils.isEmpty(videoUrl)) {
                CustomToast.show(R.string.videopath_null_toast);
            } else {
                adFlag = 0;
                mVideoView.setIsAdVideo(adFlag);
                startPlayback();

            }
        } else {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivityForResult(intent, 1);
        }

    }

    @OnClick(R.id.iv_share)
    void shareEvent() {

        requestShareInfo();
    }


}
