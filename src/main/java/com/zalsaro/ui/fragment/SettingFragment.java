/*
 * Builds and runs the signed-in user's personal tab: a header with avatar, nickname, target
 * school, level icon, score and a sign-in banner, then shop, tool, study and help sections made of
 * clickable entries. onCreateView binds the views, prepares the study entries in initView, draws
 * every section through refreshContent and requests the "user/activity" endpoint; the JSON reply
 * goes through onSuccess into onDataLoaded, which fills the header and calls refreshContent again
 * when the message or teacher flag calls for it. A broadcast, EventBus login events and the tab
 * becoming visible each trigger another request. Scrolling the page fades in the title bar between
 * fully transparent and fully opaque.
 */
package com.zalsaro.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.zalsaro.HSApplication;
import com.zalsaro.R;
import com.zalsaro.common.CommonFragment;
import com.zalsaro.common.wrapper.AppImageLoader;
import com.zalsaro.event.EmptyEventWithResult;
import com.zalsaro.event.LoginEvent;
import com.zalsaro.network.HttpHelper;
import com.zalsaro.network.JsonObject;
import com.zalsaro.network.UrlHelper;
import com.zalsaro.router.HsRouter;
import com.zalsaro.ui.activity.MainActivity;
import com.zalsaro.ui.activity.MessageListActivity;
import com.zalsaro.ui.activity.MineExamActivity;
import com.zalsaro.ui.activity.correct.PaperListActivity;
import com.zalsaro.ui.activity.general.LoginActivity;
import com.zalsaro.ui.activity.mine.AdmissionTicketActivity;
import com.zalsaro.ui.activity.mine.HelpCenterActivity;
import com.zalsaro.ui.activity.mine.MineAccountActivity;
import com.zalsaro.ui.activity.mine.MineAnswerCardActivity;
import com.zalsaro.ui.activity.mine.MineSettingActivity;
import com.zalsaro.ui.activity.mine.MineTopicActivity;
import com.zalsaro.ui.activity.mine.ProfileSettingActivity;
import com.zalsaro.ui.activity.question.QuestionListActivity;
import com.zalsaro.ui.activity.study.course.MineGroupBookingActivity;
import com.zalsaro.ui.activity.study.course.OrderListActivity;
import com.zalsaro.ui.activity.study.course.SearchListActivity;
import com.zalsaro.ui.activity.study.course.VideoManageActivity;
import com.zalsaro.ui.activity.study.studycenter.SignCalendarActivity;
import com.zalsaro.util.PrefHelper;
import com.zalsaro.util.Utils;
import com.zalsaro.util.ViewUtils;
import com.zalsaro.widget.CircleImageView;
import com.zalsaro.widget.SettingItem;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pl.droidsonroids.gif.GifImageView;

import q.rorbin.badgeview.QBadgeView;

/**
 * 设置Fragment
 */

public class SettingFragment extends CommonFragment implements ObservableScrollViewCallbacks, HttpHelper.HttpListener {

