/*
 * Shows one course's detail page and drives its embedded video player. onCreate reads the page URL
 * from the intent, and loadData requests the course JSON. onDataLoaded rebuilds the tab fragments,
 * then binds the prices, buy, group-buy and cart bars and the discount countdown. Playback starts
 * from the cover click or a catalog item: the chosen video's sources go into videoSources, an
 * optional pre-roll ad plays first, and completionListener then moves on through the main url and
 * url_suffix. Several fields hold shared playback state: currentVideo, currentVideoId, playUrl,
 * fileKey, hasBuy, adPlayingFlag and restrictionLevel. They must be set before startPlayback,
 * because it and the player listeners read them.
 */
package com.zalsaro.ui.activity.study.course;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.blankj.utilcode.util.ScreenUtils;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.flyco.tablayout.SlidingTabLayout;
import com.zalsaro.HSApplication;
import com.zalsaro.R;
import com.zalsaro.adapter.CustomViewPagerAdapter;
import com.zalsaro.common.CommonActivity;
import com.zalsaro.common.LocalJsonCache;
import com.zalsaro.common.wrapper.AppImageLoader;
import com.zalsaro.entity.VideoEntity;
import com.zalsaro.event.CommenEvent;
import com.zalsaro.ijkplayer.media.IjkPlayerView;
import com.zalsaro.interfaces.OnAuditionListener;
import com.zalsaro.interfaces.OnDismissReplayListener;
import com.zalsaro.interfaces.OnShareListener;
import com.zalsaro.interfaces.PlayVideoListener;
import com.zalsaro.network.HttpHelper;
import com.zalsaro.network.JsonObject;
import com.zalsaro.network.UrlHelper;
import com.zalsaro.service.SyncVideoInfoService;
import com.zalsaro.ui.activity.general.LoginActivity;
import com.zalsaro.ui.activity.general.SuggestionActivity;
import com.zalsaro.ui.fragment.CourseCatalogFragment;
import com.zalsaro.ui.fragment.CourseDataFragment;
import com.zalsaro.ui.fragment.CourseDetailFragment;
import com.zalsaro.ui.fragment.CourseExamFragment;
import com.zalsaro.util.PrefHelper;
import com.zalsaro.util.Utils;
import com.zalsaro.videoplay.VideoInfoManager;
import com.zalsaro.widget.CountDownLayout;
import com.zalsaro.widget.CustomDialog;
import com.zalsaro.widget.CustomToast;
import com.zalsaro.widget.ImageTextView;
import com.zalsaro.widget.PriceView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 课程详情界面
 */

