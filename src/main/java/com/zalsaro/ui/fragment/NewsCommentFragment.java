/*
 * A news article's reply list: it loads replies for one news id into a list with a header showing
 * the article's title, time and author, and draws each reply row with its avatar, level, images,
 * ad and action buttons. Row actions send like and delete requests through HttpHelper with this
 * fragment as listener, and onSuccess dispatches on the request type: 0 is list data, 1 is a like,
 * 2 is a delete. Likes and deletes also drop the cached list so the next load is fresh. Changes
 * are reported to the host through dataChangeListener. onCreateView must run before loading, since
 * it builds replyListUrl and listHelper.
 */
package com.zalsaro.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zalsaro.HSApplication;
import com.zalsaro.R;
import com.zalsaro.common.CommonListFragment;
import com.zalsaro.common.LocalJsonCache;
import com.zalsaro.common.wrapper.AppImageLoader;
import com.zalsaro.network.HttpHelper;
import com.zalsaro.network.JsonObject;
import com.zalsaro.network.UrlHelper;
import com.zalsaro.ui.activity.MessagePostActivity;
import com.zalsaro.ui.activity.general.CommentPostActivity;
import com.zalsaro.ui.activity.general.NewsBaseViewActivity;
import com.zalsaro.ui.activity.general.SuggestionActivity;
import com.zalsaro.util.Utils;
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
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class NewsCommentFragment extends CommonListFragment {

    /**
     * Header views filled by onDataLoaded; they are distinct from the per-row timeView local in
     * getItemView.
     */
    private TextView titleView, timeView, authorView;

    /**
     * Request for the reply list, created in onCreateView. It is also the key removed from
     * LocalJsonCache after likes, deletes and list changes, so cached replies are not reused.
     */
    private UrlHelper listHelper;
    private View headerView;
    private String replyUrl;
    private String replyListUrl;
    private NewsBaseViewActivity.DataChangeListener dataChangeListener;
    /**
     * Set from each list response; it lets admins delete replies that are not their own.
     */
    private boolean isAdmin;

    /**
     * Checked before opening the reply screen; while true, a dialog is shown instead.
     */
    private boolean isLocked = false;
    private String sortOrder = "";

    /**
     * Asks for confirmation, then sends a type 2 delete request and removes the row from the list
     * at once, without waiting for the server reply.
     */
    private void showDeleteDialog(final String uid) {
        new CustomDialog.Builder(getHostContext())
                .setMessage(getString(R.string.forum_message_delete))
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UrlHelper urlHelper = new UrlHelper("news/deleteReply");
                        urlHelper.addParam("reply_id", uid);
                        new HttpHelper(2, getActivity()).request(urlHelper, NewsCommentFragment.this);
                        removeCommentsByUid(uid);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create()
                .show();
    }

    /**
     * Removes every reply whose uid matches, then refreshes the adapter so the row disappears.
     */
    private void removeCommentsByUid(String uid) {
        Iterator<JsonObject> iterator = getDataList().iterator();
        while (iterator.hasNext()) {
            JsonObject item = iterator.next();
            if (item.get("uid").equals(uid)) {
                iterator.remove();
            }
        }
        getListAdapter().refresh();
    }

    /**
     * A null listener is skipped, so notifications before setDataChangeListener are simply lost.
     */
    private void notifyDataChanged(JsonObject data) {
        if (dataChangeListener != null) {
            dataChangeListener.onDataChange(data);
        }
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent, final JsonObject data) {
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.list_line_comment, parent, false);
        }
        final String uid = data.get("uid");
        final String userId = HSApplication.getUserInfo().getUserId();
        // Compares a field of the reply with the logged-in user's id; a match shows delete instead
        // of message.
        final boolean youAreOwner = data.get("").equals(userId);

        TextView timeView = (TextView) convertView.findViewById(R.id.pub_time);
        timeView.setText(data.getTime(""));
        final TextView contentView = (TextView) convertView.findViewById(R.id.content);
        final String contentText = data.get("content");
        if (!TextUtils.isEmpty(contentText)) {
            contentView.setVisibility(View.VISIBLE);
            // The HTML form is displayed, but the raw content string is what the long-press copies
            // to the clipboard.
            CharSequence commentContent = data.getHtml("content");
            contentView.setText(commentContent);
            contentView.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            contentView.setVisibility(View.GONE);
        }
        contentView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ClipboardManager clipboard = (ClipboardManager)
                        getHostContext().getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(contentText);
                CustomToast.show(getResources().getString(R.string.copy_success));
                return true;
            }
        });

        boolean ontop = data.getBool("ontop");
        TextView ontopFlagView = (TextView) convertView.findViewById(R.id.group);
        View groupContainer = convertView.findViewById(R.id.groupContainer);
        groupContainer.setVisibility(View.VISIBLE);
        // A group header appears only where a section starts. For the flags [ontop, ontop, normal,
        // normal], row 0 gets the pinned colour, row 1 is hidden, row 2 gets the "all" colour
        // because its flag differs from row 1, and row 3 is hidden.
        if (position == 0 && ontop) {
            ontopFlagView.setText("");
            ontopFlagView.setTextColor(getResources().getColor(R.color.comment_text_color_ontop));
            ontopFlagView.setVisibility(View.VISIBLE);
        } else if ((position == 0 && !ontop) || (position >= 1 && ontop !=
                getListAdapter().getItem(position - 1).getBool("ontop"))) {
            ontopFlagView.setText("");
            ontopFlagView.setTextColor(getResources().getColor(R.color.comment_text_color_all));
            ontopFlagView.setVisibility(View.VISIBLE);
        } else {
            groupContainer.setVisibility(View.GONE);
        }

        TextView floorView = (TextView) convertView.findViewById(R.id.floor);
        // Only non-pinned replies have the floor number that preprocessList assigns.
        if (!ontop) {
            floorView.setText(String.format(getString(R.string.show_forum_index_view), data.getInt("floor")));
            floorView.setVisibility(View.VISIBLE);
        } else {
            floorView.setVisibility(View.GONE);
        }

        final CircleImageView avatarView = (CircleImageView) convertView.findViewById(R.id.avatar);

        avatarView.setImageResource(R.drawable.default_profile);
        AppImageLoader.loadImageWithPlaceholder(getHostContext(), avatarView, data.get("avatar"), R.drawable.default_profile);
        final TextView nickNameView = (TextView) convertView.findViewById(R.id.nick_name);
        nickNameView.setText(data.get("nick_name", 8));
        // Color.parseColor throws on a missing or malformed level_color, so the server is expected
        // to send one for every reply.
        nickNameView.setTextColor(Color.parseColor(data.get("level_color")));
        ImageView userKindView = (ImageView) convertView.findViewById(R.id.user_kind);

        String userKindUrl = data.get("level_img");
        if (!TextUtils.isEmpty(userKindUrl)) {
            userKindView.setVisibility(View.VISIBLE);
            AppImageLoader.loadImage(getHostContext(), userKindView, userKindUrl);
        } else {
            userKindView.setVisibility(View.GONE);
        }

        // Tapping the nickname forwards to the avatar's click handling.
        nickNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The avatar gets no click listener in this method, so the forwarded click has no
                // effect here.
                avatarView.performClick();
            }
        });

        // 初始化用户等级
        TextView level = (TextView) convertView.findViewById(R.id.level);
        String levelTitle = data.get("level");
        if (TextUtils.isEmpty(levelTitle)) {
            level.setVisibility(View.GONE);
        } else {
            level.setVisibility(View.VISIBLE);
            level.setText(levelTitle);
            Utils.setTagStyle(getHostContext(), level, R.drawable.comment_user_level_bg, "", false);
        }

        // 性别
        ImageView gender = (ImageView) convertView.findViewById(R.id.gender);
        int genderInt = data.getInt("gender");
        if (genderInt == 1) {
            gender.setBackgroundResource(R.drawable.ic_gender_male);
        } else if (genderInt == 2) {
            gender.setBackgroundResource(R.drawable.ic_gender_female);
        } else {
            gender.setVisibility(View.GONE);
        }

        // 回复区域
        TextView referTextView = (TextView) convertView.findViewById(R.id.refer_text);
        View llReplyArea = convertView.findViewById(R.id.ll_reply_area);
        String referTextStr = data.get("refer_text");
        if (!TextUtils.isEmpty(referTextStr)) {
            referTextView.setText(referTextStr);
            llReplyArea.setVisibility(View.VISIBLE);
            referTextView.setVisibility(View.VISIBLE);
        } else {
            llReplyArea.setVisibility(View.GONE);
            referTextView.setVisibility(View.GONE);
        }

        // Each split image URL becomes one ImageInfo, with the same full URL used for the
        // thumbnail and the large image.
        ArrayList<String> images = Utils.splitImageUrls(data.get("images"));

        NineGridView nineGridView = (NineGridView) convertView.findViewById(R.id.nine_grid_view_item);

        List<ImageInfo> appImageList = new ArrayList<>();
        for (String image : images) {
            ImageInfo info = new ImageInfo();
            info.setBigImageUrl(Utils.getFullUrl(image));
            info.setThumbnailUrl(Utils.getFullUrl(image));
            appImageList.add(info);
        }

        // The image loader is set statically on NineGridView, so each bound row replaces it for
        // all grids.
        NineGridView.setImageLoader(new NineGridView.ImageLoader() {
            @Override
            public Bitmap getCacheImage(String url) {
                // A one-element array lets the anonymous callback write the bitmap back to this
                // method.
                final Bitmap[] bitmap = {null};
                AppImageLoader.fetchBitmap(getHostContext(), Utils.getFullUrl(url), R.drawable.default_image,
                        new AppImageLoader.OnGetBitmap() {
                    @Override
                    public boolean onBitmapReady(Bitmap bitmap1) {
                        bitmap[0] = bitmap1;
                        return false;
                    }
                    @Override
                    public boolean onLoadFailed(Drawable drawable) {
                        return false;
                    }
                });
                return bitmap[0];
            }

            @Override
            public void onDisplayImage(Context context, ImageView imageView, String url) {
                if (url.endsWith(".gif")) {
                    ((CustomNineGridWrapper) imageView).setTagText("");
                } else {
                    ((CustomNineGridWrapper) imageView).setTagText("");
                }
                AppImageLoader.loadImageWithPlaceholder(context, imageView, url, R.drawable.default_image);
            }
        });
        nineGridView.setAdapter(new CustomNineGridAdapter(getHostContext(), appImageList));
        // A single image is shown at a third of the screen width, for example 360 px on a 1080 px
        // screen.
        nineGridView.setSingleImageSize(HSApplication.getScreenWidth()/3);

        // This is the same view as deleteView further down; the menu's delete entry clicks it, and
        // that click only acts when the row was given a delete listener.
        ImageTextView itvDelete = (ImageTextView) convertView.findViewById(R.id.delete);

        // Builds the overflow menu on each tap. Copy and report are always present; delete is
        // added only when the reply's field matches the current user.
        convertView.findViewById(R.id.iv_menu_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final BottomListDialog dialog = new BottomListDialog(getHostContext(), R.style.DialogTheme);
                final List<JsonObject> menuItems = new ArrayList<>();
                JsonObject item = new JsonObject();
                item.put("title", "");
                item.put("action", "copy");
                menuItems.add(item);

                item = new JsonObject();
                item.put("title", "");
                item.put("action", "report");
                menuItems.add(item);

                if (TextUtils.equals(data.get(""), userId)) {
                    item = new JsonObject();
                    item.put("title", "");
                    item.put("action", "delete");
                    menuItems.add(item);
                }

                dialog.setItems(menuItems);
                dialog.show();
                Window window = dialog.getWindow();
                if (window != null) {
                    // The width becomes 11/12 of the screen (990 px on 1080), and -2 is
                    // WRAP_CONTENT for the height.
                    window.setLayout(HSApplication.getScreenWidth() * 11 / 12, -2);
                }
                dialog.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                        dialog.dismiss();
                        JsonObject menuItem = menuItems.get(position);
                        if (TextUtils.equals(menuItem.get("action"), "copy")) {
                            // Copy reuses the content view's long-press handler, which writes the
                            // text to the clipboard.
                            contentView.performLongClick();
                        } else if (TextUtils.equals(menuItem.get("action"), "report")) {
                            Intent intent = new Intent(getHostContext(), SuggestionActivity.class);
                            // The reply's uid goes to the report screen as refer_id, with type
                            // "12".
                            intent.putExtra("type", "12");
                            intent.putExtra("refer_id", uid);
                            startActivity(intent);
                        } else if (TextUtils.equals(menuItem.get("action"), "delete")) {
                            itvDelete.performClick();
                        }
                    }
                });
            }
        });

        final ImageTextView deleteView = (ImageTextView) convertView.findViewById(R.id.delete);
        final ImageTextView messageView = (ImageTextView) convertView.findViewById(R.id.message);
        if (youAreOwner || isAdmin) {
            messageView.setVisibility(View.GONE);
            deleteView.setVisibility(View.VISIBLE);
            deleteView.setStyle(R.drawable.comment_delete, getString(R.string.popwindow_show_del),
                    R.color.color_626262, 3);
            deleteView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showDeleteDialog(uid);
                }
            });
        } else {
            deleteView.setVisibility(View.GONE);
            messageView.setVisibility(View.VISIBLE);
            messageView.setStyle(R.drawable.comment_message, getString(R.string.popwindow_show_message),
                    R.color.color_626262, 3);
            messageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getHostContext(), MessagePostActivity.class);
                    intent.putExtra("user_read", data.get(""));
                    startActivity(intent);
                }
            });
        }

        final ImageTextView likeView = (ImageTextView) convertView.findViewById(R.id.like);
        likeView.setStyle(R.drawable.ic_topic_like_default, data.get("like_count"),
                R.color.color_626262, 3);
        likeView.setFocusedStyle(R.drawable.ic_topic_like_press, data.get("like_count"),
                R.color.color_626262);
        likeView.setFocused(data.getBool("is_liked"));
        likeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The like is updated optimistically before the server answers. For example, a
                // count of 5 that is not yet liked becomes 6 and liked, and tapping again returns
                // it to 5 and not liked.
                boolean isLiked = !likeView.getFocused();
                data.put("is_liked", isLiked);
                data.put("like_count", isLiked ? data.getInt("like_count") + 1 : data.getInt("like_count") - 1);
                likeView.setText(data.get("like_count"));
                likeView.setFocused(isLiked);

                UrlHelper urlHelper = new UrlHelper("news/likeReply");
                urlHelper.addParam("reply_id", uid);
                urlHelper.addParam("value", isLiked);
                // Request type 1 is handled in onSuccess by clearing the list cache and showing
                // the server message.
                new HttpHelper(1, getActivity()).request(urlHelper, NewsCommentFragment.this);
            }
        });

        ImageView ivTopicPay = (ImageView) convertView.findViewById(R.id.iv_topic_pay);
        ivTopicPay.setVisibility(View.GONE);
        final ImageTextView replyView = (ImageTextView) convertView.findViewById(R.id.reply);
        replyView.setStyle(R.drawable.ic_topic_item_reply, getString(R.string.popwindow_show_refer),
                R.color.color_626262, 3);
        replyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLocked) {
                    new CustomDialog.Builder(getHostContext())
                            .setMessage(R.string.news_locked_message)
                            .setPositiveButton(R.string.ok, null)
                            .create()
                            .show();
                } else {
                    Intent intent = new Intent(getHostContext(), CommentPostActivity.class);
                    intent.putExtra("url", replyUrl);
                    intent.putExtra("refer_id", uid);
                    // The quoted text is shortened to 70 characters with "..." and combined with
                    // the nickname for display in the reply screen.
                    String shortenText = Utils.ellipsize(data.get("content"), 70, "...");
                    intent.putExtra("refer_text", String.format(getString(R.string.show_forum_refer_text),
                            data.get("nick_name"), shortenText));
                    // Request code 0 is handled in onActivityResult to refresh the replies after a
                    // successful post.
                    startActivityForResult(intent, 0);
                }
            }
        });

        // 广告
        final View ll_ad_content = convertView.findViewById(R.id.ll_ad);
        // The ad block is shown only when the reply carries this nested object.
        final JsonObject ad = data.getJsonObject("");
        if (ad != null) {
            ll_ad_content.setVisibility(View.VISIBLE);
            TextView ad_content = (TextView) convertView.findViewById(R.id.tv_ad);

            Spannable htmlText = new SpannableString(ad.get("title"));
            htmlText.setSpan(new UnderlineSpan(), 0, htmlText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            ad_content.setText(htmlText);
            // A colour of 0 keeps the layout's default text colour.
            int color = ad.getColor("color");
            if (color != 0) {
                ad_content.setTextColor(color);
            }
            ad_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.startAction(getHostContext(), ad.get("action"), ad.get("action_url"), null, ad);
                }
            });

        } else {
            ll_ad_content.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public void onListItemClick(View view, int position, long id, JsonObject data) {

    }

    @Override
    public void onSuccess(JsonObject jsonObject, int type) {
        hideLoading();
        // Type 0 is treated as the list response.
        if (type == 0) {
            onDataLoaded(jsonObject);
        } else if (type == 1) {
            LocalJsonCache.remove(listHelper);
            CustomToast.show(jsonObject.get("msg"));
        } else if (type == 2) {
            // After a delete, the server response is also passed to the host, so it can update
            // counts there.
            LocalJsonCache.remove(listHelper);
            CustomToast.show(jsonObject.get("msg"));
            notifyDataChanged(jsonObject);
        } else if (type == 3) {
            CustomToast.show(jsonObject.get("msg"));
        }
        // The superclass is called after the type-specific handling for every type.
        super.onSuccess(jsonObject, type);
    }

    @Override
    protected void lazyLoad() {
        // Loading starts only when the view exists, a load is pending and the fragment is visible.
        // Clearing needLoad makes later calls do nothing until the flag is set again.
        if (viewCreated && needLoad && visible) {
            loadData(listHelper);
            needLoad = false;
        }
    }

    public void setDataChangeListener(NewsBaseViewActivity.DataChangeListener listener) {
        dataChangeListener = listener;
    }

    @Override
    public void preprocessList(List<JsonObject> data) {
        int priorityFloor = 1;
        for (int i = 0; i < data.size(); i++) {
            JsonObject item = data.get(i);
            if (!item.getBool("ontop")) {
                item.put("floor", priorityFloor++);
            }
        }

    }

    @Override
    public boolean onFinish(int type) {
        hideLoading();
        return super.onFinish(type);
    }

    @Override
    public void onListChanged(JsonObject data) {
        notifyDataChanged(data);
        // A changed list makes the cached reply list stale, so it is removed.
        LocalJsonCache.remove(listHelper);
    }

    @Override
    public void loadData(boolean ignoreCache) {
        super.loadData(ignoreCache);
        if (ignoreCache) {
            // A forced reload adds an extra parameter with value 0 to the list request.
            listHelper.addParam("", 0);
        }
        new HttpHelper(getHostContext()).request(listHelper, this);
    }

    @Override
    public void onDataLoaded(JsonObject data) {
        // The same response carries the article header fields and the admin flag alongside the
        // replies.
        super.onDataLoaded(data);
        isAdmin = data.getBool("is_admin");
        titleView.setText(data.get("title"));
        // The timestamp is multiplied by 1000 because Date expects milliseconds.
        timeView.setText(Utils.formatDate(new Date(data.getLong("") * 1000), "yyyy-MM-dd"));
        authorView.setText(data.get("author"));
        notifyDataChanged(data);
    }

    @Override
    public UrlHelper getListUrlHelper() {
        // Builds a fresh request with the current sortOrder, unlike listHelper, which has no sort
        // parameter.
        UrlHelper h = new UrlHelper(replyListUrl);
        h.addParam("sort", sortOrder);
        return h;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // Code 0 comes from the reply screen. Its reply_count is forwarded to the host.
            if (requestCode == 0) {
                if (data != null) {
                    int reply_count = data.getIntExtra("reply_count", 0);
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.put("reply_count", reply_count);
                    notifyDataChanged(jsonObject);
                }

                // An empty list is loaded in full. On the last page, more is loaded so the new
                // reply appended at the end shows up.
                if (getDataList().size() == 0) {
                    loadData(true);
                } else if (isLastPage()) {
                    loadMore(true);
                }
            } else if (requestCode == 1001
                    || requestCode == 1002) {
                // With descending order, new replies appear first, so the whole list is reloaded.
                // With the default order, they are appended, so loading more suffices.
                if (TextUtils.equals(sortOrder, "desc")) {
                    loadData(true);
                } else if (TextUtils.equals(sortOrder, "")) {
                    if (isLastPage()) {
                        loadMore(true);
                    } else if (getDataList().size() == 0) {
                        loadData(true);
                    }
                }
            }
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.common_swipe_fragment, container, false);
        initListView(root);
        setRefreshEnabled(false);
        setEmptyText(R.string.empty_comment_message);

        headerView = getInflater().inflate(R.layout.news_comment_header_view, null, false);
        timeView = (TextView) headerView.findViewById(R.id.time);
        titleView = (TextView) headerView.findViewById(R.id.title);
        authorView = (TextView) headerView.findViewById(R.id.author);
        getListView().addHeaderView(headerView);
        // The news id comes from the "uid" extra, but a "url" extra wins and supplies its news_id
        // parameter instead.
        String newsId = getActivity().getIntent().getStringExtra("uid");
        String url = getActivity().getIntent().getStringExtra("url");
        if (!TextUtils.isEmpty(url)) {
            newsId = new UrlHelper(url).getParams().get("news_id");
        }

        replyListUrl = "news/replyList?news_id=" + newsId;
        replyUrl = "news/reply?news_id=" + newsId;
        // The extra 5 * 60 argument is passed to UrlHelper alongside the list URL.
        listHelper = new UrlHelper(replyListUrl, 5 * 60);
        // Marks the view as ready so lazyLoad may start the first request.
        viewCreated = true;
        lazyLoad();
        return root;
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("NewsCommentFragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("NewsCommentFragment");
    }
}
