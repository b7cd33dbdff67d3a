/*
 * Shows one forum topic: a header built from the topic object and a list of reply rows built by
 * createCommentView, on top of the CommonListActivity paging. onCreate reads the intent's url,
 * type and word into the shared urlHelper and starts the first load. onTopicLoaded then copies
 * topic-level flags such as pubUser, isAdmin, canEdit, isLocked and isNotify into fields that the
 * header and the reply rows read inside their click handlers. User actions send HttpHelper
 * requests tagged with numeric codes (1 mark, 2 follow, 3 topic like, 4 reply like, 5 topic
 * delete, 6 reply delete, 7 share info, 10 occupy), and onSuccess branches on those codes. Sort,
 * author-filter and order changes write parameters into urlHelper and call loadData(true), while
 * onActivityResult and two EventBus subscriptions also trigger reloads.
 */
package com.zalsaro.ui.activity.topic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zalsaro.HSApplication;
import com.zalsaro.R;
import com.zalsaro.common.CommonListActivity;
import com.zalsaro.common.LocalJsonCache;
import com.zalsaro.common.wrapper.AppImageLoader;
import com.zalsaro.entity.SelectResult;
import com.zalsaro.event.CommenEvent;
import com.zalsaro.event.EmptyEventWithResult;
import com.zalsaro.manager.LatexTagHandler;
import com.zalsaro.network.HttpHelper;
import com.zalsaro.network.JsonObject;
import com.zalsaro.network.UrlHelper;
import com.zalsaro.ui.activity.MessagePostActivity;
import com.zalsaro.ui.activity.general.CommentPostActivity;
import com.zalsaro.ui.activity.general.SearchActivity;
import com.zalsaro.ui.activity.general.SuggestionActivity;
import com.zalsaro.ui.activity.mine.ProfileSettingActivity;
import com.zalsaro.ui.activity.mine.UserInfoActivity;
import com.zalsaro.ui.activity.study.course.SearchListActivity;
import com.zalsaro.util.PrefHelper;
import com.zalsaro.util.Utils;
import com.zalsaro.util.ViewUtils;
import com.zalsaro.widget.BottomCommentView;
import com.zalsaro.widget.BottomListDialog;
import com.zalsaro.widget.CircleImageView;
import com.zalsaro.widget.CustomDialog;
import com.zalsaro.widget.CustomNineGridAdapter;
import com.zalsaro.widget.CustomNineGridWrapper;
import com.zalsaro.widget.CustomToast;
import com.zalsaro.widget.ImageTextView;
import com.lzy.ninegrid.ImageInfo;
import com.lzy.ninegrid.NineGridView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 帖子展示
 */
public class TopicBaseViewActivity extends CommonListActivity {
    /**
     * Request path taken from the intent's "url" extra. Both the urlHelper field in onCreate and
     * the separate helper in buildRequestUrl are built from it.
     */
    private String url;
    /**
     * Intent "type" extra. When it equals "word", the word and repo_id parameters are added to the
     * request in onCreate and in buildRequestUrl.
     */
    private String type;
    private String word;
    private String repoId;
    /**
     * Request helper for the topic and reply list, created in onCreate only when an intent exists.
     * The sort dialog, the author filter, the reverse toggle and loadData add parameters to this
     * one instance. The cache clears in onDataLoaded and onSuccess also use it as their key.
     */
    private UrlHelper urlHelper;
    /**
     * Bottom bar whose count text is set by updateCommentCount. onCreate hides it, but the count
     * is still written to it after every topic or list load.
     */
    private BottomCommentView commentView;
    /**
     * pub_user of the topic while the "only author" filter is on, otherwise empty. The header
     * checkbox derives its checked state from whether this is empty, so the state survives header
     * rebuilds.
     */
    private String onlyUser;
    /**
     * Current reply order sent as the "sort" parameter. assignFloors numbers floors only for the
     * values "asc" and "desc", and onActivityResult chooses between a reload and paging based on
     * it.
     */
    private String sort;
    /**
     * Reverse-order flag flipped by the header checkbox and sent as the "reverse" parameter. It is
     * kept in a field so a rebuilt header shows the same checked state.
     */
    private boolean reverse = false;
    /**
     * Topic's reply_url. It is passed as "url" to CommentPostActivity for new replies, quoted
     * replies, "unsolved" replies and reply edits.
     */
    private String replyUrl;
    private View scrollToTopView;
    /**
     * Topic is_admin flag. In both the header and the reply rows it shows the message, delete,
     * move and occupy controls and takes part in the reward permission checks.
     */
    private boolean isAdmin;
    /**
     * Topic can_edit flag. It controls the edit button on the header and also on every reply row,
     * because createCommentView reads this same topic-level field.
     */
    private boolean canEdit;
    /**
     * Topic is_locked flag. While true, the reply, "unsolved" and bottom post buttons show the
     * locked dialog instead of opening the post screen.
     */
    public boolean isLocked = false;
    /**
     * Follow flag for the topic. The follow click and the mark click set it before their request
     * goes out, and onError flips it back only when the follow request (code 2) fails.
     */
    private boolean isNotify;
    /**
     * Follow label inside the current header. createHeaderView reassigns it on every header build,
     * so updateFollowState always draws into the header that is in the list.
     */
    private TextView notifyView;
    /**
     * Empty until onTopicLoaded. Requests that use it before then, such as the share button, send
     * an empty topic_id.
     */
    private String topicId = "";
    /**
     * Reply total from the topic or the list response. assignFloors uses it as the highest floor
     * number in "desc" order.
     */
    private int replyCount;
    /**
     * Header currently attached to the list. onTopicLoaded removes it before adding a new one, so
     * repeated topic loads do not stack headers.
     */
    private View headerView;
    private TextView topicPostView;
    /**
     * Starts as an empty string so the pubUser.equals calls made before onTopicLoaded have a
     * non-null receiver.
     */
    private String pubUser = "";
    /**
     * Current user's level from the topic's level_num. The reply reward button compares it with
     * rewardLevel.
     */
    private int userLevel;
    private String occupyId;
    /**
     * Occupy state of the topic's answer slot: 0 when occupy_id is empty, 1 when it is the current
     * user, 2 when it is someone else. The occupy button click changes it and sends it to the
     * server.
     */
    private int occupyState;
    /**
     * Topic's rewardLevel. A value of 0 is treated as 1 wherever it is compared with userLevel.
     */
    private int rewardLevel;
    /**
     * Topic's sort_list object. Its present_title labels the sort control and its list holds the
     * options, each with a "sort" value.
     */
    private JsonObject sortList;
    /**
     * Root view passed to Utils.showShareDialog when share info arrives (code 7).
     */
    private View parentView;

    /**
     * Defaults the order to "asc", so the first request sends sort=asc and assignFloors counts
     * floors upward until the sort dialog changes it.
     */
    public TopicBaseViewActivity() {
        sort = "asc";
    }

    @Override
    public int getLayoutId() {
        return R.layout.topic_view;
    }

    /**
     * Puts the given raw string on the system clipboard and shows the "copied" toast. The callers
     * pass the unrendered content or title, not the HTML-rendered text.
     */
    private void copyText(String content) {
        ClipboardManager clip = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
        clip.setText(content);
        CustomToast.show(getResources().getString(R.string.copy_success));
    }