    /**
     * ButterKnife fills these in onCreateView and clears them on unbind, so they are null before
     * the view exists and after it is destroyed; refreshContent and onDataLoaded check some of
     * them for null for that reason.
     */
    @BindView(R.id.ll_mine_content)
    RelativeLayout llMineContent;
    /**
     * The help section's container holds only the help and feedback entry added by refreshContent.
     */
    @BindView(R.id.ll_mine_help)
    LinearLayout llMineHelp;
    @BindView(R.id.ll_mine_help_content)
    LinearLayout llMineHelpContent;
    /**
     * Holds the row of equal-width study tool icons built from studyItems on each refreshContent.
     */
    @BindView(R.id.ll_mine_study)
    LinearLayout llMineStudy;
    @BindView(R.id.ll_mine_study_content)
    LinearLayout llMineStudyContent;
    /**
     * Holds, in this order, the order, goods, group buying, coupon and wallet entries.
     */
    @BindView(R.id.ll_mine_shop)
    LinearLayout llMineShop;
    @BindView(R.id.ll_mine_shop_content)
    LinearLayout llMineShopContent;
    /**
     * Holds the paper-correction entry (teachers only), then admission ticket, answer card and
     * cache management.
     */
    @BindView(R.id.ll_mine_tool)
    LinearLayout llMineTool;
    @BindView(R.id.ll_mine_tool_content)
    LinearLayout llMineToolContent;
    @BindView(R.id.rl_mine_title)
    RelativeLayout rlMineTitle;
    @BindView(R.id.rl_mine_logined)
    RelativeLayout mRlMineLogined;
    @BindView(R.id.tv_mine_school)
    TextView mTvMineSchool;
    @BindView(R.id.tv_mine_score)
    TextView mTvMineScore;
    @BindView(R.id.tv_activity)
    TextView tvActivity;
    @BindView(R.id.ll_sign_area)
    LinearLayout llSignArea;
    @BindView(R.id.iv_mine_class)
    ImageView mIvMineClass;
    @BindView(R.id.tv_mine_login)
    TextView mTvMineLogin;
    @BindView(R.id.iv_mine_setting_icon)
    ImageView mIvMineSettingIcon;
    @BindView(R.id.iv_mine_msg_icon)
    ImageView mIvMineMsgIcon;
    @BindView(R.id.iv_share_img)
    ImageView ivShareImg;
    @BindView(R.id.tv_title_name)
    TextView tvTitleName;
    @BindView(R.id.osv_scroll_view)
    ObservableScrollView osvScrollView;

    /**
     * Looked up with findViewById in onCreateView rather than bound, and rewritten by every
     * refreshContent.
     */
    private TextView nickNameView;
    private CircleImageView avatarView;

    private Unbinder unbinder;

    /**
     * Created in onCreate and handed to the inherited loadData overload when the view is first
     * created.
     */
    private UrlHelper activityUrlHelper;

    /**
     * Copied from "is_teacher" on every response; while true, refreshContent adds the
     * paper-correction entry.
     */
    private boolean isTeacher;
    /**
     * Last known "has_message" value; onDataLoaded rebuilds the sections only when the new value
     * differs, and refreshContent uses it to show or hide the message badge.
     */
    private boolean hasMessage;
    /**
     * These three counts come from the last "head_count" object and are passed as extras to the
     * topic screen; they stay null until a response carries that object.
     */
    private String topicCount;
    private String replyCount;
    private String collectCount;

    private BroadcastReceiver userInfoReceiver;
    /**
     * Supplied from outside through setRefreshCallback and run when the message list is opened
     * after a message update was flagged.
     */
    private Runnable refreshCallback;
    /**
     * Kept between refreshContent calls so the same badge is reused while it is still bound to the
     * current message icon.
     */
    private QBadgeView msgBadgeView;

    private SettingItem admissionTicketItem;
    private View answerCardItemView;
    private View orderItemView;
    private View accountItemView;
    /**
     * Pixel distance over which the title bar fades in, equal to header height minus title height;
     * it stays zero until the first layout pass measures it.
     */
    private float scrollThreshold;
    //学习工具
    private List<JsonObject> studyItems;


    /**
     * Returns a plain instance with no argument bundle.
     */
    public static SettingFragment newInstance() {
        return new SettingFragment();
    }