public class CourseDetailActivity extends CommonActivity implements View.OnClickListener, IjkPlayerView.CallBackValue,
        HttpHelper.HttpListener {
    /**
     * Shown or hidden only by completionListener, depending on whether the player holds a
     * playlist; a click moves currentIndex back by one.
     */
    @BindView(R.id.iv_video_on_)
    ImageView previousVideoButton;
    @BindView(R.id.iv_video_next_)
    ImageView nextVideoButton;
    /**
     * Discount banner; updateDiscountArea shows it only while the discount time is still ahead and
     * the course is not bought.
     */
    @BindView(R.id.video_discount_area)
    LinearLayout llDiscountArea;
    @BindView(R.id.tv_discount_tag)
    TextView tvCourseDiscountTag;
    @BindView(R.id.tv_discount_title)
    TextView tvDiscountTitle;
    @BindView(R.id.iv_discount_img_tag)
    ImageView ivDiscountImgTag;
    /**
     * The embedded player; initViews wires its completion, audition, replay-dismiss and like
     * listeners, and every playback step goes through it.
     */
    @BindView(R.id.video_player)
    IjkPlayerView mVideoView;
    /**
     * Drops the cached JSON for this page before reloading, so loadData has to fetch fresh data
     * from the server.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LocalJsonCache.remove(new UrlHelper(pageUrl));
            loadData(true);
        }
    };
    @BindView(R.id.tv_bottom_price)
    TextView mBottomPriceTV;
    @BindView(R.id.tv_bottom_origin_price)
    PriceView mBottomOriginPrice;
    @BindView(R.id.iv_share_btn)
    View mShareButton;
    @BindView(R.id.bottom_price_area)
    View mBottomPriceView;
    /**
     * Countdown to the discount deadline; updateDiscountArea starts it and onDestroy cancels it.
     */
    @BindView(R.id.count_down_view)
    CountDownLayout mCountDownLayout;
    /**
     * The cart entry and the add-to-cart text are shown together when show_cart is true, and the
     * price area is then hidden.
     */
    @BindView(R.id.bottom_local_cart_area)
    View mBottomCartView;
    @BindView(R.id.tv_add_cart_text)
    View mAddCart;
    @BindView(R.id.ll_teacher)
    LinearLayout mTeacherContact;
    /**
     * Group-buy area; bindCourseInfo shows it only when gbuying is 1 and the course is not bought.
     */
    @BindView(R.id.ll_group_buy_area)
    View mGroupBuyArea;
    @BindView(R.id.ll_single_buy)
    LinearLayout mllSingleBuy;
    @BindView(R.id.tv_group_buy_price)
    TextView mTvGroupBuyPrice;
    @BindView(R.id.ll_group_buy)
    LinearLayout mllGroupBuy;
    @BindView(R.id.tv_single_buy_price)
    TextView mTvSingleBuyPrice;
    @BindView(R.id.tv_group_buy_text)
    TextView mTvGroupBuyText;
    @BindView(R.id.tv_single_buy_text)
    TextView mTvSingleBuyText;

    /**
     * Comes first from the course_id URL parameter in onCreate, then is replaced by the response's
     * uid; share and cart requests send it.
     */
    private String courseId;
    /**
     * Id of the video being switched to or played; like requests and the lookup of downloaded
     * files use it.
     */
    private String videoId;
    private String videoName;
    /**
     * Source handed to startPlayback: a local file path, a remote url, or an rtmp address, which
     * takes the branch that sends no headers.
     */
    private String playUrl;
    /**
     * Only set to true, when a catalog item is clicked; completionListener then shows the previous
     * and next buttons.
     */
    private boolean clickedFromList = false;

    private TextView courseNameText;

    /**
     * 视频封面
     */
    private View videoCover;
    /**
     * Cover image path from the response's image field, passed through Utils.getFullUrl when
     * loaded into the player's cover.
     */
    private String coverImage;

    /**
     * 记录当前播放的视频ID
     */
    private String currentVideoId;

    /**
     * Built from the response's video object, or taken from a catalog entry; null means there is
     * nothing to play.
     */
    private VideoEntity currentVideo;
    /**
     * Set by startPlayback and cleared when the playback chain ends; while true, onKeyDown lets
     * the player handle volume and back keys first.
     */
    private boolean playerActive = false;
    private List<String> waterColors;

    /**
     * Copied from the catalog fragment on each playVideoAt call.
     */
    public ArrayList<VideoEntity> videoList;
    /**
     * Holds the names of the videos the user may play (trial time above zero, or course bought);
     * it is handed to the player as its playlist.
     */
    private ArrayList<String> playableVideoIds;

    /**
     * Action and URL pair passed to Utils.startAction for the normal purchase.
     */
    private String buyAction;
    private String buyActionUrl;

    /**
     * Action and URL used to start a group buy when no group is open yet.
     */
    private String subAction;
    private String subActionUrl;
    /**
     * The response's gbuying value; 1 switches the bottom bar to the group-buy layout.
     */
    private int groupBuyState;
    private String contactActionUrl;
    private String contactAction;
    public boolean hasBuy;
    /**
     * The main source last resolved, with its key in localFileKey, so that replayEvent can start
     * it again without resolving sources again.
     */
    private String localVideoPath;
    private String fileKey;
    private boolean canBuy = false;
    private String localFileKey;

    /**
     * Content of the group-buy popup; when it is null, showGroupBuyDialog shows nothing.
     */
    private JsonObject groupBuyPopup;
    private boolean isGroupBuying;

    /**
     * Ticker for the pre-roll ad countdown; startPlayback unsubscribes it before each new source.
     */
    private Subscription progressSubscription;
    private Subscription adProgressSubscription;
    /**
     * Five-second sync ticker; onDataLoaded replaces it on each reload so timers don't pile up.
     */
    private Subscription syncSubscription;
    /**
     * Holds every ticker so that onDestroy can stop them all at once.
     */
    private CompositeSubscription subscriptions;

    private int screenWidth;
    /**
     * Derived 16:9 in initViews, e.g. a width of 1080 gives 1080 * 9 / 16 = 607 after integer
     * division.
     */
    private int videoHeight;
    private LinearLayout.LayoutParams videoLayoutParams;
    private RelativeLayout videoLayout;

    /**
     * 视频水印
     */
    private int waterHideTime = 0;
    /**
     * Passed with waterHideTime to the player's watermark; startPlayback sets a watermark only
     * when waterHideTime is above zero.
     */
    private int waterShowTime = 0;

    /**
     * Position in the full catalog list; the previous and next buttons step it.
     */
    private int currentIndex;

    private TextView chatText;
    private View parentView;
    private View teacherQqView;
    private View buyLayout;

    private ViewPager viewPager;
    private ArrayList<Fragment> fragments;
    private CustomViewPagerAdapter pagerAdapter;
    private List<String> tabTitles;

    /**
     * Notice shown when playback finishes; startPlayback and the replay-dismiss listener hide it.
     */
    private View completeNotice;
    private Button buyButton;

    private TextView videoValue1Text;
    private TextView videoValue2Text;
    private RelativeLayout preAdController;
    private ImageView backPreAd;
    private TextView preAdTime;
    private ImageView playPreAd;
    private ImageView fullscreenPreAd;
    private TextView skipText;

    /**
     * 广告播放标识：1=广告播放
     */
    private int adPlayingFlag;
    /**
     * Inline trial tip under the player; onPrepared fills it with the trial length and a buy link.
     */
    private TextView buyTipText;

    /**
     * Page request URL from the launching intent's url extra; reloads and cache removal use it.
     */
    private String pageUrl;

    /**
     * 是否已经弹了购买提示的弹窗
     */
    private boolean auditionDialogShown = false;
    /**
     * Created in updateTabs only when a course_center tab exists; playVideoAt reads its video
     * list.
     */
    private CourseCatalogFragment catalogFragment;

    /**
     * 是否直播（is_live）
     */
    private int restrictionLevel;

    /**
     * 视频源：url、url_suffix保存到这里
     */
    private Map<String, JsonObject> videoSources;
    /**
     * Captured from the player's callback on the first dislike click; onActivityResult updates
     * their counts.
     */
    private ImageTextView likeView;
    private ImageTextView dislikeView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_course_detail;
    }

    /**
     * Routes each response by request id: 3 (page load) and 8 go to onDataLoaded, 4 opens the
     * share dialog, and the share-report, 9 (cart add) and 10 (like) requests show the server's
     * msg.
     */
    @Override
    public void onSuccess(JsonObject object, int id) {
        switch (id) {
            case 3:
                onDataLoaded(object);
                break;
            case 4:
                Utils.showShareDialog(getActivity(), parentView, object, this, "course", courseId);
                break;

            case 8:
                onDataLoaded(object);
                break;

            case Utils.TYPE_SHARE_REPORT:
                CustomToast.show(object.get("msg"));
                break;

            case 9:
                CustomToast.show(object.get("msg"));
                break;

            case 10:
                CustomToast.show(object.get("msg"));
                break;
        }
    }

    /**
     * Has two modes. With true it shows an inline buy tip over the player. With false it shows a
     * modal purchase dialog, at most one at a time.
     */
    public void showAuditionDialog(boolean auditionFinished) {
        if (auditionFinished) {
            buyTipText.setVisibility(View.GONE);
            mVideoView.setBuyTipVisible(true);
            mVideoView.setBuyTipText(Html.fromHtml("试看已结束继续观看请 <font color=\"" + getResources().getColor(R.color.color_ff6e58) + "\">" + "购买" + "</font>"));
            // The tip's click takes the same route as the bottom buy button, including the
            // group-buy check in onBuyClick.
            mVideoView.setBuyTipClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBuyClick();
                }
            });
        } else {
            // The flag keeps repeated calls, such as a completion after a refused start, from
            // stacking dialogs; both buttons reset it.
            if (auditionDialogShown) {
                return;
            }
            auditionDialogShown = true;
            final CustomDialog.Builder builder = new CustomDialog.Builder(this);
            if (auditionFinished) {
                builder.setMessage("试听结束，请购买课程后继续学习");
            } else {
                builder.setMessage("请购买课程后学习");
            }
            // Because the dialog is not cancelable, it can only be closed through the buttons,
            // which are where auditionDialogShown is reset.
            builder.setCancelable(false);
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    auditionDialogShown = false;
                    dialog.dismiss();
                }
            });

            builder.setPositiveButton("购买", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    auditionDialogShown = false;
                    // Uses the plain buy action directly and skips the group-buy popup that
                    // onBuyClick could show.
                    Utils.startAction(getActivity(), buyAction, buyActionUrl);
                }
            });
            builder.create().show();
        }
    }

    @Override
    public boolean onFinish(int type) {
        hideLoading();
        return false;
    }

    @Override
    public boolean onError(JsonObject object, int id, boolean requestSuccess) {
        // Only a failed page load (id 3) hides the buy bar and group-buy area, so purchase buttons
        // never show without course data behind them.
        if (id == 3) {
            if (!requestSuccess) {
                if (buyLayout.getVisibility() == View.VISIBLE) {
                    buyLayout.setVisibility(View.GONE);
                }
                mGroupBuyArea.setVisibility(View.GONE);
            }
        }
        return false;
    }

    /**
     * Remaining time is cheap_time, in seconds, minus the current time in seconds. With 3600 s
     * left the banner shows, unless the course is bought, and the countdown starts at 3600.
     */
    private void updateDiscountArea(JsonObject object) {
        boolean needShowDiscount = object.getLong("cheap_time") - System.currentTimeMillis() / 1000 > 0
                && !hasBuy;
        llDiscountArea.setVisibility(needShowDiscount ? View.VISIBLE : View.GONE);
        // 若倒计时已经结束
        if (object.getLong("cheap_time") - System.currentTimeMillis() / 1000 < 1) {
            tvDiscountTitle.setText("活动已结束");
            tvDiscountTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        }
        // The background is fetched asynchronously; on failure the area keeps its current
        // background.
        AppImageLoader.fetchBitmap(this, object.get("cheap_img_bg"), R.drawable.ic_discount_bg, new AppImageLoader.OnGetBitmap() {
            @Override
            public boolean onBitmapReady(Bitmap bitmap) {
                llDiscountArea.setBackgroundDrawable(new BitmapDrawable(bitmap));
                return false;
            }

            @Override
            public boolean onLoadFailed(Drawable drawable) {
                return false;
            }
        });
        Typeface fontFace = Typeface.createFromAsset(getAssets(), "fonts/MFJianHei-Regular.otf");
        tvCourseDiscountTag.setTypeface(fontFace);
        String discountText = object.get("cheap_text");
        // Breaks longer tags after six characters, e.g. a ten-character text becomes its first six
        // characters, a line break, then the last four.
        if (discountText.length() > 6) {
            discountText = discountText.substring(0, 6) + "\n" + discountText.substring(6, discountText.length());
        }
        tvCourseDiscountTag.setText(discountText);
        AppImageLoader.loadImageWithPlaceholder(this, ivDiscountImgTag, object.get("cheap_img_tag"), 0);
        // The countdown gets the same remaining-seconds value, computed again, with all three time
        // boxes sized 22dp square.
        mCountDownLayout
                .setCountDownTime(object.getLong("cheap_time") - System.currentTimeMillis() / 1000)
                .setHourBackground(R.drawable.white_bg_radius_8)
                .setHourTextColor("#fd495d")
                .setHourGravity(CountDownLayout.CountDownViewGravity.GRAVITY_CENTER)
                .setHourTextSize(12.0F)
                .setColonBackgroundColor("#00FFFFFF").setHourColonPadding(18, 0)
                .setHourColonTextColor("#FFFFFF")
                .setColonGravity(CountDownLayout.CountDownViewGravity.GRAVITY_CENTER)
                .setHourColonTextSize(12.0F)
                .setMinuteBackground(R.drawable.white_bg_radius_8)
                .setMinuteTextColor(Utils.getColor(R.color.color_fd495d))
                .setMinuteTextSize(12.0F)
                .setMinuteColonPadding(18, 0)
                .setMinuteColonTextColor("#FFFFFF")
                .setMinuteColonTextSize(12.0F)
                .setSecondBackground(R.drawable.white_bg_radius_8)
                .setSecondTextColor(Utils.getColor(R.color.color_fd495d))
                .setSecondTextSize(12.0F)
                .setTimeBoxSize(Utils.dp2px(this, 22.0F),
                        Utils.dp2px(this, 22.0F))
                .start();
        // When the countdown reaches zero it hides itself and switches the title to the same ended
        // text used above.
        mCountDownLayout.setCountDownEndListener(new CountDownLayout.CountDownEndListener() {
            @Override
            public void onCountDownEnd() {
                mCountDownLayout.setVisibility(View.GONE);
                tvDiscountTitle.setText("活动已结束");
                tvDiscountTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            }
        });
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void onVideoSelected(int index) {
        playVideoAt(index);
    }

    @Override
    public void onDataLoaded(JsonObject object) {
        courseId = object.get("uid");
        updateTabs(object, courseId);
        // The bar is forced visible first; bindCourseInfo then decides its final visibility from
        // the group-buy state.
        if (buyLayout.getVisibility() == View.GONE) {
            buyLayout.setVisibility(View.VISIBLE);
        }
        // The share button is controlled by a local preference, not by the response.
        if (PrefHelper.getBoolean("show_share_course", false)) {
            mShareButton.setVisibility(View.VISIBLE);
        } else {
            mShareButton.setVisibility(View.GONE);
        }
        bindCourseInfo(object);
        updateDiscountArea(object);
        hideLoading();

        // Removing from the composite also unsubscribes the old ticker, so a reload leaves only
        // one five-second timer running.
        if (syncSubscription != null) {
            subscriptions.remove(syncSubscription);
        }
        // Every five seconds it starts SyncVideoInfoService with the current video id; before any
        // playback that id is still null.
        syncSubscription = Observable.interval(5000, TimeUnit.MILLISECONDS).subscribe(new Action1<Long>() {
            @Override
            public void call(Long aLong) {
                Intent serviceIntent = new Intent(getActivity(), SyncVideoInfoService.class);
                serviceIntent.putExtra("video_id", currentVideoId);
                startService(serviceIntent);
            }
        });
        subscriptions.add(syncSubscription);
    }

    @Override
    public void loadData(boolean showDialog) {
        super.loadData(showDialog);
        showLoading();

        // data_ver 0 is sent with every reload. Id 3 routes the answer to onDataLoaded.
        UrlHelper helper = new UrlHelper(pageUrl);
        helper.addParam("data_ver", 0);
        HttpHelper task = new HttpHelper(3, this);
        task.request(helper, this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void finish() {
        super.finish();
        Intent serviceIntent = new Intent(getActivity(), SyncVideoInfoService.class);
        serviceIntent.putExtra("item", "0");
        startService(serviceIntent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (dislikeView != null) {
                dislikeView.setFocused(true);
                dislikeView.setText(String.valueOf(dislikeView.getIntValue() + 1));
            }

            if (likeView.getFocused()) {
                likeView.setFocused(false);
                likeView.setText(String.valueOf(likeView.getIntValue() - 1));
            }
            UrlHelper uploadHelper = new UrlHelper("video/like");
            uploadHelper.addParam("value", -1);
            uploadHelper.addParam("video_id", videoId);
            HttpHelper httpHelper = new HttpHelper(10, getActivity());
            httpHelper.request(uploadHelper, this);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == teacherQqView) {
            Utils.startAction(this, contactAction, contactActionUrl);
        } else if (v == mTeacherContact) {
            Utils.startAction(this, contactAction, contactActionUrl);
        } else if (v == buyButton) {
            onBuyClick();
        } else if (v == mllSingleBuy) {
            onBuyClick();
        } else if (v == mllGroupBuy) {
            onGroupBuyClick();
        } else if (v == videoCover) {

            // When the user is not logged in, the login screen opens with request code 1 and
            // nothing plays.
            if (HSApplication.isLogin()) {
                if (currentVideo == null) {
                    CustomToast.show("没有可以学习的视频！");
                } else {
                    // Sources are reset so that completionListener never chains leftovers from the
                    // previous video.
                    if (videoSources == null) {
                        videoSources = new HashMap<>();
                    } else {
                        videoSources.clear();
                    }

                    mVideoView.setLikeInfo(currentVideo.getLikeCount(), currentVideo.getDislikeCount(), currentVideo.getHasLike());
                    JsonObject preAd = null;
                    JsonObject url = null;
                    JsonObject suffix = null;
                    // Trial length in milliseconds; bindCourseInfo already multiplied the server's
                    // seconds by 1000.
                    int myAudition = currentVideo.getAuditionTime();
                    // hasBuy 是购买标识 myAudition==0表示不支持试用，若不支持且没有购买，则弹窗提示
                    if (myAudition > 0 || hasBuy) {
                        preAd = currentVideo.getPreUrl();
                        url = currentVideo.getNormalUrl();
                        suffix = currentVideo.getSufUrl();
                        videoName = currentVideo.getName();
                        this.waterHideTime = currentVideo.getWaterHide();
                        this.waterShowTime = currentVideo.getWaterShow();

                        // 是否已经购买课程?
                        if (hasBuy) {
                            // A bought course passes a trial time of 0 to the player, while a
                            // trial viewer passes the video's trial length.
                            mVideoView.setHasBuy(true);
                            mVideoView.setAuditionTime(0);
                        } else {
                            mVideoView.setHasBuy(false);
                            mVideoView.setAuditionTime(myAudition);
                        }

                        // currentVideoId is set here; catalog switches compare against it to
                        // detect a click on the video already playing.
                        this.currentVideoId = currentVideo.getVideoId();
                        videoId = currentVideoId;
                        mVideoView.setLastVideoId(videoId);

                        Log.d("mvideoview_videoid", "mvideoid：" + videoId);

                        restrictionLevel = currentVideo.getIsLive();
                        mVideoView.setIsLive(restrictionLevel);

                    }

                    if (myAudition > 0 || hasBuy) {
                        if (url != null) {
                            videoSources.put("url", url);
                        }
                        if (suffix != null) {
                            videoSources.put("url_suffix", suffix);
                        }
                        // When a pre-roll exists, the ad plays first; "url" and "url_suffix" stay
                        // in videoSources for completionListener to chain afterwards.
                        if (preAd != null) {
                            playUrl = preAd.get("url");
                            fileKey = preAd.get("file_key");
                            playAdVideo();
                        } else {
                            // The ad flag is cleared only for non-live videos; for live ones it
                            // keeps its earlier value.
                            if (restrictionLevel == 0) {
                                adPlayingFlag = 0;
                                mVideoView.setIsAdVideo(adPlayingFlag);
                            }

                            // For bought courses a downloaded file wins: the old directory first,
                            // then the new one, then the remote url. The url entry's file_key is
                            // used each time and the entry is removed, so the main video is not
                            // chained a second time.
                            if (hasBuy) {
                                File oldStyleDownloadFile = new File(Utils.getOldDownloadDir()
                                        + Utils.getVideoFileName(videoId));
                                File newStyleDownloadFile = new File(Utils.getDownloadDir()
                                        + Utils.getVideoFileName(videoId));
                                if (oldStyleDownloadFile.exists()) {
                                    playUrl = oldStyleDownloadFile.getPath();
                                    if (videoSources.containsKey("url")) {
                                        fileKey = videoSources.get("url").get("file_key");
                                        videoSources.remove("url");
                                    }
                                } else if (newStyleDownloadFile.exists()) {
                                    playUrl = newStyleDownloadFile.getPath();
                                    if (videoSources.containsKey("url")) {
                                        fileKey = videoSources.get("url").get("file_key");
                                        videoSources.remove("url");
                                    }
                                } else if (videoSources.containsKey("url")) {
                                    playUrl = videoSources.get("url").get("url");
                                    fileKey = videoSources.get("url").get("file_key");
                                    videoSources.remove("url");
                                } else {
                                    playUrl = "";
                                }
                            } else {
                                if (videoSources.containsKey("url")) {
                                    playUrl = videoSources.get("url").get("url");
                                    fileKey = videoSources.get("url").get("file_key");
                                    videoSources.remove("url");
                                } else {
                                    playUrl = "";
                                }
                            }

                            // The resolved source is remembered so that replayEvent can play it
                            // again.
                            localVideoPath = playUrl;
                            localFileKey = fileKey;
                            if (!TextUtils.isEmpty(playUrl)) {
                                startPlayback();
                            } else {
                                CustomToast.show(R.string.videopath_null_toast);
                            }
                        }
                    } else {
                        showAuditionDialog(false);
                    }
                }
            } else {
                startActivityForResult(new Intent(this, LoginActivity.class), 1);
            }
        }
    }

    @OnClick(R.id.iv_back)
    void exitEvent() {
        finish();
    }

    @OnClick(R.id.iv_video_on_)
    void previousVideoEvent() {
        CustomToast.show("上一个");
        if (currentIndex > 0) {
            currentIndex--;
            playVideoAt(currentIndex);
        } else {
            CustomToast.show("没有上一个了");
        }
    }

    @OnClick(R.id.iv_video_next_)
    void nextEvent() {
        // The upper bound is the size of the full video list set in playVideoAt.
        if (currentIndex < (videoList.size() - 1)) {
            currentIndex++;
            playVideoAt(currentIndex);
        } else {
            CustomToast.show("没有下一个了");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setFullscreenLayout();
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setNormalLayout();
        }
        mVideoView.configurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        pageUrl = getIntent().getStringExtra("url");
        UrlHelper urlHelper = new UrlHelper(pageUrl);
        courseId = urlHelper.getParams().get("course_id");
        initViews();
        loadData(urlHelper, true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        mCountDownLayout.cancel();
        mVideoView.onDestroy();
        if (!TextUtils.isEmpty(PrefHelper.getString("key_video_play_time")) && currentVideo != null) {
            videoName = currentVideo.getName();
        }
        if (subscriptions != null) {
            subscriptions.clear();
            subscriptions = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 播放中由播放器处理音量键和返回键
        if (playerActive && (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)) {
            if (mVideoView.handleVolumeKey(keyCode)) {
                return true;
            }
        } else if (playerActive && keyCode == KeyEvent.KEYCODE_BACK && mVideoView.onBackPressed()) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mVideoView == null || currentVideo == null) return;
        mVideoView.onPause();
        if (restrictionLevel <= 0 && adPlayingFlag <= 0) {
            int position = mVideoView.getCurPosition();
            if (currentVideo != null) {
                JsonObject normalUrl = currentVideo.getNormalUrl();
                if (normalUrl != null) {
                    String key = normalUrl.get("url");
                    if (!TextUtils.isEmpty(key) && position > 0) {
                        PrefHelper.putInt(key, position);
                    }
                }
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshPage(CommenEvent event){
        if (event.getCode() == 37) {
            LocalJsonCache.remove(new UrlHelper(pageUrl));
            loadData(true);
        }
    }

    @OnClick(R.id.cl_share_course_detail)
    void shareEvent() {
        requestShareInfo();
    }

    @OnClick(R.id.ll_bottom_cart)
    void toShopCartEvent() {
        startActivity(new Intent(this, ShopCartActivity.class));
    }

    @OnClick(R.id.tv_add_cart_text)
    void toAddCart(){
        UrlHelper urlHelper = new UrlHelper("cart/add");
        urlHelper.addParam("goods_id", courseId);
        new HttpHelper(9,this).request(urlHelper,this);
    }

    /**
     * Copies the course response into fields and views. hasBuy and the group-buy state set here
     * are read later by playback, the discount area and the buy handlers.
     */
    private void bindCourseInfo(JsonObject object) {
        courseId = object.get("uid");
        // The response's video object becomes the default video that a cover click plays; without
        // it currentVideo is null.
        JsonObject videoList = object.getJsonObject("video");
        if (videoList != null) {
            currentVideo = new VideoEntity();
            currentVideo.setVideoId(videoList.get("video_id"));
            currentVideo.setNormalUrl(videoList.getJsonObject("normal_url"));
            currentVideo.setPreUrl(videoList.getJsonObject("pre_url"));
            currentVideo.setSufUrl(videoList.getJsonObject("suf_url"));
            currentVideo.setName(videoList.get("name"));
            currentVideo.setWaterHide(videoList.getInt("water_hide"));
            currentVideo.setWaterShow(videoList.getInt("water_show"));
            currentVideo.setWaterColors(videoList.getStringList("water_colors"));
            currentVideo.setIsLive(videoList.getInt("is_live"));
            // audition_time comes in seconds and is stored in milliseconds, e.g. 30 becomes 30000.
            currentVideo.setAuditionTime(videoList.getInt("audition_time") * 1000);
            currentVideo.setHasLike(videoList.getInt("has_like"));
            currentVideo.setDislikeCount(videoList.getInt("dislike_count"));
            currentVideo.setLikeCount(videoList.getInt("like_count"));
        } else {
            currentVideo = null;
        }
        String courseName = object.get("name");
        // 课程详情顶部课程图片封面
        coverImage = object.get("image");
        AppImageLoader.loadImageWithPlaceholder(getActivity(), mVideoView.coverView, Utils.getFullUrl(coverImage), R.drawable.video_default_img);
        buyAction = object.get("action");
        buyActionUrl = object.get("action_url");

        // 底部栏单独购买价格
        String price = object.getHtml("show_price").toString();
        if (!TextUtils.isEmpty(price)) {
            mBottomPriceTV.setText(price);
            mBottomPriceTV.setVisibility(View.VISIBLE);
            mTvSingleBuyPrice.setText(price);
        } else {
            mBottomPriceTV.setVisibility(View.GONE);
        }
        String originalPrice = object.getHtml("price_origin").toString();
        if (!TextUtils.isEmpty(originalPrice)) {
            mBottomOriginPrice.setText(originalPrice);
            mBottomOriginPrice.requestLayout();
            mBottomOriginPrice.setVisibility(View.VISIBLE);
        } else {
            mBottomOriginPrice.setVisibility(View.GONE);
        }

        // 团购价格
        String groupBuyPrice = object.getHtml("gbuying_price").toString();
        mTvGroupBuyPrice.setText(groupBuyPrice);

        subAction = object.get("sub_action");
        subActionUrl = object.get("sub_action_url");
        // 购物车显示状态
        if (object.getBool("show_cart")) {
            mBottomCartView.setVisibility(View.VISIBLE);
            mAddCart.setVisibility(View.VISIBLE);
            mBottomPriceView.setVisibility(View.GONE);
        } else {
            mBottomCartView.setVisibility(View.GONE);
            mAddCart.setVisibility(View.GONE);
            mBottomPriceView.setVisibility(View.VISIBLE);
        }

        // 购买按钮文本
        String buyText = object.get("order_text");
        // The server's order_text labels both the buy button and the single-buy button; each falls
        // back to its own default text.
        if (!TextUtils.isEmpty(buyText)) {
            buyButton.setText(buyText);
        } else {
            buyButton.setText("购买");
        }

        // can_buy is stored and applied here, but the gbuying block below sets buyLayout in every
        // branch, so that block decides the bar's final visibility.
        canBuy = object.getBool("can_buy");
        if (canBuy) {
            buyLayout.setVisibility(View.VISIBLE);
        } else {
            buyLayout.setVisibility(View.GONE);
        }

        groupBuyPopup = object.getJsonObject("gbuying_pop");
        isGroupBuying = object.getBool("is_gbuying");
        // The group-buy label shows whether the user already has a group open; onBuyClick and
        // onGroupBuyClick also check this flag.
        if (isGroupBuying) {
            mTvGroupBuyText.setText("您已开团");
        } else {
            mTvGroupBuyText.setText("我要开团");
        }
        if (!TextUtils.isEmpty(buyText)) {
            mTvSingleBuyText.setText(buyText);
        } else {
            mTvSingleBuyText.setText("单独购买");
        }


        // This read of has_buy is the one the group-buy visibility and the onDataLoaded
        // steps that follow depend on.
        hasBuy = object.getBool("has_buy");
        groupBuyState = object.getInt("gbuying");
        // 团购区域显示状态
        if (groupBuyState == 1) {
            mGroupBuyArea.setVisibility(hasBuy ? View.GONE : View.VISIBLE);
            buyLayout.setVisibility(hasBuy ? View.VISIBLE : View.GONE);
        } else {
            buyLayout.setVisibility(View.VISIBLE);
            mGroupBuyArea.setVisibility(View.GONE);
        }

        String v1Str = object.get("value1");
        if (!TextUtils.isEmpty(v1Str)) {
            videoValue1Text.setText(v1Str);
            videoValue1Text.setVisibility(View.VISIBLE);
        } else {
            videoValue1Text.setVisibility(View.GONE);
        }

        String v2Str = object.get("value2");
        if (!TextUtils.isEmpty(v2Str)) {
            videoValue2Text.setText(v2Str);
            videoValue2Text.setVisibility(View.VISIBLE);
        } else {
            videoValue2Text.setVisibility(View.GONE);
        }

        // 联系老师
        String text = "";
        // Without a contact object the action fields keep their earlier values, and the empty
        // title hides the teacher entry.
        JsonObject contact = object.getJsonObject("contact");
        if (contact != null) {
            contactAction = contact.get("action");
            contactActionUrl = contact.get("action_url");
            text = contact.get("title");
        }
        if (!TextUtils.isEmpty(text)) {
            chatText.setText(text);
            teacherQqView.setVisibility(View.VISIBLE);
        } else {
            teacherQqView.setVisibility(View.GONE);
        }

        hasBuy = object.getBool("has_buy");

        courseNameText.setText(courseName);

    }

    /**
     * Share info is requested as id 4, and onSuccess passes the result to the share dialog.
     */
    private void requestShareInfo() {
        UrlHelper urlHelper = new UrlHelper("share/shareInfo");
        urlHelper.addParam("course_id", courseId);
        HttpHelper task = new HttpHelper(4, this);
        task.request(urlHelper, this);
    }

    private void initViews() {
        // The composite must exist before onDataLoaded adds the sync ticker to it.
        if (subscriptions == null) {
            subscriptions = new CompositeSubscription();
        }
        parentView = findViewById(R.id.ll_parent_view);
        teacherQqView = findViewById(R.id.ll_teacher_qq);
        teacherQqView.setOnClickListener(this);
        mTeacherContact.setOnClickListener(this);
        buyButton = (Button) findViewById(R.id.btn_go_buy);
        buyButton.setOnClickListener(this);
        mllSingleBuy.setOnClickListener(this);
        mllGroupBuy.setOnClickListener(this);
        courseNameText = (TextView) findViewById(R.id.tv_course_name);
        buyLayout = findViewById(R.id.ll_for_buy);
        chatText = (TextView) findViewById(R.id.tv_chat_text);
        viewPager = (ViewPager) findViewById(R.id.vp_container);
        videoValue1Text = (TextView) findViewById(R.id.tv_video_value1);
        videoValue2Text = (TextView) findViewById(R.id.tv_video_value2);
        videoCover = findViewById(R.id.rl_video_cover);
        videoCover.setOnClickListener(this);
        videoLayout = (RelativeLayout) findViewById(R.id.rl_video_layout);
        // The video container starts at full screen width with 16:9 height; onConfigurationChanged
        // switches between these parameters and full screen.
        screenWidth = HSApplication.getScreenWidth();
        videoHeight = screenWidth * 9 / 16;
        videoLayoutParams = new LinearLayout.LayoutParams(screenWidth, videoHeight);
        videoLayout.setLayoutParams(videoLayoutParams);
        completeNotice = findViewById(R.id.ll_complete_notice);
        buyTipText = (TextView) findViewById(R.id.tv_to_buy_tip);
        // The player is initialised before its listeners are attached, and its built-in share
        // button is hidden.
        mVideoView.initPlayer();
        mVideoView.setOnCompletionListener(completionListener);
        mVideoView.setAuditionListener(auditionListener);
        mVideoView.setDismissReplayListener(dismissReplayListener);
        mVideoView.setShareBtnVisibility(View.GONE);

        mVideoView.setOnLikeOrDislikeClickListener(new IjkPlayerView.OnLikeOrDislikeClickListener() {
            @Override
            public void onDislikeClick(ImageTextView like, ImageTextView dislike) {
                likeView = like;
                dislikeView = dislike;
                // A focused dislike is undone locally (count -1) and sent as value 0. Otherwise
                // SuggestionActivity opens with type "41", and its positive result is counted in
                // onActivityResult.
                if (dislike.getFocused()) {
                    dislikeView.setFocused(false);
                    dislikeView.setText(String.valueOf(dislikeView.getIntValue() - 1));
                    UrlHelper uploadHelper = new UrlHelper("video/like");
                    uploadHelper.addParam("value", 0);
                    uploadHelper.addParam("video_id", videoId);
                    HttpHelper httpHelper = new HttpHelper(10, getActivity());
                    httpHelper.request(uploadHelper, CourseDetailActivity.this);
                } else {
                    Intent i = new Intent(getActivity(), SuggestionActivity.class);
                    i.putExtra("type", "41");
                    i.putExtra("refer_id", videoId);
                    startActivityForResult(i, 0);
                }

            }

            @Override
            public void onLikeClick(boolean isUp) {
                // Likes are sent at once: value 1 when the player reports up, 0 otherwise.
                UrlHelper uploadHelper = new UrlHelper("video/like");
                uploadHelper.addParam("video_id", videoId);
                uploadHelper.addParam("value", isUp ? 1 : 0);
                HttpHelper httpHelper = new HttpHelper(10, getActivity());
                httpHelper.request(uploadHelper, CourseDetailActivity.this);
            }
        });

        // controller related
        preAdController = (RelativeLayout) findViewById(R.id.rl_pre_ad_controller);
        backPreAd = (ImageView) findViewById(R.id.iv_back_pre_ad);
        preAdTime = (TextView) findViewById(R.id.tv_pre_ad_time);
        playPreAd = (ImageView) findViewById(R.id.iv_play_pre_ad);
        fullscreenPreAd = (ImageView) findViewById(R.id.iv_fullscreen_pre_ad);
        skipText = (TextView) findViewById(R.id.tv_skip);
        // Back on the ad overlay lets the player handle it first and finishes the activity only
        // when the player does not consume it.
        backPreAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mVideoView.onBackPressed()) {
                    finish();
                }
            }
        });

        // Toggles pause and play; the button shows as selected while paused.
        playPreAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mVideoView.isPlaying()) {
                    mVideoView.pause();
                    playPreAd.setSelected(true);
                } else {
                    mVideoView.start();
                    playPreAd.setSelected(false);
                }
            }
        });

        // Switches the requested orientation between portrait and landscape; the button shows as
        // selected in landscape.
        fullscreenPreAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    fullscreenPreAd.setSelected(true);
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    fullscreenPreAd.setSelected(false);
                }
            }
        });

        // The empty lists are shared with the adapter, and updateTabs fills them on each load.
        fragments = new ArrayList<>();
        tabTitles = new ArrayList<>();
        pagerAdapter = new CustomViewPagerAdapter(getSupportFragmentManager(), tabTitles, fragments);
        viewPager.setAdapter(pagerAdapter);
    }

    /**
     * Plays a catalog entry from local downloads only. It saves the old video's progress, ignores
     * the video already playing, and shows a deleted-video toast when no downloaded file exists.
     */
    private PlayVideoListener playVideoListener = new PlayVideoListener() {
        @Override
        public void onPlayVideo(VideoEntity video) {
            if (!HSApplication.isLogin()) {
                Intent login = new Intent(CourseDetailActivity.this, LoginActivity.class);
                startActivityForResult(login, 1);
            } else {
                // 记录切换前的播放进度
                int progress = mVideoView.getCurPosition();
                if (currentVideo != null && currentVideo.getNormalUrl() != null && progress > 0) {
                    String key = currentVideo.getNormalUrl().get("url");
                    if (!TextUtils.isEmpty(key))
                        PrefHelper.putInt(key, progress);
                }

                currentVideo = video;
                if (currentVideo != null) {
                    videoId = video.getVideoId();
                    if (TextUtils.equals(videoId, currentVideoId)) {
                        CustomToast.show("当前播放的视频！");
                        return;
                    }

                    // 思路：当切换播放视频的时候，同步之前的视频与本地标识。
                    // 先检查视频文件是否已经下载
                    File oldStyleDownloadFile = new File(Utils.getOldDownloadDir()
                            + Utils.getVideoFileName(videoId));
                    File newStyleDownloadFile = new File(Utils.getDownloadDir()
                            + Utils.getVideoFileName(videoId));
                    // The previous video's info is saved and synced before currentVideoId is
                    // overwritten, so the sync sends the old id.
                    VideoInfoManager videoInfoManager = VideoInfoManager.getInstance();
                    videoInfoManager.save();
                    Intent serviceIntent = new Intent(getActivity(), SyncVideoInfoService.class);
                    serviceIntent.putExtra("video_id", currentVideoId);
                    startService(serviceIntent);

                    currentVideoId = videoId;
                    if (oldStyleDownloadFile.exists()) {
                        // 旧下载目录中的文件
                        playUrl = oldStyleDownloadFile.getPath();
                    } else if (newStyleDownloadFile.exists()) {
                        // 新下载目录中的文件
                        playUrl = newStyleDownloadFile.getPath();
                    } else {
                        playUrl = "";
                    }

                    localVideoPath = playUrl;
                    if (!TextUtils.isEmpty(playUrl)) {
                        // 视频试听默认0
                        mVideoView.setAuditionTime(0);
                        videoName = video.getName();
                        fileKey = video.getNormalUrl().get("file_key");
                        waterHideTime = video.getWaterHide();
                        waterShowTime = video.getWaterShow();
                        // 获取水印颜色
                        waterColors = video.getWaterColors();
                        startPlayback();
                    } else {
                        // Clearing the id lets a later attempt on the same video get past the
                        // already-playing check.
                        currentVideoId = "";
                        CustomToast.show(getString(R.string.toast_video_is_deleted));
                    }
                }
            }
        }
    };

    /**
     * Plays the item at index i of the catalog list. It saves the old video's progress, rebuilds
     * the player's playlist, and then shows the entry's tip, follows its action, or plays it.
     */
    private void playVideoAt(int i) {
        if (HSApplication.isLogin()) {
            // 记录切换前的播放进度
            if (mVideoView != null && currentVideo != null && currentVideo.getNormalUrl() != null) {
                int progress = mVideoView.getCurPosition();
                if (progress > 0) {
                    String key = currentVideo.getNormalUrl().get("url");
                    PrefHelper.putInt(key, progress);
                }
            }

            // The catalog's list is read each time, so index i must be valid for it.
            videoList = catalogFragment.videoList;


            currentIndex = i;

            // E.g. with five videos, an unbought course, and only items 0 and 2 having trial time,
            // the list holds those two names.
            playableVideoIds = new ArrayList<>();
            for (int j = 0; j < videoList.size(); j++) {
                boolean canPlay = videoList.get(j).getAuditionTime() > 0 || hasBuy;
                if (canPlay) {
                    playableVideoIds.add(videoList.get(j).getName());
                }
            }
            mVideoView.setPlayList(playableVideoIds, currentIndex);
            VideoEntity video = videoList.get(i);
            currentVideo = video;
            // At this point videoId still holds the previous video's id.
            mVideoView.setLastVideoId(videoId);
            if (currentVideo != null) {
                String tip = currentVideo.getTip();
                String action = currentVideo.getAction();
                String actionUrl = currentVideo.getActionUrl();

                // Order of precedence: a tip only shows a dialog, an action jumps elsewhere, and
                // only an entry with neither plays.
                if (!TextUtils.isEmpty(tip)) {
                    // 有提示信息时只弹窗提示
                    new CustomDialog.Builder(getActivity())
                            .setMessage(tip)
                            .setPositiveButton("确定", null)
                            .create()
                            .show();
                } else if (TextUtils.isEmpty(action) || TextUtils.isEmpty(actionUrl)) {
                    // 非跳转动作，执行播放

                    mVideoView.setLikeInfo(currentVideo.getLikeCount(), currentVideo.getDislikeCount(), currentVideo.getHasLike());
                    JsonObject preAd = null;
                    JsonObject url2 = null;
                    JsonObject suffix = null;
                    int myAudition = video.getAuditionTime();
                    // hasBuy 是购买标识 myAudition==0表示不支持试用，若不支持且没有购买，则弹窗提示
                    if (myAudition > 0 || hasBuy) {
                        videoId = video.getVideoId();
                        mVideoView.setLastVideoId(videoId);
                        // Clicking the video already playing shows a toast and leaves playback
                        // alone.
                        if (TextUtils.equals(videoId, currentVideoId)) {
                            CustomToast.show("当前播放的视频！");
                            return;
                        }

                        if (videoSources == null) {
                            videoSources = new HashMap<>();
                        } else {
                            videoSources.clear();
                        }

                        if (!TextUtils.isEmpty(PrefHelper.getString("key_video_play_time"))) {
                            videoName = video.getName();
                        }

                        // 思路：当切换播放视频的时候，同步之前的视频与本地标识。
                        VideoInfoManager videoInfoManager = VideoInfoManager.getInstance();
                        videoInfoManager.save();
                        Intent serviceIntent = new Intent(getActivity(), SyncVideoInfoService.class);
                        serviceIntent.putExtra("video_id", currentVideoId);
                        startService(serviceIntent);

                        currentVideoId = videoId;

                        waterHideTime = video.getWaterHide();
                        waterShowTime = video.getWaterShow();
                        // 获取视频水印颜色
                        waterColors = video.getWaterColors();
                        restrictionLevel = video.getIsLive();

                        // 是否已经购买课程?
                        if (hasBuy) {
                            mVideoView.setHasBuy(true);
                            mVideoView.setAuditionTime(0);
                        } else {
                            mVideoView.setHasBuy(false);
                            mVideoView.setAuditionTime(myAudition);
                        }

                        // The main and suffix sources are queued for completionListener; the
                        // pre-roll, if any, plays first.
                        url2 = currentVideo.getNormalUrl();
                        if (url2 != null) {
                            videoSources.put("url", url2);
                        }

                        suffix = currentVideo.getSufUrl();
                        if (suffix != null) {
                            videoSources.put("url_suffix", suffix);
                        }

                        preAd = currentVideo.getPreUrl();
                    }

                    if (myAudition > 0 || hasBuy) {
                        if (preAd != null) {
                            playUrl = preAd.get("url");
                            fileKey = preAd.get("file_key");
                            playAdVideo();
                        } else {
                            playMainVideo();
                        }
                    } else {
                        // With no trial time and no purchase, the purchase dialog shows instead of
                        // playback.
                        showAuditionDialog(false);
                    }
                } else {
                    // 有跳转动作时执行跳转
                    Utils.startAction(getActivity(), action, actionUrl);
                }
            }
        } else {
            startActivityForResult(new Intent(this, LoginActivity.class), 1);
        }
    }

    private void setFullscreenLayout() {
        // Full-screen container used in landscape.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        videoLayout.setLayoutParams(layoutParams);
    }

    private void setNormalLayout() {
        videoLayout.setLayoutParams(videoLayoutParams);
    }

    /**
     * 播放片头广告，之后依次播放 url(或者本地缓存) -> url_suffix
     */
    private void playAdVideo() {
        // 1: 广告播放
        adPlayingFlag = 1;
        mVideoView.setIsAdVideo(adPlayingFlag);
        mVideoView.setControllerEnabled(false);
        preAdController.setVisibility(View.VISIBLE);
        buyTipText.setVisibility(View.GONE);

        mVideoView.setBuyTipVisible(false);

        final JsonObject preAdObject = currentVideo.getPreUrl();
        // Tapping the overlay while the ad plays opens the ad's action; tapping while paused
        // resumes it.
        preAdController.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (preAdObject != null) {
                    if (mVideoView.isPlaying()) {
                        Utils.startAction(CourseDetailActivity.this, preAdObject.get("action"),
                                preAdObject.get("action_url"));
                    } else {
                        mVideoView.start();
                    }
                }
            }
        });

        // The skip text appears only when the ad allows skipping, and it jumps straight to the
        // main source.
        if (preAdObject.getBool("skip")) {
            skipText.setVisibility(View.VISIBLE);
            skipText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playMainVideo();
                }
            });
        } else {
            skipText.setVisibility(View.GONE);
            skipText.setOnClickListener(null);
        }

        // startPlayback unsubscribes old tickers, so the countdown must be created after it.
        startPlayback();

        // Each second it shows the seconds left, e.g. duration 15000 ms at position 4200 ms gives
        // 10800 / 1000 = 10, shown as "10秒".
        progressSubscription = Observable.interval(0, 1000, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        long duration = mVideoView.getDuration();
                        if (duration > 0) {
                            duration = (duration - mVideoView.getCurPosition()) / 1000;
                            if (duration >= 0)
                                preAdTime.setText(duration + "秒");
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                });

        subscriptions.add(progressSubscription);
    }

    private void playMainVideo() {
        // 0: 当前为正常视频播放
        adPlayingFlag = 0;
        preAdController.setVisibility(View.GONE);
        mVideoView.setIsAdVideo(adPlayingFlag);

        File oldStyleDownloadFile = new File(Utils.getOldDownloadDir() + Utils.getVideoFileName(videoId));
        File newStyleDownloadFile = new File(Utils.getDownloadDir() + Utils.getVideoFileName(videoId));
        // Same source order as the cover click: old download, new download, then remote url. The
        // consumed "url" is removed so completionListener moves on to the suffix next.
        if (oldStyleDownloadFile.exists()) {
            // 旧下载目录中的文件
            playUrl = oldStyleDownloadFile.getPath();
            if (videoSources.containsKey("url")) {
                fileKey = videoSources.get("url").get("file_key");
                videoSources.remove("url");
            }
        } else if (newStyleDownloadFile.exists()) {
            // 新下载目录中的文件
            playUrl = newStyleDownloadFile.getPath();
            if (videoSources.containsKey("url")) {
                fileKey = videoSources.get("url").get("file_key");
                videoSources.remove("url");
            }
        } else if (videoSources.containsKey("url")) {
            playUrl = videoSources.get("url").get("url");
            fileKey = videoSources.get("url").get("file_key");
            videoSources.remove("url");
        } else {
            playUrl = "";
        }

        localVideoPath = playUrl;
        localFileKey = fileKey;
        if (!TextUtils.isEmpty(playUrl)) {
            startPlayback();
        } else {
            // Clearing the id lets a later attempt on the same video get past the already-playing
            // check.
            currentVideoId = "";
            CustomToast.show(getString(R.string.videopath_null_toast));
        }
    }

    private void playSuffixAd() {
        // 1: 广告播放
        adPlayingFlag = 1;
        mVideoView.setIsAdVideo(adPlayingFlag);
        mVideoView.setControllerEnabled(false);
        preAdController.setVisibility(View.VISIBLE);
        skipText.setVisibility(View.GONE);
        preAdController.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final JsonObject urlSuffix = currentVideo.getSufUrl();
                if (urlSuffix != null) {
                    if (mVideoView.isPlaying()) {
                        Utils.startAction(CourseDetailActivity.this, urlSuffix.get("action"),
                                urlSuffix.get("action_url"));
                    } else {
                        mVideoView.start();
                    }
                }
            }
        });

        if (videoSources.containsKey("url_suffix")) {
            playUrl = videoSources.get("url_suffix").get("url");
            fileKey = videoSources.get("url_suffix").get("file_key");
            videoSources.remove("url_suffix");
        } else {
            playUrl = "";
        }

        if (!TextUtils.isEmpty(playUrl)) {
            startPlayback();

            // Same seconds-left countdown as the pre-roll, shown with an "s" suffix.
            adProgressSubscription = Observable.interval(0, 1000, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Long>() {
                        @Override
                        public void call(Long aLong) {
                            long duration = mVideoView.getDuration();
                            if (duration > 0) {
                                duration = (duration - mVideoView.getCurPosition()) / 1000;
                                if (duration >= 0)
                                    preAdTime.setText(duration + "s");
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {

                        }
                    });
            // The composite may be null after onDestroy, so a new one is created before the ticker
            // is added.
            if (subscriptions == null) {
                subscriptions = new CompositeSubscription();
            }
            subscriptions.add(adProgressSubscription);
        } else {
            CustomToast.show(getString(R.string.videopath_null_toast));
        }
    }

    /**
     * Every source goes through here. It stops the tickers, resets the player, and marks it
     * active. It then sets the source and watermark and starts playing, and sets seeking and trial
     * handling from restrictionLevel plus adPlayingFlag.
     */
    private void startPlayback() {
        preAdTime.setText("");

        if (progressSubscription != null && !progressSubscription.isUnsubscribed()) {
            progressSubscription.unsubscribe();
        }

        if (adProgressSubscription != null && !adProgressSubscription.isUnsubscribed()) {
            adProgressSubscription.unsubscribe();
        }
        mVideoView.reset();
        if (completeNotice.getVisibility() == View.VISIBLE) {
            completeNotice.setVisibility(View.GONE);
        }
        playerActive = true;

        // rtmp addresses are played without headers; any other source gets a Referer line and,
        // when available, a public_keys line.
        if (playUrl.startsWith("rtmp")) {
            mVideoView.setTitle(videoName)
                    .setVideoPath(playUrl).setMediaQuality(2);
        } else {
            Map<String, String> headers = new HashMap<>();
            headers.put("headers", "Referer:" + playUrl + "\r\n");
            String privateKey = "VIDEO_KEY_PLACEHOLDER";
            // The key value comes from Utils.decryptKey with the current fileKey, so fileKey must
            // belong to the source in playUrl.
            String finalKey = Utils.decryptKey(privateKey, fileKey);
            // An empty result from decryptKey leaves the public_keys header out entirely,
            // rather than sending an empty value.
            if (!TextUtils.isEmpty(finalKey))
                headers.put("public_keys", finalKey + "\r\n");
            mVideoView.setTitle(videoName)
                    .setVideoPath(Uri.parse(playUrl), headers)
                    .setMediaQuality(2);
        }
        final String watermarkPath = PrefHelper.getString("water");
        String prefDesc = PrefHelper.getString("water_msg");
        // A text watermark is set only when a watermark preference exists and waterHideTime is
        // above zero.
        if (!TextUtils.isEmpty(watermarkPath) && waterHideTime > 0) {
            mVideoView.setWaterMark(watermarkPath, prefDesc, waterColors, waterHideTime, waterShowTime);
        }
        // The watermark image is downloaded asynchronously and applied to the player once it
        // arrives.
        AppImageLoader.downloadFile(this, PrefHelper.getString("water_img"), new SimpleTarget<File>() {
            @Override
            public void onResourceReady(File resource, Transition<? super File> transition) {
                mVideoView.setWaterMarkImage(true, resource.getAbsolutePath());
            }
        });
        mVideoView.start();
        videoCover.setVisibility(View.GONE);

        // 直播或广告播放时禁止拖动进度
        if (restrictionLevel + adPlayingFlag > 0) {
            mVideoView.setSeekEnable(false);
        } else if (restrictionLevel + adPlayingFlag == 0) {
            mVideoView.setSeekEnable(true);
            if (null != currentVideo) {
                mVideoView.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(IMediaPlayer iMediaPlayer) {
                        if ((restrictionLevel + adPlayingFlag) <= 0) {
                            // The tip names the whole video when the trial covers it. E.g. a 30000
                            // ms trial on a 20000 ms video gives "此视频", while a 600000 ms video
                            // gives "30秒".
                            boolean endTimeOnDuration = mVideoView.getDuration() <= currentVideo.getAuditionTime();
                            buyTipText.setVisibility(
                                    !hasBuy && currentVideo.getAuditionTime() > 0 ? View.VISIBLE : View.GONE);
                            buyTipText.setText(Html.fromHtml(
                                    "您可以试看" + (endTimeOnDuration ? "此视频 " :
                                            (currentVideo.getAuditionTime() / 1000) + "秒 ") + "<font color=\"" +
                                            getResources().getColor(R.color.color_ff6e58) + "\">"
                                            + "购买课程" + "</font>"));
                            buyTipText.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    onBuyClick();
                                }
                            });
                        }
                    }
                });

                mVideoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                        if (mp != null && mp.isPlaying()) {
                            if ((restrictionLevel + adPlayingFlag) <= 0) {
                                // 播放位置未超过试看时长时，按购买状态显示购买提示
                                if (mp.getCurrentPosition() <= currentVideo.getAuditionTime()) {
                                    buyTipText.setVisibility(
                                            currentVideo.getAuditionTime() > 0 && !hasBuy ? View.VISIBLE :
                                                    View.GONE);
                                }
                            }
                        }
                        return false;
                    }
                });

                // 从历史记录跳转到之前看过这个视频的位置
                JsonObject urlSuffix = currentVideo.getNormalUrl();
                if (urlSuffix != null) {
                    String key = urlSuffix.get("url");
                    // A saved position is restored only for bought courses; completionListener
                    // removes it when the video ends.
                    int lastPosition = PrefHelper.getInt(key, 0);
                    if (lastPosition > 0 && hasBuy) {
                        mVideoView.seekTo(lastPosition);
                    }
                }
            }
        }
    }

    @OnClick(R.id.iv_play_with_no_network)
    void replayEvent() {
        if (HSApplication.isLogin()) {
            playUrl = localVideoPath;
            fileKey = localFileKey;
            if (TextUtils.isEmpty(playUrl)) {
                CustomToast.show(R.string.videopath_null_toast);
            } else {
                adPlayingFlag = 0;
                mVideoView.setIsAdVideo(adPlayingFlag);
                startPlayback();
            }
        } else {
            startActivityForResult(new Intent(this, LoginActivity.class), 1);
        }
    }

    // 监听播放完成事件
    private IMediaPlayer.OnCompletionListener completionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer player) {

            if ((restrictionLevel <= 0) && (adPlayingFlag <= 0) && null != currentVideo) {
                String key = currentVideo.getNormalUrl().get("url");
                if (!TextUtils.isEmpty(key))
                    PrefHelper.remove(key);
                if (!hasBuy) {
                    showAuditionDialog((!hasBuy && currentVideo.getAuditionTime() > 0));
                }
            }

            // videoSources is non-null once any cover or catalog playback started. E.g. pre-roll,
            // main and suffix play in turn: ad completion starts url, main completion starts
            // url_suffix, and the last completion finds the map empty and stops.
            boolean multiSource = videoSources != null;
            if (multiSource) {
                if (mVideoView.hasPlayList()) {
                    if (clickedFromList) {
                        previousVideoButton.setVisibility(View.VISIBLE);
                        nextVideoButton.setVisibility(View.VISIBLE);
                    }
                    completeNotice.setVisibility(View.VISIBLE);
                } else {
                    previousVideoButton.setVisibility(View.GONE);
                    nextVideoButton.setVisibility(View.GONE);
                    completeNotice.setVisibility(View.VISIBLE);
                }
                // An empty map on a non-live video ends the chain.
                if (restrictionLevel == 0 && videoSources.size() == 0) {
                    playerActive = false;
                    preAdController.setVisibility(View.GONE);
                } else if (restrictionLevel == 0 && videoSources.size() > 0) {

                    // 切换顺序： url -> url_suffix
                    if (videoSources.containsKey("url")) {
                        playMainVideo();
                    } else if (videoSources.containsKey("url_suffix")) {
                        playSuffixAd();
                    } else {
                        if (mVideoView.hasPlayList()) {
                            previousVideoButton.setVisibility(View.VISIBLE);
                            nextVideoButton.setVisibility(View.VISIBLE);
                            completeNotice.setVisibility(View.VISIBLE);
                        } else {
                            previousVideoButton.setVisibility(View.GONE);
                            nextVideoButton.setVisibility(View.GONE);
                            completeNotice.setVisibility(View.VISIBLE);
                        }
                        playerActive = false;
                    }
                }

            } else {
                if (mVideoView.hasPlayList()) {
                    previousVideoButton.setVisibility(View.VISIBLE);
                    nextVideoButton.setVisibility(View.VISIBLE);
                    completeNotice.setVisibility(View.VISIBLE);
                } else {
                    previousVideoButton.setVisibility(View.GONE);
                    nextVideoButton.setVisibility(View.GONE);
                    completeNotice.setVisibility(View.VISIBLE);
                }
                playerActive = false;
                preAdController.setVisibility(View.GONE);
            }

            // 未购买且可试看时隐藏播放完成提示
            if (!hasBuy && currentVideo.getAuditionTime() > 0) {
                completeNotice.setVisibility(View.GONE);
            }
        }
    };

    private OnDismissReplayListener dismissReplayListener = new OnDismissReplayListener() {
        // Hides the completion notice when the player dismisses its replay view.
        @Override
        public void onDismissReplay() {
            if (completeNotice.getVisibility() == View.VISIBLE) {
                completeNotice.setVisibility(View.GONE);
            }
        }
    };

    private OnShareListener shareListener = new OnShareListener() {
        @Override
        public void onShare() {
            requestShareInfo();
        }
    };

    private OnAuditionListener auditionListener = new OnAuditionListener() {
        // The player reports the end of a trial, which shows the inline buy tip instead of a
        // dialog.
        @Override
        public void onAudition() {
            showAuditionDialog(true);
        }
    };

    /**
     * An open group that is not yet bought, with gbuying 1, shows the group popup; every other
     * case follows the normal buy action. Logged-out users go to login first.
     */
    private void onBuyClick() {
        if (HSApplication.isLogin()) {
            if (isGroupBuying && !hasBuy && groupBuyState == 1) {
                // 已经开团并且还未购买
                showGroupBuyDialog();
            } else {
                Utils.startAction(getActivity(), buyAction, buyActionUrl);
            }
        } else {
            startActivityForResult(new Intent(this, LoginActivity.class), 1);
        }
    }

    /**
     * Like onBuyClick, but without the gbuying check, and it starts a new group through subAction
     * when no group is open.
     */
    private void onGroupBuyClick() {
        if (HSApplication.isLogin()) {
            if (isGroupBuying && !hasBuy) {
                // 已经开团并且还未购买
                showGroupBuyDialog();
            } else {
                Utils.startAction(getActivity(), subAction, subActionUrl);
            }
        } else {
            startActivityForResult(new Intent(this, LoginActivity.class), 1);
        }
    }

    /**
     * Builds the popup from groupBuyPopup's image, title and button text; the button closes the
     * dialog and follows the popup's action.
     */
    private void showGroupBuyDialog() {
        if (groupBuyPopup != null) {
            CustomDialog.Builder builder = new CustomDialog.Builder(this);
            View group = LayoutInflater.from(this).inflate(R.layout.layout_group_tip, null);

            ImageView gbuyingTipImg = (ImageView) group.findViewById(R.id.iv_gbuying_tip);
            AppImageLoader.loadImageWithPlaceholder(getActivity(), gbuyingTipImg, Utils.getFullUrl(groupBuyPopup.get("image")), R.drawable.default_image);

            TextView gbuyingTipText = (TextView) group.findViewById(R.id.tv_gbuying_tip);
            gbuyingTipText.setText(groupBuyPopup.get("title"));
            Button gbuyingDetail = (Button) group.findViewById(R.id.btn_group_buy_detail);
            gbuyingDetail.setText(groupBuyPopup.get("btn_text"));
            final CustomDialog dialog = builder.create(group);
            gbuyingDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Utils.startAction(getActivity(),
                            groupBuyPopup.get("action"),
                            groupBuyPopup.get("action_url"));
                }
            });

            Window window = dialog.getWindow();
            if (window != null) {
                // The dialog is four fifths of the screen width, e.g. 1080 gives 864.
                window.setLayout(ScreenUtils.getScreenWidth() * 4 / 5,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            dialog.show();
        }
    }

    /**
     * Rebuilds the tabs from the response's tabs list on every load. Each handled type adds a
     * title and a fragment together, so their indices stay matched; course_contain and unknown
     * types are skipped.
     */
    private void updateTabs(JsonObject object, String mealId) {
        SlidingTabLayout tabIndicator = (SlidingTabLayout) findViewById(R.id.tab_indicator);
        fragments.clear();
        tabTitles.clear();
        List<JsonObject> catalog = object.getList("tabs");
        // The indicator hides when at most one tab comes back, counting tabs that are then
        // skipped.
        tabIndicator.setVisibility(catalog.size() <= 1 ? View.GONE : View.VISIBLE);
        for (int i = 0; i < catalog.size(); i++) {
            JsonObject tab = catalog.get(i);
            String tabFlag = tab.get("type");
            if (TextUtils.equals("goods_introduce", tabFlag)) {
                // 课程介绍
                tabTitles.add(tab.get("title"));
                CourseDetailFragment detailFragment = CourseDetailFragment.newInstance(mealId);
                fragments.add(detailFragment);
            } else if (TextUtils.equals("course_appraise", tabFlag)) {
                // 课程评价
                tabTitles.add(tab.get("title"));
                CourseExamFragment examFragment = CourseExamFragment.newInstance("appraise/list?meal_id=" + mealId);
                fragments.add(examFragment);
            } else if (TextUtils.equals("class_service", tabFlag)) {
                // 班级服务
                tabTitles.add(tab.get("title"));
                CourseDataFragment dataFragment = CourseDataFragment.newInstance(mealId);
                fragments.add(dataFragment);
            } else if (TextUtils.equals("course_contain", tabFlag)) {
                // 课程包含：不显示
            } else if (TextUtils.equals("course_center", tabFlag)) {
                // 课程目录
                tabTitles.add(tab.get("title"));
                // The catalog fragment is given both playback listeners: direct local play and
                // index-based play.
                catalogFragment = CourseCatalogFragment.newInstance(mealId);
                catalogFragment.setPlayVideoListener(playVideoListener);
                catalogFragment.setOnItemClickListener(itemClickListener);
                fragments.add(catalogFragment);
            }

        }

        pagerAdapter.setFragments(fragments);
        pagerAdapter.setTitles(tabTitles);
        viewPager.getAdapter().notifyDataSetChanged();
        // Keeps up to two pages on each side of the current one alive while swiping.
        viewPager.setOffscreenPageLimit(2);
        tabIndicator.setViewPager(viewPager, tabTitles.toArray(new String[0]));
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        // A list click marks playback as list-driven, so the previous and next buttons appear on
        // completion, and plays that position.
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            clickedFromList = true;
            playVideoAt(position);
        }
    };


}