    /**
     * Builds one reply row from the comment object and binds all of its handlers. Handlers read
     * the topic-level fields (isAdmin, canEdit, isLocked, userLevel, rewardLevel) when they are
     * clicked, not when the row is built. Rows change the comment object in place for likes, and
     * they change sort and urlHelper from the sort dialog.
     */
    @SuppressLint("InflateParams")
    @Override
    public View createCommentView(int position, View convertView, ViewGroup parent, final JsonObject comment) {
        // A new row is inflated on every call and the passed convertView is replaced, so no state
        // from a previous row carries over. This is also why no view's visibility is reset before
        // it is set below.
        convertView = getInflater().inflate(R.layout.list_line_comment, parent, false);
        // Reply id, used by delete, report, like and as the refer_id of a quoted reply.
        final String uid = comment.get("uid");
        final String userId = HSApplication.getUserInfo().getUserId();
        // isSelf compares the topic poster, not this reply's author, with the current user. The
        // reward handler below captures that meaning.
        boolean isSelf = pubUser.equals(userId);
        TextView text = (TextView) convertView.findViewById(R.id.tv_user_college);
        // The separator appears only when both a floor number and a college exist. For example,
        // floor 3 with college "A" gives the formatted floor text, then " | A". An on-top reply
        // with floor 0 shows only the college.
        String interval = "";
        if (comment.getInt("floor") > 0 && !TextUtils.isEmpty(comment.get("college"))) {
            interval = " | ";
        }
        text.setText((comment.getInt("floor") <= 0 ? "" : String.valueOf(String.format(getString(R.string.show_floor_index_view), comment.getInt("floor")))) + interval + comment.get("college"));
        ((TextView) convertView.findViewById(R.id.pub_time)).setText(comment.get("show_pub_time"));


        final TextView contentView = (TextView) convertView.findViewById(R.id.content);
        TextView tvResolveStatus = (TextView) convertView.findViewById(R.id.tv_resolve_status);
        tvResolveStatus.setText(comment.get("unsolved_state"));
        tvResolveStatus.setTextColor(Utils.getColor(R.color.color_bcbbbb));
        // Raw content string kept for copying and for the edit screen. The visible text is the
        // HTML-rendered form from getHtml.
        final String content = comment.get("content");
        if (!TextUtils.isEmpty(content)) {
            contentView.setVisibility(View.VISIBLE);
            contentView.setText(comment.getHtml("content"));
            contentView.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            contentView.setVisibility(View.GONE);
        }
        // Long press copies the raw content. The menu's "copy" item reaches the same code through
        // performLongClick.
        contentView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                copyText(content);
                return true;
            }
        });

        final boolean isOnTop = comment.getBool("ontop");

        TextView mTvSortView = (TextView) convertView.findViewById(R.id.tv_sort_view);
        // The label comes from sortList. If sort has somehow become empty, it is filled from the
        // first option, but without sending a new request.
        if (sortList != null) {
            mTvSortView.setText(sortList.get("present_title"));
            List<JsonObject> sort_list = sortList.getList();
            if (sort_list.size() > 0 && TextUtils.isEmpty(sort)) {
                sort = sort_list.get(0).get("sort");
            }
        }

        // Opens the sort option dialog. It ignores fast repeat taps and does nothing before
        // sortList has arrived with the topic.
        mTvSortView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ViewUtils.isFastClick()) {
                    return;
                }
                if (sortList == null) {
                    return;
                }
                final BottomListDialog dialog = new BottomListDialog(getActivity(), R.style.DialogTheme);
                dialog.setItems(sortList.getList());
                dialog.show();
                Window window = dialog.getWindow();
                if (window != null) {
                    // Dialog width is eleven twelfths of the screen, for example 990 px on a 1080
                    // px screen, with wrap-content height.
                    window.setLayout(HSApplication.getScreenWidth() * 11 / 12, LinearLayout.LayoutParams.WRAP_CONTENT);
                }
                dialog.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                        // The tapped position indexes the same list given to setItems. The choice
                        // is stored in both the field and urlHelper, so a later header rebuild and
                        // buildRequestUrl agree, and then the list reloads from the start.
                        dialog.dismiss();
                        List<JsonObject> sort_list = sortList.getList();
                        if (sort_list.size() > 0) {
                            sort = sort_list.get(position).get("sort");
                            urlHelper.addParam("sort", sort_list.get(position).get("sort"));
                            loadData(true);
                        }
                    }
                });
            }
        });

        // Group heading rules. The first row gets "top replies" without the sort control when it
        // is on top. A row that is first and not on top, or whose ontop differs from the row
        // before it, gets "all replies" with the sort control. Every other row hides the heading
        // container. For example, rows [top, top, normal, normal] give headings on rows 0 and 2
        // only.
        final TextView groupView = (TextView) convertView.findViewById(R.id.group);
        final View groupContainer = convertView.findViewById(R.id.groupContainer);
        if (position == 0 && isOnTop) {
            groupView.setText(R.string.topic_view_top_replay);
            mTvSortView.setVisibility(View.GONE);
            groupView.setTextColor(getResources().getColor(R.color.comment_text_color_ontop));
            groupView.setVisibility(View.VISIBLE);
        } else if ((position == 0 && !isOnTop) || (position >= 1 && (isOnTop != getDataAdapter().getItem(position - 1).getBool("ontop")))) {
            groupView.setText(R.string.topic_view_all_replay);
            mTvSortView.setVisibility(View.VISIBLE);
            groupView.setTextColor(getResources().getColor(R.color.comment_text_color_all));
            groupView.setVisibility(View.VISIBLE);
        } else {
            groupContainer.setVisibility(View.GONE);
        }
        TextView floorView = (TextView) convertView.findViewById(R.id.floor);
        // On-top replies hide the floor view. assignFloors gives them floor 0, which also drops
        // the floor text from the college line.
        if (isOnTop) {
            floorView.setVisibility(View.GONE);
        }
        ImageView avatar = (ImageView) convertView.findViewById(R.id.avatar);
        AppImageLoader.loadImageWithPlaceholder(getActivity(), avatar, comment.get("avatar"), R.drawable.default_profile);
        // True when this reply was posted by the current user. The avatar then opens the profile
        // settings screen instead of another user's info page.
        final boolean isReplyAuthor = TextUtils.equals(comment.get("pub_user"), userId);
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String user_url = comment.get("user_url");
                if (!TextUtils.isEmpty(user_url)) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), isReplyAuthor ? ProfileSettingActivity.class : UserInfoActivity.class);
                    intent.putExtra("url", user_url);
                    startActivity(intent);
                }
            }
        });

        TextView mTvNickName = (TextView) convertView.findViewById(R.id.nick_name);
        // Nicknames are cut to 12 through get(key, length). The same value gives length * 2 / 8 =
        // 3 for the last argument of each setStyle call in this row.
        final int length = 12;
        mTvNickName.setText(comment.get("nick_name", length));
        mTvNickName.setTextColor(comment.getColor("level_color"));

        ImageView mIvKind = (ImageView) convertView.findViewById(R.id.user_kind);
        String imageUrl = comment.get("level_img");
        if (!TextUtils.isEmpty(imageUrl)) {
            mIvKind.setVisibility(View.VISIBLE);
            AppImageLoader.loadImage(getActivity(), mIvKind, imageUrl);
        } else {
            mIvKind.setVisibility(View.GONE);
        }

        TextView levelView = (TextView) convertView.findViewById(R.id.level);
        // Visibility depends on the "level" field, but the text shown is "level_num".
        if (TextUtils.isEmpty(comment.get("level"))) {
            levelView.setVisibility(View.GONE);
        } else {
            levelView.setVisibility(View.VISIBLE);
            levelView.setText(comment.get("level_num"));
        }

        ImageView gender = (ImageView) convertView.findViewById(R.id.gender);
        // A gender of 1 shows the male icon. Any other value, including a missing one, shows the
        // female icon.
        if (comment.getInt("gender") == 1) {
            gender.setBackgroundResource(R.drawable.ic_gender_male);
        } else {
            gender.setBackgroundResource(R.drawable.ic_gender_female);
        }

        TextView referTextView = (TextView) convertView.findViewById(R.id.refer_text);
        View mLlReplyArea = convertView.findViewById(R.id.ll_reply_area);
        String refer_text = comment.get("refer_text");
        // The quoted text of the reply being answered is rendered as HTML, with LatexTagHandler
        // handling custom tags. The whole quote area is hidden when it is empty.
        if (!TextUtils.isEmpty(refer_text)) {
            mLlReplyArea.setVisibility(View.VISIBLE);
            referTextView.setText(Html.fromHtml(refer_text, null, new LatexTagHandler()));
            referTextView.setVisibility(View.VISIBLE);
        } else {
            mLlReplyArea.setVisibility(View.GONE);
            referTextView.setVisibility(View.GONE);
        }

        TextView mTvTopicPay = (TextView) convertView.findViewById(R.id.tv_topic_pay);
        ImageView mIvTopicPay = (ImageView) convertView.findViewById(R.id.iv_topic_pay);
        // Visibility depends on whether "button" is empty. The text is set in both cases.
        if (!TextUtils.isEmpty(comment.get("button"))) {
            mTvTopicPay.setVisibility(View.VISIBLE);
            mIvTopicPay.setVisibility(View.VISIBLE);
        } else {
            mTvTopicPay.setVisibility(View.GONE);
            mIvTopicPay.setVisibility(View.GONE);
        }
        mTvTopicPay.setText(comment.getHtml("button"));
        final String receiveActionUrl = comment.get("receive_action_url");
        mTvTopicPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The threshold is rewardLevel, or 1 when it is 0. The topic poster at or below
                // the threshold opens the "self" receive action. The poster above it opens the
                // reward action only if also admin. Anyone else opens the reward action only when
                // admin and above the threshold. For example, with rewardLevel 0, a poster at
                // level 1 receives, while a poster at level 2 needs isAdmin.
                if (isSelf) {
                    if (userLevel <= (rewardLevel == 0 ? 1 : rewardLevel)) {
                        Utils.startAction(getActivity(), "self", receiveActionUrl);
                    } else if (isAdmin) {
                        Bundle bundle = new Bundle();
                        bundle.putString("topic_id", topicId);
                        Utils.startAction(getActivity(), comment.get("reward_action"), comment.get("reward_action_url"), bundle, null);
                    }
                } else {
                    if (isAdmin && userLevel > (rewardLevel == 0 ? 1 : rewardLevel)) {
                        Bundle bundle = new Bundle();
                        bundle.putString("topic_id", topicId);
                        Utils.startAction(getActivity(), comment.get("reward_action"), comment.get("reward_action_url"), bundle, null);
                    }
                }
            }
        });

        // Raw image string kept for the edit screen. Utils.splitImageUrls turns it into the list
        // of URLs shown in the grid.
        final String images = comment.get("images");
        ArrayList<String> imageUrls = Utils.splitImageUrls(images);

        NineGridView nineGridView = (NineGridView) convertView.findViewById(R.id.nine_grid_view_item);
        List<ImageInfo> imageInfo = new ArrayList<>();
        // Each URL is expanded with Utils.getFullUrl and used as both the full-size and the
        // thumbnail address.
        for (String url : imageUrls) {
            ImageInfo info = new ImageInfo();
            info.setBigImageUrl(Utils.getFullUrl(url));
            info.setThumbnailUrl(Utils.getFullUrl(url));
            imageInfo.add(info);
        }
        //设置图片加载器
        NineGridView.setImageLoader(new NineGridView.ImageLoader() {
            @Override
            public void onDisplayImage(Context context, ImageView imageView, String url) {
                // GIF URLs get the "animated" tag text. Others clear it so a tag from an earlier
                // image does not remain.
                if (url.endsWith(".gif")) {
                    ((CustomNineGridWrapper) imageView).setTagText("动图");
                } else ((CustomNineGridWrapper) imageView).setTagText("");
                AppImageLoader.loadImageWithPlaceholder(context, imageView, url, R.drawable.default_image);
            }

            @Override
            public Bitmap getCacheImage(String url) {
                // The one-element array lets the callback store the bitmap. The method returns
                // whatever the array holds when fetchBitmap returns, which is null if the callback
                // has not run by then.
                final Bitmap[] bitmaps = {null};
                AppImageLoader.fetchBitmap(getActivity(), Utils.getFullUrl(url), R.drawable.default_image, new AppImageLoader.OnGetBitmap() {
                    @Override
                    public boolean onLoadFailed(Drawable d) {
                        return false;
                    }

                    @Override
                    public boolean onBitmapReady(Bitmap bitmap) {
                        bitmaps[0] = bitmap;
                        return false;
                    }
                });
                return bitmaps[0];
            }
        });
        nineGridView.setAdapter(new CustomNineGridAdapter(getActivity(), imageInfo));