    /**
     * Runs once per view creation, after binding and before the first refreshContent, which
     * iterates studyItems and so needs the list built here.
     */
    private void initView() {
        //读取记录的小红点是否显示
        boolean hasDot = PrefHelper.getBoolean("key_version_hint", false);
        // The setting icon gets a plain dot when "key_version_hint" is true; in this badge library
        // -1 draws a dot without a number and 0 hides the badge.
        QBadgeView qbv = new QBadgeView(getHostContext());
        qbv.bindTarget(mIvMineSettingIcon)
                .setBadgeNumber(-1)
                .setBadgeGravity(Gravity.END | Gravity.TOP)
                .setGravityOffset(6f, 6f, true)
                .setBadgeNumber(hasDot ? -1 : 0);


        //更新学习工具数据
        studyItems = new ArrayList<>();
        // Parallel to the "mine_study_items" string array: entry i gets image i, so the string
        // array must not have more than four entries.
        int[] imageIds = new int[]{R.drawable.ic_mine_topic_ques, R.drawable.ic_mine_course, R.drawable.ic_mine_ques_mark, R.drawable.ic_mine_icon_exam};
        String[] items = getResources().getStringArray(R.array.mine_study_items);
        for (int index = 0; index < items.length; index++) {
            JsonObject object = new JsonObject();
            object.put("text", items[index]);
            object.put("image", imageIds[index]);
            studyItems.add(object);
        }

        // Heights are only known after layout, so the threshold is measured in the first
        // global-layout callback; removing the listener first means it is measured once, and
        // scroll callbacks are attached only after the threshold has a value.
        tvActivity.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                tvActivity.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                scrollThreshold = llMineContent.getHeight() - rlMineTitle.getHeight();
                osvScrollView.setScrollViewCallbacks(SettingFragment.this);
            }
        });
        //点击分享图片跳转到分销页面
        ivShareImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the distribution page through the app's generic action launcher, using an
                // action key and a path.
                Utils.startAction(getHostContext(), "my_distribution", "distribute/myDistribute");
            }
        });

    }


    /**
     * Shared by the avatar, the school text and the login prompt: signed-in users get profile
     * settings, everyone else the login screen.
     */
    private void openProfileOrLogin() {
        if (HSApplication.isLogin()) {
            startActivity(new Intent(getHostContext(), ProfileSettingActivity.class));
        } else {
            startActivity(new Intent(getHostContext(), LoginActivity.class));
        }
    }

    /**
     * Required by the scroll callback interface; touch-down needs no handling here.
     */
    @Override
    public void onDownMotionEvent() {

    }

    /**
     * The title's background alpha is zero when the header is fully visible
     * and increases when scrolling up.
     *
     * @param scrollY     scroll amount in pixels of top view
     * @param firstScroll whether this is the first scroll event
     * @param dragging    whether the view is being dragged
     */
    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        // Three bands: at or above the top the bar is clear and untitled, inside the threshold
        // alpha grows linearly, and past it the bar is opaque.
        if (scrollY <= 0) {//没有滚动显示全为透明
            rlMineTitle.setBackgroundColor(Color.argb(0, 127, 223, 254));
            tvTitleName.setText("");
        } else if (scrollY < scrollThreshold) {//滑动中按比例计算透明度
            // Example: with a 600 px header and a 150 px title, the threshold is 450; scrollY 225
            // gives 0.5 × 255 = 127.5, cast to alpha 127.
            float factor = (scrollY / scrollThreshold) * 255;//拿到比值乘255
            rlMineTitle.setBackgroundColor(Color.argb((int) factor, 127, 223, 254));
            // The nickname appears as the title only when signed in; otherwise the title is an
            // empty string.
            String title = HSApplication.isLogin() ? HSApplication.getUserInfo().getNickName() : "";
            tvTitleName.setText(title);
        } else {//超过阈值后完全不透明
            rlMineTitle.setBackgroundColor(Color.argb(255, 127, 223, 254));
            String title = HSApplication.isLogin() ? HSApplication.getUserInfo().getNickName() : "";
            tvTitleName.setText(title);
        }

    }


    /**
     * Required by the scroll callback interface; lifting or cancelling a touch changes nothing.
     */
    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {

    }

    @Override
    public void onDataLoaded(JsonObject object) {
        // Called both from onSuccess and, with an empty object, from the logout event, so each
        // lookup below must cope with missing keys.
        super.onDataLoaded(object);
        boolean hasMessage = object.getBool("has_message");
        // One response can rebuild the sections twice: once here when the message flag changed,
        // and again below whenever is_teacher is true.
        if (hasMessage != this.hasMessage) {
            this.hasMessage = hasMessage;
            refreshContent();
        }
        isTeacher = object.getBool("is_teacher");
        if (isTeacher) {
            refreshContent();
        }

        // The cast assumes the host is MainActivity. When the fragment is detached, getActivity()
        // is null, and when no view is bound, none of the header views below are touched.
        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity != null) {
            mainActivity.updateMessageDot(hasMessage);
        }
        // The header is filled only while a host activity exists and the views are bound, so a
        // reply that arrives after the view is destroyed touches nothing.
        if (mainActivity != null && mTvMineSchool != null) {

            // Without a "header_info" object, the school line shows a prompt to set a target
            // school and major instead.
            JsonObject headerInfo = object.getJsonObject("header_info");
            if (headerInfo != null) {
                mTvMineSchool.setText(headerInfo.get("college_major"));
            } else {
                mTvMineSchool.setText("请设置目标院校专业");
            }

            JsonObject activityInfo = object.getJsonObject("activity");
            // The sign area and banner are hidden when the "activity" object is missing or its
            // title is empty; otherwise tapping the banner opens the sign calendar with a
            // "study_center" extra.
            if (activityInfo != null) {
                final String activityTitle = activityInfo.get("title");
                if (TextUtils.isEmpty(activityTitle)) {
                    llSignArea.setVisibility(View.GONE);
                    tvActivity.setVisibility(View.GONE);
                } else {
                    tvActivity.setText(activityTitle);
                    llSignArea.setVisibility(View.VISIBLE);
                    tvActivity.setVisibility(View.VISIBLE);
                    tvActivity.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getHostContext(), SignCalendarActivity.class);
                            intent.putExtra("study_center", "study_center");
                            startActivity(intent);
                        }
                    });
                }
            } else {
                llSignArea.setVisibility(View.GONE);
                tvActivity.setVisibility(View.GONE);
            }
            //刷新邀请图片
            String inviteImage = object.get("invite_image");
            // The server's image path is turned into a full URL first; the default image shows
            // until it loads.
            String full_image = Utils.getFullUrl(inviteImage);
            AppImageLoader.loadImageWithPlaceholder(getHostContext(), ivShareImg, full_image, R.drawable.default_image);

            JsonObject header = object.getJsonObject("head_count");
            if (header != null) {
                // Stored for the topic screen's extras, and only overwritten when "head_count" is
                // present, so older counts survive a reply without it.
                topicCount = header.get("topic_count");
                replyCount = header.get("reply_count");
                //优惠券数量
                header.get("coupon_count");
                collectCount = header.get("collect_count");
            }

            JsonObject level = object.getJsonObject("level");
            if (level != null) {
                // The level number is also saved in preferences under "level_num"; the level icon
                // is hidden when the "level" object or its image is missing.
                final int levelNum = level.getInt("level_num");
                PrefHelper.putInt("level_num", levelNum);
                String levelIcon = level.get("image");
                if (TextUtils.isEmpty(levelIcon)) {
                    mIvMineClass.setVisibility(View.GONE);
                } else {
                    mIvMineClass.setVisibility(View.VISIBLE);
                    AppImageLoader.loadImageWithPlaceholder(mIvMineClass, levelIcon, R.drawable.ic_mine_class_default);
                }
            } else {
                mIvMineClass.setVisibility(View.GONE);
            }
            // Declared final so the click listener can pass the whole score object, along with its
            // "action" and "action_url", to the action launcher.
            final JsonObject score = object.getJsonObject("score");
            if (score != null) {
                String scoreTitle = score.get("title");
                if (TextUtils.isEmpty(scoreTitle)) {
                    mTvMineScore.setVisibility(View.GONE);
                } else {
                    mTvMineScore.setVisibility(View.VISIBLE);
                    mTvMineScore.setText(scoreTitle);
                    mTvMineScore.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Utils.startAction(getHostContext(), score.get("action"), score.get("action_url"), null, score);
                        }
                    });
                }
            } else {
                mTvMineScore.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Every request type goes to onDataLoaded; the type is ignored.
     */
    @Override
    public void onSuccess(JsonObject json, int type) {
        onDataLoaded(json);
    }

    /**
     * The callback is stored and runs only from the message icon's click handler, as a step before
     * refreshContent.
     */
    public void setRefreshCallback(Runnable callback) {
        this.refreshCallback = callback;
    }

    @Override
    public boolean onFinish(int type) {
        return false;
    }

    /**
     * Failed requests get no handling here, so the header keeps whatever the last successful
     * response showed.
     */
    @Override
    public boolean onError(JsonObject error, int type, boolean netError) {
        return false;
    }

    /**
     * The request goes to the same "user/activity" endpoint that onCreate loads. Its result
     * arrives in onSuccess and then onDataLoaded.
     */
    @Override
    public void loadData(boolean force) {
        super.loadData(force);
        new HttpHelper(getHostContext()).request(new UrlHelper("user/activity"), this);
    }

    /**
     * Rebuilds all four sections from scratch: containers are emptied first so repeated calls do
     * not stack duplicate entries, the order of the addTo calls sets the on-screen order, and the
     * null guard makes calls before binding or after unbind do nothing.
     */
    public void refreshContent() {
        if (llMineStudyContent != null && llMineHelpContent != null && llMineToolContent != null && llMineShopContent != null) {
            llMineStudyContent.removeAllViews();
            llMineHelpContent.removeAllViews();
            llMineToolContent.removeAllViews();
            llMineShopContent.removeAllViews();

            // The signed-in header and the login prompt are mutually exclusive.
            mRlMineLogined.setVisibility(HSApplication.isLogin() ? View.VISIBLE : View.GONE);
            mTvMineLogin.setVisibility(HSApplication.isLogin() ? View.GONE : View.VISIBLE);

            // The nickname is hidden when empty; the avatar falls back to the default profile
            // image when no URL is stored.
            String nickName = HSApplication.getUserInfo().getNickName();
            nickNameView.setVisibility(TextUtils.isEmpty(nickName) ? View.GONE : View.VISIBLE);
            nickNameView.setText(nickName);

            String avatar = HSApplication.getUserInfo().getAvatar();
            if (TextUtils.isEmpty(avatar)) {
                avatarView.setImageResource(R.drawable.default_profile);
            } else {
                AppImageLoader.loadImageWithPlaceholder(getHostContext(), avatarView, Utils.getFullUrl(avatar), R.drawable.default_profile);
            }

            //我的订单SettingItem
            SettingItem orderItem = new SettingItem(R.drawable.ic_mine_item_order, R.string.setting_item_order, null, true, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ViewUtils.isFastClick()) {
                        return;
                    }

                    if (!HSApplication.isLogin()) {
                        startActivity(new Intent(getHostContext(), LoginActivity.class));
                    } else {
                        HsRouter.with(getHostContext())
                                .to(OrderListActivity.class)
                                .putExtra("url", "orders/list")
                                .start();
                    }
                }
            });
            //这边我想拿到这个view需要主动去一下。建议先提前创建好View的对象,然后再设置进Item中
            orderItemView = orderItem.createView(llMineShopContent);
            orderItem.addTo(llMineShopContent);

            //我的商品SettingItem
            SettingItem cartItem = new SettingItem(R.drawable.ic_mine_item_good, R.string.setting_item_goods, null, true, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ViewUtils.isFastClick()) {
                        return;
                    }

                    if (!HSApplication.isLogin()) {
                        startActivity(new Intent(getHostContext(), LoginActivity.class));
                    } else {

                        HsRouter.with(getHostContext())
                                .to(SearchListActivity.class)
                                .putExtra("url", "course/mygoods")
                                .putExtra("title", getString(R.string.setting_item_goods))
                                .start();
                    }
                }
            });
            cartItem.addTo(llMineShopContent);

            //拼团
            SettingItem pinTuanItem = new SettingItem(R.drawable.ic_gbuy_icon, R.string.setting_item_goods_group, null, true, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ViewUtils.isFastClick()) {
                        return;
                    }
                    if (!HSApplication.isLogin()) {
                        startActivity(new Intent(getHostContext(), LoginActivity.class));
                    } else {

                        HsRouter.with(getHostContext())
                                .to(MineGroupBookingActivity.class)
                                .start();
                    }
                }
            });
            pinTuanItem.addTo(llMineShopContent);

            //优惠卷SettingItem
            SettingItem couponItem = new SettingItem(R.drawable.ic_mine_item_coupon, R.string.setting_item_coupon, null, true, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!HSApplication.isLogin()) {
                        startActivity(new Intent(getHostContext(), LoginActivity.class));
                    } else {
                        Utils.startAction(getHostContext(), "coupon", "coupon/mycoupon");

                    }
                }
            });
            couponItem.addTo(llMineShopContent);

            //我的钱包SettingItem
            SettingItem accountItem = new SettingItem(R.drawable.ic_mine_item_wallet, R.string.setting_item_account, null, true, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ViewUtils.isFastClick()) {
                        return;
                    }

                    if (!HSApplication.isLogin()) {
                        startActivity(new Intent(getHostContext(), LoginActivity.class));
                    } else {
                        Intent intent = new Intent(getHostContext(), MineAccountActivity.class);
                        intent.putExtra("url", "account/account");
                        intent.putExtra("title", "我的钱包");
                        startActivity(intent);
                    }
                }
            });
            this.accountItemView = accountItem.createView(llMineShopContent);
            accountItem.addTo(llMineShopContent);


            //教师身份才显示改卷SettingItem
            if (isTeacher) {
                SettingItem correctItem = new SettingItem(R.drawable.ic_mine_item_paper_correct, R.string.setting_item_correct, null, true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ViewUtils.isFastClick()) {
                            return;
                        }

                        if (!HSApplication.isLogin()) {
                            startActivity(new Intent(getHostContext(), LoginActivity.class));
                        } else {
                            Intent intent = new Intent(getHostContext(), PaperListActivity.class);
                            intent.putExtra("url", "correct/myCorrect");
                            startActivity(intent);
                        }
                    }
                });
                correctItem.addTo(llMineToolContent);
                this.accountItemView = correctItem.createView(llMineToolContent);
            }
            //学习工具Item等分宽度
            LinearLayout.LayoutParams dynamicParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
            dynamicParams.weight = 1;

            //添加学习工具Item
            int position = 0;
            // position counts up with each item and selects the click branch, so the order of the
            // string array must match the branches 0 to 3 below.
            for (JsonObject jsonObject : studyItems) {
                View view = LayoutInflater.from(getHostContext()).inflate(R.layout.show_type_icon_text, null, false);
                view.setLayoutParams(dynamicParams);
                GifImageView imageView = (GifImageView) view.findViewById(R.id.image);
                TextView textView = (TextView) view.findViewById(R.id.text);
                TextView redDot = (TextView) view.findViewById(R.id.red_dot);
                imageView.setImageResource(jsonObject.getInt("image"));
                textView.setText(jsonObject.get("text"));
                // The layout's red-dot label is hidden whenever it has no text; nothing here sets
                // that text.
                if (TextUtils.isEmpty(redDot.getText())) {
                    redDot.setVisibility(View.GONE);
                }

                // Copied into a final local because the anonymous listener can only capture
                // effectively final values.
                final int finalPosition = position;
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ViewUtils.isFastClick()) {
                            return;
                        }

                        if (!HSApplication.isLogin()) {
                            startActivity(new Intent(getHostContext(), LoginActivity.class));
                        } else if (finalPosition == 0) {//话题
                            HsRouter.with(getHostContext())
                                    .putExtra("title", getString(R.string.topic_list_title_mine))
                                    .putExtra("url", "topic/myTopic")
                                    .putExtra("topic_count", topicCount)
                                    .putExtra("reply_count", replyCount)
                                    .putExtra("collect_count", collectCount)
                                    .to(MineTopicActivity.class)
                                    .start();

                        } else if (finalPosition == 1) {//标记的题目
                            HsRouter.with(getHostContext())
                                    .putExtra("title", getString(R.string.setting_item_mark_question))
                                    .putExtra("url", "question/markMat")
                                    .to(QuestionListActivity.class)
                                    .start();
                        } else if (finalPosition == 2) {//我的课程
                            HsRouter.with(getHostContext())
                                    .to(SearchListActivity.class)
                                    .putExtra("url", "course/mycourse")
                                    .putExtra("title", getString(R.string.setting_item_course))
                                    .start();
                        } else if (finalPosition == 3) {//考试
                            HsRouter.with(getHostContext()).putExtra("url", "appraise/myAppraise")
                                    .to(MineExamActivity.class).start();
                        }
                    }
                });
                //添加到viewGroup中
                llMineStudyContent.addView(view);
                position++;
            }


            //我的准考证
            admissionTicketItem = new SettingItem(R.drawable.ic_mine_item_admit, R.string.setting_item_admission_ticket, null, true, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (HSApplication.isLogin()) {
                        Intent intent = new Intent(getHostContext(), AdmissionTicketActivity.class);
                        startActivity(intent);
                    } else {
                        Intent login = new Intent(getHostContext(), LoginActivity.class);
                        startActivity(login);
                    }
                }
            });
            admissionTicketItem.addTo(llMineToolContent);

            //修改消息中心红点
            if (msgBadgeView == null || msgBadgeView.getTargetView() != mIvMineMsgIcon) {
                msgBadgeView = new QBadgeView(getHostContext());
            }
            msgBadgeView.bindTarget(mIvMineMsgIcon)
                    .setBadgeNumber(hasMessage ? -1 : 0)
                    .setBadgePadding(3f, true)
                    .setBadgeGravity(Gravity.END | Gravity.TOP)
                    .setGravityOffset(10f, 10f, true)
                    .getTargetView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!HSApplication.isLogin()) {
                        startActivity(new Intent(getHostContext(), LoginActivity.class));
                    } else {
                        Intent intent = new Intent(getHostContext(), MessageListActivity.class);
                        // When "key_message_update" is set, the flag is removed so it is handled
                        // once, the external callback and a rebuild run, and the message list is
                        // started with a refresh extra.
                        boolean messageUpdate = PrefHelper.getBoolean("key_message_update", false);
                        if (messageUpdate) {
                            intent.putExtra("refresh", true);
                            PrefHelper.remove("key_message_update");
                            if (refreshCallback != null) {
                                refreshCallback.run();
                            }
                            refreshContent();
                        }
                        startActivity(intent);

                    }
                }
            });
            //我的答疑卡
            SettingItem myQuestionCardItem = new SettingItem(R.drawable.ic_mine_item_ques_card, "我的答疑卡", null, true, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (HSApplication.isLogin()) {
                        Intent intent = new Intent(getHostContext(), MineAnswerCardActivity.class);
                        intent.putExtra("url", "card/mycard");
                        startActivity(intent);
                    } else {
                        Intent login = new Intent(getHostContext(), LoginActivity.class);
                        startActivity(login);
                    }
                }
            });
            myQuestionCardItem.addTo(llMineToolContent);
            this.answerCardItemView = myQuestionCardItem.createView(llMineToolContent);

            //缓存管理
            SettingItem cacheManageItem = new SettingItem(R.drawable.ic_video_cache, R.string.setting_item_cache_manage, null, false, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getHostContext(), VideoManageActivity.class));
                }
            });
            cacheManageItem.addTo(llMineToolContent);


            // 帮助与反馈
            SettingItem suggestItem = new SettingItem(R.drawable.ic_mine_item_help, R.string.setting_item_suggest, null, true, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getHostContext(), HelpCenterActivity.class);
                    intent.putExtra("url", "article/guide?type=topic");
                    startActivity(intent);
                }
            });
            suggestItem.addTo(llMineHelpContent);

        }
    }


    /**
     * Any EmptyEventWithResult records the current time in milliseconds as "sign_day", delivered
     * on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void changeScore(EmptyEventWithResult emptyEventWithResult) {
        PrefHelper.putLong("sign_day", System.currentTimeMillis());
    }

    /**
     * EventBus registration happens once per fragment instance and is paired with unregister in
     * onDestroy, so it outlives view recreation.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityUrlHelper = new UrlHelper("user/activity");
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.main_tab_setting, container, false);
        // These two views are found before ButterKnife binding; refreshContent writes into them.
        nickNameView = (TextView) contentView.findViewById(R.id.nick_name);
        avatarView = (CircleImageView) contentView.findViewById(R.id.avatar);
        avatarView.setImageResource(R.drawable.default_profile);
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openProfileOrLogin();
            }
        });
        // Binding must come before initView and refreshContent, which both use bound views.
        unbinder = ButterKnife.bind(this, contentView);

        initView();

        // When the "com.zalsaro.user_info_change" broadcast arrives, the sections are rebuilt from
        // local user info first, then a forced reload fetches fresh server data.
        userInfoReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshContent();
                loadData(true);
            }
        };
        IntentFilter filter = new IntentFilter("com.zalsaro.user_info_change");
        getActivity().registerReceiver(userInfoReceiver, filter);

        // This first rebuild uses local login state before any server data arrives; the response
        // later updates the header and may rebuild again.
        refreshContent();
        loadData(activityUrlHelper);

        return contentView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        // The receiver is unregistered here because it is registered per view creation, not per
        // fragment.
        super.onDestroyView();
        if (userInfoReceiver != null) {
            getActivity().unregisterReceiver(userInfoReceiver);
        }
        unbinder.unbind();
    }

    /**
     * Login event type 1 forces a reload; type 2 passes an empty object, so the missing-key
     * branches hide the activity, level and score views and reset the school text; other types are
     * ignored.
     */
    @Subscribe
    public void onHandleLoginEvent(LoginEvent event) {
        if (event.getType() == 1) {
            loadData(true);
        } else if (event.getType() == 2) {
            onDataLoaded(new JsonObject());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("SettingFragment");
    }

    /**
     * The share image is shown only to signed-in users and is rechecked on every resume; analytics
     * page timing starts here and ends in onPause.
     */
    @Override
    public void onResume() {
        super.onResume();
        setTitle(R.string.fragment_title_setting);
        ivShareImg.setVisibility(HSApplication.isLogin() ? View.VISIBLE : View.GONE);
        MobclickAgent.onPageStart("SettingFragment");
    }

    /**
     * Becoming visible triggers a non-forced reload, but only for signed-in users.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && HSApplication.isLogin()) {
            loadData(false);
        }
    }


    /**
     * The school text and the login prompt share the profile-or-login path; the setting icon
     * always opens settings.
     */
    @OnClick({R.id.tv_mine_school, R.id.tv_mine_login, R.id.iv_mine_setting_icon})
    public void viewClick(View view) {
        switch (view.getId()) {
            case R.id.tv_mine_school:
                openProfileOrLogin();
                break;
            case R.id.tv_mine_login:
                openProfileOrLogin();
                break;
            case R.id.iv_mine_setting_icon:
                HsRouter.with(getHostContext()).to(MineSettingActivity.class).start();
                break;
        }
    }
}