//设置单张图实际尺寸。
        nineGridView.setSingleImageSize(HSApplication.getScreenWidth() / 3);


        ImageTextView mITvDeleteItem = (ImageTextView) convertView.findViewById(R.id.itv_delete_item);
        ImageTextView mITvEditBtn = (ImageTextView) convertView.findViewById(R.id.itv_edit_btn);

        ImageTextView messageView = (ImageTextView) convertView.findViewById(R.id.message);
        // On the current user's own reply the message button is hidden. On other users' replies
        // the delete item is hidden. A reply with no pub_user also loses the message button.
        if (TextUtils.equals(comment.get("pub_user"), userId)) {
            messageView.setVisibility(View.GONE);
        } else {
            mITvDeleteItem.setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(comment.get("pub_user"))) {
            messageView.setVisibility(View.GONE);
        }

        // For admins these settings override the rules just applied. The delete item is hidden,
        // the message button shows even on the admin's own reply, and the separate delete view is
        // shown and asks for confirmation through deleteReply.
        if (isAdmin) {
            mITvDeleteItem.setVisibility(View.GONE);
            messageView.setVisibility(View.VISIBLE);
            messageView.setStyle(R.drawable.comment_message,
                    getString(R.string.popwindow_show_message), R.color.text_color_note, length * 2 / 8);
            messageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), MessagePostActivity.class);
                    intent.putExtra("user_read", comment.get("pub_user"));
                    startActivity(intent);
                }
            });

            ImageTextView deleteView = (ImageTextView) convertView.findViewById(R.id.delete);
            deleteView.setVisibility(View.VISIBLE);
            deleteView.setStyle(R.drawable.comment_delete, getString(R.string.popwindow_show_del),
                    R.color.text_color_note, length * 2 / 8);
            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteReply(uid);
                }
            });
        }
        // Edit opens CommentPostActivity in edit mode with the reply's raw content, images and id,
        // using request 9. onActivityResult reloads the list when that request returns OK.
        if (canEdit) {
            mITvEditBtn.setVisibility(View.VISIBLE);
            mITvEditBtn.setStyle(R.drawable.menu_normal_edit, "编辑", R.color.text_color_note, length * 2 / 8);
            mITvEditBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), CommentPostActivity.class);
                    intent.putExtra("title", "编辑回帖");
                    intent.putExtra("url", replyUrl);
                    intent.putExtra("value", content);
                    intent.putExtra("images", images);
                    intent.putExtra("is_edit", true);
                    intent.putExtra("reply_id", comment.get("uid"));
                    startActivityForResult(intent, 9);
                }
            });
        } else {
            mITvEditBtn.setVisibility(View.GONE);
        }

        View mIvMenuMore = convertView.findViewById(R.id.iv_menu_more);
        // Builds the overflow menu each time it opens. Copy and report are always present, and
        // delete is added only for the current user's own reply. The click handler matches on the
        // action string, not the position, so the item order can change without breaking dispatch.
        mIvMenuMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final BottomListDialog dialog = new BottomListDialog(getActivity(), R.style.DialogTheme);
                final List<JsonObject> menuItems = new ArrayList<>();
                JsonObject copy = new JsonObject();
                copy.put("title", "复制");
                copy.put("action", "copy");
                menuItems.add(copy);
                JsonObject report = new JsonObject();
                report.put("title", "举报");
                report.put("action", "report");
                menuItems.add(report);

                if (TextUtils.equals(comment.get("pub_user"), userId)) {
                    JsonObject delete = new JsonObject();
                    delete.put("title", "删除");
                    delete.put("action", "delete");
                    menuItems.add(delete);
                }

                dialog.setItems(menuItems);
                dialog.show();
                Window window = dialog.getWindow();
                if (null != window) {
                    window.setLayout(HSApplication.getScreenWidth() * 11 / 12,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                }
                dialog.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                        dialog.dismiss();
                        JsonObject item = menuItems.get(position);
                        if (TextUtils.equals(item.get("action"), "copy")) {
                            contentView.performLongClick();
                        } else if (TextUtils.equals(item.get("action"), "report")) {
                            Intent intent = new Intent(getActivity(), SuggestionActivity.class);
                            // Report type "12" marks a reply, while the header uses "11" for the
                            // topic. refer_id is the reply id.
                            intent.putExtra("type", "12");
                            intent.putExtra("refer_id", uid);
                            startActivity(intent);
                        } else if (TextUtils.equals(item.get("action"), "delete")) {
                            deleteReply(uid);
                        }
                    }
                });
            }
        });

        final ImageTextView likeView = (ImageTextView) convertView.findViewById(R.id.like);
        likeView.setStyle(R.drawable.ic_topic_like_default, comment.get("like_count"), R.color.color_626262, length * 2 / 8);
        likeView.setFocusedStyle(R.drawable.ic_topic_like_press, comment.get("like_count"), R.color.color_626262);
        likeView.setFocused(comment.getBool("is_liked"));
        // The like is applied locally first. The state and count are written back into the comment
        // object and the label, then topic/likeReply is sent as code 4. For example, 5 likes not
        // liked becomes 6 liked, and a second tap returns to 5. onSuccess only shows the message
        // and clears the cache for code 4.
        likeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean like = !likeView.getFocused();
                comment.put("is_liked", like);
                comment.put("like_count", (like ? 1 : -1) + comment.getInt("like_count"));
                likeView.setText(comment.get("like_count"));
                likeView.setFocused(like);

                UrlHelper urlHelper = new UrlHelper("topic/likeReply");
                urlHelper.addParam("reply_id", uid);
                urlHelper.addParam("value", like);

                new HttpHelper(4, getActivity()).request(urlHelper, TopicBaseViewActivity.this);
            }
        });

        ImageTextView mITvReplyBtn = (ImageTextView) convertView.findViewById(R.id.reply);
        mITvReplyBtn.setStyle(R.drawable.ic_topic_item_reply, getString(R.string.popwindow_show_refer),
                R.color.color_626262, length * 2 / 8);
        // Quoted reply. It opens CommentPostActivity with this reply's id as refer_id and a quote
        // of the nickname and content cut to 70 characters, using request 1002. A locked topic
        // only shows the locked dialog.
        mITvReplyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLocked) {
                    new CustomDialog.Builder(getActivity()).setMessage(R.string.topic_locked_message).setPositiveButton(R.string.ok, null).create().show();
                    return;
                }
                Intent intent = new Intent(getActivity(), CommentPostActivity.class);
                intent.putExtra("title", getString(R.string.title_post_comment_topic));
                intent.putExtra("refer_id", uid);
                intent.putExtra("url", replyUrl);
                String content = Utils.ellipsize(comment.get("content"), 70, "...");
                intent.putExtra("refer_text", String.format(getString(R.string.show_forum_refer_text), comment.get("nick_name"), content));
                startActivityForResult(intent, 1002);
            }
        });

        View layoutAd = convertView.findViewById(R.id.ll_ad);
        // The optional ad shows an underlined title. A color of 0 keeps the layout's text color.
        // Only the title text is clickable here, while the header binds the whole ad layout.
        final JsonObject ad = comment.getJsonObject("ad");
        if (ad != null) {
            layoutAd.setVisibility(View.VISIBLE);
            TextView tvAd = (TextView) convertView.findViewById(R.id.tv_ad);
            SpannableString spannableString = new SpannableString(ad.get("title"));
            spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            tvAd.setText(spannableString);
            int ad_color = ad.getColor("color");
            if (ad_color != 0) {
                tvAd.setTextColor(ad_color);
            }
            tvAd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.startAction(getActivity(), ad.get("action"), ad.get("action_url"), null, ad);
                }
            });
        } else {
            layoutAd.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Shows the back-to-top button once the first visible position is greater than 3, that is from
     * position 4 on, and hides it again above that.
     */
    @Override
    public void onListScroll(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onListScroll(firstVisibleItem, visibleItemCount, totalItemCount);
        if (scrollToTopView != null) {
            // 滚动超过三项后显示回到顶部按钮
            if (get().getFirstVisiblePosition() > 3) {
                scrollToTopView.setVisibility(View.VISIBLE);
            } else {
                scrollToTopView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Asks for confirmation, then sends topic/deleteReply as code 6. On success the list reloads
     * and the comment count is taken from the response's reply_count.
     */
    private void deleteReply(final String replyId) {
        new CustomDialog.Builder(getActivity())
                .setMessage(getString(R.string.forum_message_delete))
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UrlHelper urlHelper = new UrlHelper("topic/deleteReply");
                        urlHelper.addParam("reply_id", replyId);
                        new HttpHelper(6, getActivity()).request(urlHelper, TopicBaseViewActivity.this);
                    }
                }).setNegativeButton(R.string.cancel, null).create().show();

    }

    /**
     * Asks for confirmation, then sends topic/deleteTopic as code 5. On success the activity
     * finishes. The parameter hides the field, but every caller here passes the field's value.
     */
    private void deleteTopic(final String topicId) {
        new CustomDialog.Builder(getActivity())
                .setMessage(getString(R.string.forum_message_delete))
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UrlHelper urlHelper = new UrlHelper("topic/deleteTopic");
                        urlHelper.addParam("topic_id", topicId);
                        new HttpHelper(5, getActivity()).request(urlHelper, TopicBaseViewActivity.this);
                    }
                }).setNegativeButton(R.string.cancel, null).create().show();

    }

    /**
     * Left empty because the rows bind their own avatar, menu, like and reply handlers.
     */
    @Override
    public void onListItemClick(View view, int position, long id, JsonObject item) {
    }

    /**
     * Takes reply_count from each list response for the bottom count and for later desc floor
     * numbering, and drops the cached copy stored under urlHelper.
     */
    @Override
    public void onDataLoaded(JsonObject json) {
        replyCount = json.getInt("reply_count");
        updateCommentCount(replyCount);
        LocalJsonCache.remove(urlHelper);
    }

    /**
     * Current bookmark state. The mark click sends its negation, and the follow click sends it
     * unchanged.
     */
    private boolean isMarked = false;

    /**
     * Stores the mark state, refreshes the title bar, swaps the mark icon and rebinds its click.
     * The click sends both value and notify as the opposite of isMarked, so marking also follows
     * and unmarking also unfollows. Called from onTopicLoaded and, with the toggled value, from
     * onSuccess for code 1.
     */
    private void updateMarkState(boolean marked) {
        isMarked = marked;
        refreshTitleBar();

        int icRes = isMarked ? R.drawable.ic_topic_mark_check : R.drawable.ic_topic_mark_default;
        ImageView mIvTopicMark = (ImageView) findViewById(R.id.iv_topic_mark);
        mIvTopicMark.setImageResource(icRes);

        mIvTopicMark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UrlHelper urlHelper = new UrlHelper("topic/mark");
                urlHelper.addParam("topic_id", topicId);
                urlHelper.addParam("value", !isMarked);
                urlHelper.addParam("notify", !isMarked);

                // isNotify is set before the request. The mark and follow icons are only updated
                // in onSuccess for code 1.
                isNotify = !isMarked;
                new HttpHelper(1, TopicBaseViewActivity.this).request(urlHelper, TopicBaseViewActivity.this);
            }
        });

    }

    /**
     * Draws the follow label as "followed" in gray, or "+ follow" in blue, from the parameter,
     * which hides the field. It posts to the UI thread and writes to whatever notifyView the
     * current header assigned.
     */
    private void updateFollowState(final boolean isNotify) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isNotify) {
                    notifyView.setText("已关注");
                    notifyView.setTextColor(getResources().getColor(R.color.gray));
                    notifyView.setBackgroundResource(R.drawable.bg_gray_selected);
                } else {
                    notifyView.setText("+ 关注本帖");
                    notifyView.setTextColor(getResources().getColor(R.color.tab_talk_blue));
                    notifyView.setBackgroundResource(R.drawable.blue_border_selector);
                }
            }
        });

    }

    /**
     * Runs for every successful request. It clears the list divider and branches on the request
     * code. Codes not listed here only reach super, which is called last in every case.
     */
    @Override
    public void onSuccess(JsonObject json, int requestCode) {
        get().setDivider(null);

        if (requestCode == 1) {
            // Marking drops the cached topic and the cached mark list (mark_list.php with type 1),
            // flips the mark icon, and redraws the follow label from the isNotify value the mark
            // click already set.
            LocalJsonCache.remove(urlHelper);
            UrlHelper mark = new UrlHelper("mark_list.php");
            mark.addParam("type", 1);
            LocalJsonCache.remove(mark);
            CustomToast.show(json.get("msg"));
            // The local variable hides the field. It holds the flipped value that updateMarkState
            // stores back into the field.
            boolean isMarked = !this.isMarked;
            updateMarkState(isMarked);
            updateFollowState(this.isNotify);
        } else if (requestCode == 2) {
            // Follow success keeps the isNotify value flipped by the click and redraws the label.
            // The flip is undone in onError instead.
            LocalJsonCache.remove(urlHelper);
            CustomToast.show(json.get("msg"));
            updateFollowState(this.isNotify);
        } else if (requestCode == 3 ||
                requestCode == 4) {
            LocalJsonCache.remove(urlHelper);
            CustomToast.show(json.get("msg"));
        } else if (requestCode == 6) {
            // After a reply is deleted, the list reloads from the start and the count uses the
            // server's reply_count from this response.
            loadData(true);
            LocalJsonCache.remove(urlHelper);
            updateCommentCount(json.getInt("reply_count"));
            CustomToast.show(json.get("msg"));
        } else if (requestCode == 5) {
            LocalJsonCache.remove(urlHelper);
            CustomToast.show(json.get("msg"));
            // The topic is gone, so the screen closes after the toast.
            finish();
        }else if ( requestCode == 7) {
            // Code 7 carries the share payload and opens the share dialog anchored on parentView,
            // with the "topic" type and topicId.
            Utils.showShareDialog(getActivity(), parentView, json, this, "topic", topicId);
        } else if (requestCode == Utils.TYPE_SHARE_REPORT) {
            CustomToast.show(json.get("msg"));
        } else if (requestCode == 10) {
            CustomToast.show(json.get("msg"));
        }
        super.onSuccess(json, requestCode);
    }

    /**
     * Writes a "floor" value into each reply. On-top replies get 0. Other replies count up from 1
     * in "asc" order and down from replyCount in "desc" order, both shifted by the number of
     * on-top replies, which assumes those come first. For example, [top, top, a, b] in asc gives
     * a=1 and b=2. In desc with replyCount 10 it gives a=10 and b=9. A sort value other than these
     * two leaves floors unset.
     */
    @Override
    public void assignFloors(List<JsonObject> comments) {
        int topCount = 0;
        for (int i = 0; i < comments.size(); i++) {
            if (comments.get(i).getBool("ontop")) {
                topCount++;
            }
        }
        for (int i = 0; i < comments.size(); i++) {
            JsonObject comment = comments.get(i);
            if (!comment.getBool("ontop")) {
                if (TextUtils.equals(sort, "asc")) {
                    comment.put("floor", topCount > 0 ? i + 1 - topCount : i + 1);
                } else if (TextUtils.equals(sort, "desc")) {
                    comment.put("floor", topCount > 0 ? replyCount - i + topCount : replyCount - i);
                }

            } else {
                if (TextUtils.equals(sort, "asc")) {
                    comment.put("floor", 0);
                } else if (TextUtils.equals(sort, "desc")) {
                    comment.put("floor", 0);
                }

            }


        }
    }

    /**
     * Only a failed follow request (code 2) flips isNotify back. The label was never redrawn for
     * that request, so no redraw is needed.
     */
    @Override
    public boolean onError(JsonObject json, int requestCode, boolean netError) {

        // The loading indicator is hidden before the base class handles the result.
        hideLoading();
        if (requestCode == 2) {
            isNotify = !isNotify;
        }
        return super.onError(json, requestCode, netError);
    }


    /**
     * Lets the anonymous listeners reach the activity, because inside them "this" refers to the
     * listener.
     */
    @Override
    public Activity getActivity() {
        return this;
    }

    /**
     * Copies the topic-level flags into fields before createHeaderView runs, because the header
     * reads pubUser, isAdmin, canEdit, isNotify, onlyUser and reverse while it is built. The old
     * header is removed before the new one is added. The bottom hint then switches to the locked
     * message, and the count is refreshed from reply_count.
     */
    @Override
    public void onTopicLoaded(final JsonObject topic) {
        topicId = topic.get("uid");
        replyUrl = topic.get("reply_url");
        updateMarkState(topic.getBool("is_marked"));
        isLocked = topic.getBool("is_locked");
        get().removeHeaderView(headerView);
        pubUser = topic.get("pub_user");
        isAdmin = topic.getBool("is_admin");
        userLevel = topic.getInt("level_num");
        canEdit = topic.getBool("can_edit");
        isNotify = topic.getBool("is_notify");
        rewardLevel = topic.getInt("rewardLevel");
        sortList = topic.getJsonObject("sort_list");
        headerView = createHeaderView(topic);
        get().addHeaderView(headerView);
        topicPostView.setText(isLocked ? getString(R.string.topic_locked_message) : getString(R.string.show_hint_forum_replay));
        replyCount = topic.getInt("reply_count");
        updateCommentCount(replyCount);
    }

    /**
     * A refresh adds data_ver=0 to the shared urlHelper before the request. Every load, first or
     * paged, then requests with the same urlHelper.
     */
    @Override
    public void loadData(boolean refresh) {
        super.loadData(refresh);
        if (refresh) {
            urlHelper.addParam("data_ver", 0);
        }
        new HttpHelper(this).request(urlHelper, this);
    }

    /**
     * Builds the topic header. The question line and notifyView are always set up. When hide_head
     * is 1, everything else is skipped, including the follow label state and its click. Otherwise
     * title, author, content, images, reward, like, admin tools, menu, follow and the two list
     * toggles are bound.
     */
    @SuppressLint("InflateParams")
    public View createHeaderView(final JsonObject topic) {
        View headView = getInflater().inflate(R.layout.topic_view_header_view, null, false);
        View hideHeadView = headView.findViewById(R.id.hide_headview);
        notifyView = (TextView) headView.findViewById(R.id.notify);
        TextView questionNameView = (TextView) headView.findViewById(R.id.question);
        String question_name = topic.get("question_name");
        final String uid = topic.get("uid");
        // With no question_name the line still shows, with a fixed "no linked question" text and
        // no click.
        if (!TextUtils.isEmpty(question_name)) {
            questionNameView.setVisibility(View.VISIBLE);
            questionNameView.setText(question_name);
            questionNameView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Utils.startAction(getActivity(), topic.get("question_action"), topic.get("question_url"));

                }
            });
        } else {
            questionNameView.setVisibility(View.VISIBLE);
            questionNameView.setText("本帖无关联题目");
        }
        if (topic.getInt("hide_head") == 1) {
            hideHeadView.setVisibility(View.GONE);
        } else {
            final String userId = HSApplication.getUserInfo().getUserId();
            // In the header, isSelf means the current user posted the topic. It selects the
            // profile screen on avatar click, the reward button, the delete item and the delete
            // menu entry.
            final boolean isSelf = pubUser.equals(userId);
            TextView title = (TextView) headView.findViewById(R.id.title);
            // The title is rendered from HTML and flattened to plain text, so long-press copying
            // and the edit screen get the text without markup.
            final String mTitle = topic.getHtml("title").toString();
            title.setText(mTitle);
            title.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    copyText(mTitle);
                    return true;
                }
            });

            TextView text = (TextView) headView.findViewById(R.id.tv_user_college);
            String interval = "";
            // The separator is added only when both the owner label resource and the college are
            // non-empty.
            if (!TextUtils.isEmpty(getString(R.string.topic_view_header_owner)) &&
                    !TextUtils.isEmpty(topic.get("college"))) {
                interval = " | ";
            }
            text.setText(String.valueOf(getString(R.string.topic_view_header_owner) +
                    interval + topic.get("college")));

            ((TextView) headView.findViewById(R.id.pub_time)).setText(topic.get("show_pub_time"));

            final TextView contentView = (TextView) headView.findViewById(R.id.content);
            final String content = topic.get("content");
            // The content is set only when non-empty. Otherwise the layout's default text stays in
            // the view.
            if (!TextUtils.isEmpty(content)) {
                contentView.setText(topic.getHtml("content"));
            }
            contentView.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    copyText(content);
                    return true;
                }
            });

            TextView mTvTopicRecommit = (TextView) headView.findViewById(R.id.tv_topic_recommit);
            mTvTopicRecommit.setText(topic.get("unsolved"));
            // Opens a reply marked "unsolved" with a fixed prompt as refer_text, using request
            // 1001, so onActivityResult handles it like a normal new reply. A locked topic only
            // shows the locked dialog.
            mTvTopicRecommit.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (isLocked) {
                        new CustomDialog.Builder(getActivity()).setMessage(R.string.topic_locked_message).setPositiveButton(R.string.ok, null).create().show();
                        return;
                    }

                    Intent intent = new Intent(getActivity(), CommentPostActivity.class);
                    intent.putExtra("title", getString(R.string.title_post_comment_topic));
                    intent.putExtra("url", replyUrl);
                    intent.putExtra("refer_text", "请详细描述相关问题不懂的原因，以便我们为您更好的服务！");
                    intent.putExtra("unsolved", "unsolved");
                    startActivityForResult(intent, 1001);
                    overridePendingTransition(R.anim.enter_from_down,
                            R.anim.keep_activity);
                }
            });

            final CircleImageView avatar = (CircleImageView) headView.findViewById(R.id.avatar);
            // The header avatar URL goes through Utils.getFullUrl, while the reply rows load their
            // avatar field as given.
            AppImageLoader.loadImageWithPlaceholder(getActivity(), avatar, Utils.getFullUrl(topic.get("avatar")), R.drawable.default_profile);

            avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String user_url = topic.get("user_url");
                    if (!TextUtils.isEmpty(user_url)) {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), isSelf ? ProfileSettingActivity.class : UserInfoActivity.class);
                        intent.putExtra("url", user_url);
                        startActivity(intent);
                    }
                }
            });
            final TextView nickName = (TextView) headView.findViewById(R.id.nick_name);
            final int length = 12;
            nickName.setText(topic.get("nick_name", length));
            nickName.setTextColor(topic.getColor("level_color"));
            ImageView mIvKind = (ImageView) headView.findViewById(R.id.user_kind);
            String imageUrl = topic.get("level_img");
            if (!TextUtils.isEmpty(imageUrl)) {
                mIvKind.setVisibility(View.VISIBLE);
                AppImageLoader.loadImage(getActivity(), mIvKind, imageUrl);
            } else {
                mIvKind.setVisibility(View.GONE);
            }
            // Tapping the nickname behaves like tapping the avatar.
            nickName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    avatar.performClick();
                }
            });

            TextView levelView = (TextView) headView.findViewById(R.id.level);
            if (TextUtils.isEmpty(topic.get("level"))) {
                levelView.setVisibility(View.GONE);
            } else {
                levelView.setVisibility(View.VISIBLE);
                levelView.setText(topic.get("level_num"));
            }

            ImageView gender = (ImageView) headView.findViewById(R.id.gender);
            if (topic.getInt("gender") == 1) {
                gender.setBackgroundResource(R.drawable.ic_gender_male);
            } else {
                gender.setBackgroundResource(R.drawable.ic_gender_female);
            }

            final String images = topic.get("images");
            ArrayList<String> imageUrls = Utils.splitImageUrls(images);

            NineGridView nineGridView = (NineGridView) headView.findViewById(R.id.nine_grid_view_head);

            List<ImageInfo> imageInfo = new ArrayList<>();
            for (String url : imageUrls) {
                ImageInfo info = new ImageInfo();
                info.setBigImageUrl(Utils.getFullUrl(url));
                info.setThumbnailUrl(Utils.getFullUrl(url));
                imageInfo.add(info);
            }

            //设置图片加载器
            NineGridView.setImageLoader(new NineGridView.ImageLoader() {
                @Override
                public void onDisplayImage(Context context, ImageView imageView, String url) {
                    if (url.endsWith(".gif")) {
                        ((CustomNineGridWrapper) imageView).setTagText("动图");
                    } else ((CustomNineGridWrapper) imageView).setTagText("");
                    AppImageLoader.loadImageWithPlaceholder(context, imageView, url, R.drawable.default_image);
                }

                @Override
                public Bitmap getCacheImage(String url) {
                    final Bitmap[] bitmaps = {null};
                    AppImageLoader.fetchBitmap(getActivity(), Utils.getFullUrl(url), R.drawable.default_image, new AppImageLoader.OnGetBitmap() {
                        @Override
                        public boolean onLoadFailed(Drawable d) {
                            return false;
                        }

                        @Override
                        public boolean onBitmapReady(Bitmap bitmap) {
                            bitmaps[0] = bitmap;
                            return false;
                        }
                    });
                    return bitmaps[0];
                }
            });

            nineGridView.setAdapter(new CustomNineGridAdapter(getActivity(), imageInfo));
//设置单张图实际尺寸。
            nineGridView.setSingleImageSize(HSApplication.getScreenWidth() / 3);
            RecyclerView rvPicList = (RecyclerView) headView.findViewById(R.id.rv_pic_list);


            // Report type "11" marks the topic itself, with topicId as refer_id.
            View report = headView.findViewById(R.id.report);
            report.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), SuggestionActivity.class);
                    intent.putExtra("type", "11");
                    intent.putExtra("refer_id", topicId);
                    startActivity(intent);
                }
            });

            TextView mTvTopicPay = (TextView) headView.findViewById(R.id.tv_topic_pay);
            ImageView mIvTopicPay = (ImageView) headView.findViewById(R.id.iv_topic_pay);
            // The reward button shows when the topic is a reward topic, or when the current user
            // posted it. Its click always opens the topic's reward action with topic_id in the
            // bundle.
            if (topic.getBool("is_reward")) {
                mTvTopicPay.setVisibility(View.VISIBLE);
                mIvTopicPay.setVisibility(View.VISIBLE);
            } else if (isSelf) {
                mTvTopicPay.setVisibility(View.VISIBLE);
                mIvTopicPay.setVisibility(View.VISIBLE);
            } else {
                mTvTopicPay.setVisibility(View.GONE);
                mIvTopicPay.setVisibility(View.GONE);
            }
            mTvTopicPay.setText(topic.getHtml("reward_amount"));
            mTvTopicPay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("topic_id", topicId);
                    Utils.startAction(getActivity(), topic.get("reward_action"), topic.get("reward_action_url"), bundle, null);
                }
            });

            final String bad_url = topic.get("bad_url");


            final ImageTextView likeView = (ImageTextView) headView.findViewById(R.id.like);
            likeView.setStyle(R.drawable.ic_topic_like_default, topic.get("like_count"), R.color.color_626262, length * 2 / 8);
            likeView.setFocusedStyle(R.drawable.ic_topic_like_press, topic.get("like_count"), R.color.color_626262);
            likeView.setFocused(topic.getBool("is_liked"));
            // Same local-first like as on replies. The topic object and label change before
            // topic/likeTopic is sent as code 3.
            likeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean like = !likeView.getFocused();
                    topic.put("is_liked", like);
                    topic.put("like_count", (like ? 1 : -1) + topic.getInt("like_count"));
                    likeView.setText(topic.get("like_count"));
                    likeView.setFocused(like);

                    UrlHelper urlHelper = new UrlHelper("topic/likeTopic");
                    urlHelper.addParam("topic_id", topicId);
                    urlHelper.addParam("value", like);

                    new HttpHelper(3, getActivity()).request(urlHelper, TopicBaseViewActivity.this);
                }
            });

            ImageTextView mITvDeleteItem = (ImageTextView) headView.findViewById(R.id.itv_delete_item);
            ImageTextView mITvMoveBtn = (ImageTextView) headView.findViewById(R.id.itv_move_btn);

            ImageTextView messageView = (ImageTextView) headView.findViewById(R.id.message);
            ImageTextView mITvEditBtn = (ImageTextView) headView.findViewById(R.id.itv_edit_btn);
            final ImageTextView mITvReplyBtn = (ImageTextView) headView.findViewById(R.id.itv_reply_btn);
            // The poster does not see the message button and other users do not see the delete
            // item. An empty pub_user also hides the message button.
            if (isSelf) {
                messageView.setVisibility(View.GONE);
            } else {
                mITvDeleteItem.setVisibility(View.GONE);
            }
            if (TextUtils.isEmpty(topic.get("pub_user"))) {
                messageView.setVisibility(View.GONE);
            }

            TextView mTvBoard = (TextView) headView.findViewById(R.id.board);
            String board_name = topic.get("board_name");
            // The board link shows the board name followed by " >" and opens the board action.
            // Without a board name it is hidden.
            if (!TextUtils.isEmpty(board_name)) {
                mTvBoard.setVisibility(View.VISIBLE);
                mTvBoard.setSelected(true);
                mTvBoard.setText(board_name + " >");
                mTvBoard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Utils.startAction(getActivity(), topic.get("board_action"), topic.get("board_url"));
                    }
                });
            } else {
                mTvBoard.setVisibility(View.GONE);
            }


            // Admin tools replace the delete item with move, delete and message buttons, and add
            // the occupy button.
            if (isAdmin) {
                mITvDeleteItem.setVisibility(View.GONE);
                mITvMoveBtn.setVisibility(View.VISIBLE);
                mITvMoveBtn.setStyle(R.drawable.comment_move, "移动",
                        R.color.text_color_note, length * 2 / 8);
                // Move saves topicId under "move_id" in preferences, then opens a single-select
                // search on the topic's move_url as request 8. onActivityResult reads the chosen
                // result or clears "move_id" on failure.
                mITvMoveBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PrefHelper.putString("move_id", topicId);
                        Intent intent = new Intent(TopicBaseViewActivity.this, SearchActivity.class);
                        intent.putExtra("url", topic.get("move_url"));
                        intent.putExtra("isSingle", true);
                        intent.putExtra("title", getString(R.string.search_title_material));
                        intent.putExtra("hint", getString(R.string.search_hint_material));
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivityForResult(intent, 8);
                    }
                });

                ImageTextView deleteView = (ImageTextView) headView.findViewById(R.id.delete);
                deleteView.setVisibility(View.VISIBLE);
                deleteView.setStyle(R.drawable.comment_delete, getString(R.string.popwindow_show_del),
                        R.color.text_color_note, length * 2 / 8);
                deleteView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteTopic(topicId);
                    }
                });

                messageView.setVisibility(View.VISIBLE);
                messageView.setStyle(R.drawable.comment_message,
                        getString(R.string.popwindow_show_message), R.color.text_color_note, length * 2 / 8);
                messageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), MessagePostActivity.class);
                        intent.putExtra("user_read", topic.get("pub_user"));
                        startActivity(intent);
                    }
                });

                mITvReplyBtn.setVisibility(View.VISIBLE);
                occupyId = topic.get("occupy_id");
                String occupy = "我来答";
                if (TextUtils.isEmpty(occupyId)) {
                    occupyState = 0;
                    occupy = "我来答";
                } else if (TextUtils.equals(HSApplication.getUserInfo().getUserId(), occupyId)) {
                    occupy = "我在答";
                    occupyState = 1;
                } else {
                    occupy = "有人答";
                    occupyState = 2;
                }

                mITvReplyBtn.setStyle(occupyState > 0 ? R.drawable.topic_isreplying : R.drawable.topic_i_reply, occupy,
                        R.color.text_color_note, length * 2 / 8);
                mITvReplyBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap on state 1 releases the slot to 0. A tap on 0 or 2 claims it as 1,
                        // so taking the slot from another answerer is one tap. The new value is
                        // sent as code 10 and the button is redrawn at once, before any reply,
                        // with only the 0 and 1 labels.
                        if (occupyState == 1) {
                            occupyState = 0;
                        } else {
                            occupyState = 1;
                        }
                        UrlHelper urlHelper = new UrlHelper("topic/occupy");
                        urlHelper.addParam("value", occupyState);
                        urlHelper.addParam("topic_id", topicId);

                        new HttpHelper(10, getActivity()).request(urlHelper, TopicBaseViewActivity.this);
                        mITvReplyBtn.setStyle(occupyState > 0 ? R.drawable.topic_isreplying : R.drawable.topic_i_reply,
                                occupyState > 0 ? "我在答" : "我来答", R.color.text_color_note, length * 2 / 8);
                    }
                });
            }

            // Edit opens TopicPostActivity with the plain title, raw content, images and topic id
            // as request 9. onActivityResult reloads the list when it returns OK.
            if (canEdit) {
                mITvEditBtn.setVisibility(View.VISIBLE);
                mITvEditBtn.setStyle(R.drawable.menu_normal_edit, "编辑", R.color.text_color_note, length * 2 / 8);
                mITvEditBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(TopicBaseViewActivity.this, TopicPostActivity.class);
                        intent.putExtra("title", mTitle);
                        intent.putExtra("value", content);
                        intent.putExtra("topic_id", topicId);
                        intent.putExtra("images", images);
                        intent.putExtra("is_edit", true);
                        startActivityForResult(intent, 9);
                    }
                });
            } else {
                mITvEditBtn.setVisibility(View.GONE);
            }

            View mIvMenuMore = headView.findViewById(R.id.iv_menu_more);
            // The header menu offers copy and report always, and delete only to the poster. Copy
            // reuses the content long press. Report sends the topic's uid with type "11".
            mIvMenuMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final BottomListDialog dialog = new BottomListDialog(getActivity(), R.style.DialogTheme);
                    final List<JsonObject> menuItems = new ArrayList<>();
                    JsonObject copy = new JsonObject();
                    copy.put("title", "复制");
                    copy.put("action", "copy");
                    menuItems.add(copy);
                    JsonObject report = new JsonObject();
                    report.put("title", "举报");
                    report.put("action", "report");
                    menuItems.add(report);

                    if (isSelf) {
                        JsonObject delete = new JsonObject();
                        delete.put("title", "删除");
                        delete.put("action", "delete");
                        menuItems.add(delete);
                    }

                    dialog.setItems(menuItems);
                    dialog.show();
                    Window window = dialog.getWindow();
                    if (null != window) {
                        window.setLayout(HSApplication.getScreenWidth() * 11 / 12,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                    }
                    dialog.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                            dialog.dismiss();
                            JsonObject item = menuItems.get(position);
                            if (TextUtils.equals(item.get("action"), "copy")) {
                                contentView.performLongClick();
                            } else if (TextUtils.equals(item.get("action"), "report")) {
                                Intent intent = new Intent(getActivity(), SuggestionActivity.class);
                                intent.putExtra("type", "11");
                                intent.putExtra("refer_id", uid);
                                startActivity(intent);
                            } else if (TextUtils.equals(item.get("action"), "delete")) {
                                deleteTopic(topicId);
                            }
                        }
                    });
                }
            });

            // Draws the follow label from the current isNotify as soon as the header is built.
            updateFollowState(this.isNotify);
            notifyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The follow flag flips before the request. The current isMarked is sent
                    // unchanged, so following does not alter the mark. The label is redrawn in
                    // onSuccess for code 2.
                    isNotify = !isNotify;
                    UrlHelper urlHelper = new UrlHelper("topic/mark");
                    urlHelper.addParam("topic_id", topicId);
                    urlHelper.addParam("value", isMarked);
                    urlHelper.addParam("notify", isNotify);

                    new HttpHelper(2, getActivity()).request(urlHelper, TopicBaseViewActivity.this);
                }
            });

            // Author-only toggle. It sets only_user to the topic's pub_user or clears it to empty,
            // then reloads from the start. The field keeps the choice for the next header build.
            final ImageTextView onlyAuthorView = (ImageTextView) headView.findViewById(R.id.only_author);
            onlyAuthorView.setStyle(R.drawable.common_checkbox_no,
                    getString(R.string.topic_head_only_floor), R.color.text_color_note, length * 2 / 8);
            onlyAuthorView.setFocusedStyle(R.drawable.common_checkbox_yes,
                    getString(R.string.topic_head_only_floor), R.color.text_color_note);
            onlyAuthorView.setFocused(!TextUtils.isEmpty(onlyUser));
            onlyAuthorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean focused = !onlyAuthorView.getFocused();
                    onlyAuthorView.setFocused(focused);

                    onlyUser = focused ? topic.get("pub_user") : "";
                    urlHelper.addParam("only_user", onlyUser);
                    loadData(true);
                }
            });

            // Reverse toggle. It flips the field, writes it to urlHelper and reloads from the
            // start.
            final ImageTextView reverseView = (ImageTextView) headView.findViewById(R.id.reverse);
            reverseView.setStyle(R.drawable.common_checkbox_no,
                    getString(R.string.topic_head_reserse_order), R.color.text_color_note, length * 2 / 8);
            reverseView.setFocusedStyle(R.drawable.common_checkbox_yes,
                    getString(R.string.topic_head_reserse_order), R.color.text_color_note);
            reverseView.setFocused(reverse);
            reverseView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reverse = !reverse;
                    reverseView.setFocused(reverse);
                    urlHelper.addParam("reverse", reverse);
                    loadData(true);
                }
            });

            // The header ad works like the reply ad, except the whole ad layout takes the click.
            View layoutAd = headView.findViewById(R.id.ll_ad);
            final JsonObject ad = topic.getJsonObject("ad");
            if (ad != null) {
                layoutAd.setVisibility(View.VISIBLE);
                TextView tvAd = (TextView) headView.findViewById(R.id.tv_ad);
                SpannableString spannableString = new SpannableString(ad.get("title"));
                spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                tvAd.setText(spannableString);
                int ad_color = ad.getColor("color");
                if (ad_color != 0) {
                    tvAd.setTextColor(ad_color);
                }
                layoutAd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Utils.startAction(getActivity(), ad.get("action"), ad.get("action_url"), null, ad);
                    }
                });
            } else {
                layoutAd.setVisibility(View.GONE);
            }
        }
        return headView;
    }

    /**
     * Formats the count into the comment-count resource string and shows it on the bottom bar.
     */
    public void updateCommentCount(int count) {
        String commentCount = String.format(getString(R.string.topic_comment_count_hint), count);
        commentView.setCommentCount(commentCount);
    }

    /**
     * Builds a separate helper from url. Unlike the field made in onCreate, it gets no second
     * argument of 300. It carries word and repo_id for the "word" type and the current sort, but
     * not only_user, reverse or data_ver.
     */
    @Override
    public UrlHelper buildRequestUrl() {
        UrlHelper urlHelper = new UrlHelper(url);
        if ("word".equals(type)) {
            urlHelper.addParam("word", word);
            urlHelper.addParam("repo_id", repoId);
        }
        urlHelper.addParam("sort", sort);
        return urlHelper;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results returned with RESULT_OK are handled. Cancelled screens change nothing.
        if (resultCode == Activity.RESULT_OK) {
            // Request 0 pages on when more data exists. Otherwise it reloads only if the list is
            // empty.
            if (requestCode == 0) {
                if (hasMoreData()) {
                    loadMoreData(true);
                } else if (getDataList().size() == 0) {
                    loadData(true);
                }
            } else if (requestCode == 1001 || requestCode == 1002) {
                if (TextUtils.equals(sort, "desc")) {
                    loadData(true);
                } else if (TextUtils.equals(sort, "asc")) {
                    if (hasMoreData()) {
                        loadMoreData(true);
                    } else if (getDataList().size() == 0) {
                        loadData(true);
                    }
                }
            }
            // Move result. When several selections come back, the loop keeps the last URL. A
            // non-empty URL opens the result list. An empty one clears "move_id" and shows an
            // error. Null data returns before the later request checks, which do not match 8
            // anyway.
            if (requestCode == 8) {
                if (data == null) {
                    return;
                }
                ArrayList<SelectResult> resultArrayList = data.getParcelableArrayListExtra("selectResult");
                String url = "";
                if (resultArrayList != null && resultArrayList.size() > 0) {
                    for (SelectResult result : resultArrayList) {
                        url = result.getUrl();
                    }
                }
                if (!TextUtils.isEmpty(url)) {
                    Intent intent = new Intent(this, SearchListActivity.class);
                    intent.putExtra("url", url);
                    startActivity(intent);
                } else {
                    PrefHelper.putString("move_id", "");
                    CustomToast.show("数据出错！请重试！");
                }
            } else if (requestCode == 11) {
                loadData(true);
                CustomToast.show("操作成功");
            }

            // Request 9, from the topic or reply edit screens, reloads the list.
            if (requestCode == 9) {
                loadData(true);
            }
        }
    }

    /**
     * Sets up the fixed parts of the screen: title bar, hidden bottom bar, back-to-top, share and
     * post buttons. It then reads the intent and starts the first load with its "reload" extra.
     * Without an intent no request is made.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paging is driven by loadData and loadMoreData rather than by pull or scroll
        // gestures.
        setPullToRefreshEnabled(false);
        setLoadMoreEnabled(false);
        setTitle(R.string.title_topic_view);
        refreshTitleBar();
        commentView = (BottomCommentView) findViewById(R.id.comment);
        // The count bar stays hidden, while the reply area layout is shown in its place.
        commentView.setVisibility(View.GONE);
        LinearLayout mLlCommentArea = (LinearLayout) findViewById(R.id.ll_comment_area);
        mLlCommentArea.setVisibility(View.VISIBLE);
        scrollToTopView = findViewById(R.id.iv_scroll_to_top);
        scrollToTopView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                get().setSelection(0);
            }
        });
        View rightButton = findViewById(R.id.iv_topic_share);
        // The share button appears only when the "show_share_topic" preference is true. Its click
        // asks for share info as code 7 with the current topicId.
        if (PrefHelper.getBoolean("show_share_topic", false)) {
            rightButton.setVisibility(View.VISIBLE);
        } else {
            rightButton.setVisibility(View.GONE);
        }
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UrlHelper urlHelper = new UrlHelper("share/shareInfo");
                urlHelper.addParam("topic_id", topicId);
                new HttpHelper(7, TopicBaseViewActivity.this).request(urlHelper, TopicBaseViewActivity.this);
            }
        });
        topicPostView = (TextView) findViewById(R.id.tv_topic_post);
        // The bottom post button opens a plain new reply as request 1001, or the locked dialog
        // when the topic is locked.
        topicPostView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLocked) {
                    new CustomDialog.Builder(getActivity()).setMessage(R.string.topic_locked_message).setPositiveButton(R.string.ok, null).create().show();
                    return;
                }
                Intent intent = new Intent(getActivity(), CommentPostActivity.class);
                intent.putExtra("title", getString(R.string.title_post_comment_topic));
                intent.putExtra("url", replyUrl);
                startActivityForResult(intent, 1001);
                overridePendingTransition(R.anim.enter_from_down,
                        R.anim.keep_activity);
            }
        });
        parentView = findViewById(R.id.fl_parent_view);
        Intent intent = getIntent();
        if (intent != null) {
            url = intent.getStringExtra("url");
            type = intent.getStringExtra("type");
            word = intent.getStringExtra("word");
            // urlHelper is only built when an intent is present. loadData and the sort, filter
            // and order handlers all use it.
            urlHelper = new UrlHelper(this.url, 300);

            // The "word" type also reads repo_id and adds it and word to the request, matching
            // what buildRequestUrl adds.
            if ("word".equals(type)) {
                repoId = intent.getStringExtra("repo_id");
                urlHelper.addParam("word", word);
                urlHelper.addParam("repo_id", repoId);
            }

            boolean reload = intent.getBooleanExtra("reload", false);
            loadData(this.urlHelper, reload);
        }
        get().setDivider(null);
        // Registered after the intent is read. A sticky CommenEvent posted earlier is delivered
        // during register, once urlHelper exists.
        EventBus.getDefault().register(this);
    }

    /**
     * Unregisters from EventBus so events are not delivered to a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Ends the analytics page and session tracking started in onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("TopicBaseViewActivity");
        MobclickAgent.onPause(this);
    }

    /**
     * Starts analytics page and session tracking under this screen's name.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("TopicBaseViewActivity");
        MobclickAgent.onResume(this);
    }

    /**
     * Any EmptyEventWithResult, received on the main thread, reloads the list from the start.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void payRefreshList(EmptyEventWithResult event) {
        loadData(true);
    }

    /**
     * A sticky CommenEvent with code 18 reloads the list. The sticky event is not removed here, so
     * a later instance that registers also receives the last one posted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void refresList(CommenEvent event) {
        if (event.getCode() == 18) {
            loadData(true);
        }
    }
}
