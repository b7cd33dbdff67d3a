/*
 * Shows an invite-a-friend page built from one server response. The request URL comes from the
 * launching intent's "url" extra, and HttpHelper delivers the JSON to onSuccess, which hands it to
 * onDataLoaded to fill the views and wire their clicks. Views are bound by ButterKnife in onCreate
 * and released in onDestroy, so every handler assumes it runs between those two calls.
 * Long-pressing the card offers to save the loaded invite image to the album. The tip text opens a
 * server-chosen action, the invite button shares with the inviter id, and the guide text opens a
 * scrollable dialog of HTML content.
 */
package com.zalsaro.ui.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.constraint.Guideline;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.blankj.utilcode.util.ScreenUtils;
import com.zalsaro.R;
import com.zalsaro.common.CommonActivity;
import com.zalsaro.common.wrapper.AppImageLoader;
import com.zalsaro.manager.ShareManager;
import com.zalsaro.network.HttpHelper;
import com.zalsaro.network.JsonObject;
import com.zalsaro.network.UrlHelper;
import com.zalsaro.util.ImageUtil;
import com.zalsaro.util.Utils;
import com.zalsaro.widget.CustomDialog;
import com.zalsaro.widget.CustomToast;
import com.zalsaro.widget.ListDialog;

import java.util.Arrays;
import java.util.HashMap;

/**
 * 邀请好友分享图片页面
 **/

public class ProxyShareActivity extends CommonActivity implements HttpHelper.HttpListener {

    @BindView(R.id.iv_back_common)
    ImageView ivBackCommon;
    @BindView(R.id.tv_title_common)
    TextView tvTitleCommon;
    @BindView(R.id.tv_menu_text)
    TextView tvMenuText;
    @BindView(R.id.iv_menu_common_title)
    ImageView ivMenuCommonTitle;
    @BindView(R.id.iv_menu_second_common_title)
    ImageView ivMenuSecondCommonTitle;
    @BindView(R.id.tv_invite_guide)
    TextView tvInviteGuide;
    @BindView(R.id.tv_save_img)
    TextView tvSaveImg;
    @BindView(R.id.guide_line)
    Guideline guideLine;
    @BindView(R.id.iv_share_img)
    ImageView ivShareImg;
    @BindView(R.id.card_view)
    CardView cardView;
    @BindView(R.id.tv_tip_card)
    TextView tvTipCard;
    @BindView(R.id.tv_invite_friend)
    TextView tvInviteFriend;
    /**
     * Returned by ButterKnife.bind in onCreate; onDestroy calls unbind on it, which nulls the
     * bound view fields above.
     */
    private Unbinder unbinder;

    /**
     * Builds a two-item list dialog for the given bitmap. Only the first item (position 0) saves,
     * and the toast appears only when ImageUtil.saveToAlbum reports success, so the cancel item
     * and a failed save both do nothing.
     */
    private void showSaveImageDialog(final Bitmap bitmap) {
        new ListDialog.Builder(this, Arrays.asList("保存到相册", "取消"))
                .setGravity(Gravity.CENTER).setItemClickListener(new ListDialog.onItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if (position == 0) {
                    //保存到相册
                    if (ImageUtil.saveToAlbum(getActivity(), bitmap)) {
                        CustomToast.show("已保存到相册");
                    }
                }
            }
        }).create();
    }

    /**
     * Starts the first load as a refresh; the response comes back asynchronously through
     * onSuccess, onError and onFinish.
     */
    private void startLoading() {
        loadData(true);
    }


    /**
     * Shows the back arrow, which calls goBack, and sets the fixed title; the other title-bar
     * views keep whatever state the layout gives them.
     */
    private void initViews() {
        ivBackCommon.setVisibility(View.VISIBLE);
        ivBackCommon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        tvTitleCommon.setText("邀请好友");
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_proxy_share;
    }

    @Override
    public void onSuccess(final JsonObject object, int what) {
        onDataLoaded(object);
    }

    @Override
    public boolean onFinish(int what) {
        hideLoading();
        return false;
    }

    @Override
    public boolean onError(JsonObject data, int what, boolean netError) {
        // Shows the server's "msg" field as a toast; netError is not looked at, so network and
        // server errors are reported the same way.
        CustomToast.show(data.get("msg"));
        return false;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void onDataLoaded(final JsonObject object) {
        super.onDataLoaded(object);
        // The invite image URL is made absolute with Utils.getFullUrl, and default_image is the
        // placeholder. On success the bitmap is shown and the card gains a long-press that offers
        // to save that same bitmap. On failure the long-press is removed, so a bitmap from an
        // earlier load is not offered for an image that failed.
        AppImageLoader.fetchBitmap(this, Utils.getFullUrl(object.get("invite_image")), R.drawable.default_image, new AppImageLoader.OnGetBitmap() {
            @Override
            public boolean onBitmapReady(final Bitmap bitmap) {
                ivShareImg.setImageBitmap(bitmap);
                cardView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        showSaveImageDialog(bitmap);
                        return false;
                    }
                });
                return false;
            }

            @Override
            public boolean onLoadFailed(Drawable drawable) {
                cardView.setOnLongClickListener(null);
                return false;
            }
        });

        tvTipCard.setText(object.getHtml("myFriend"));
        tvTipCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // action and action_url are read on tap from the response captured at load time;
                // this page closes right after starting the action.
                Utils.startAction(getActivity(),object.get("action"),object.get("action_url"));
                finish();
            }
        });
        tvInviteFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The inviter id goes both into the args map and in as its own argument, with
                // "distribute" passed alongside to ShareManager.
                HashMap<String, String> args = new HashMap<>();
                String inviterId = object.get("inviter_id");
                args.put("inviter_id", inviterId);
                ShareManager.getInstance().shareContent(getActivity(), args, tvInviteFriend, inviterId, "distribute");
            }
        });

        // Both strings sit under "invite_info"; content is HTML and is parsed only when the guide
        // is tapped.
        final String guideTitle = object.getStrTwoKey("invite_info", "guide_title");
        final String content = object.getStrTwoKey("invite_info", "content");
        tvInviteGuide.setText(guideTitle);
        tvInviteGuide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomDialog dialog = new CustomDialog.Builder(getActivity())
                        .setMessage(Html.fromHtml(content)).setMessageTextSize(13).setGravity(Gravity.START)
                        .setScrollable(true).create();

                //设置宽高
                Window window = dialog.getWindow();
                if (window != null) {
                    // Sizes the dialog to two thirds of the screen width and half its height, so a
                    // 1080x1920 screen gives 720x960. Integer division truncates, so a width of
                    // 1081 also gives 720.
                    window.setLayout(ScreenUtils.getScreenWidth() * 2 / 3, ScreenUtils.getScreenHeight() / 2);
                }
                dialog.show();
            }
        });
    }

    @Override
    public void loadData(boolean isRefresh) {
        super.loadData(isRefresh);
        // The endpoint is whatever URL the caller put in the "url" extra; each call builds a new
        // HttpHelper, with this activity as the listener.
        String url = getIntent().getStringExtra("url");
        UrlHelper helper = new UrlHelper(url);
        HttpHelper httpHelper = new HttpHelper(this);
        httpHelper.request(helper, this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ButterKnife looks the views up in the activity's content view, so binding comes after
        // super.onCreate. initViews and startLoading use the bound fields, so they come after
        // binding.
        unbinder = ButterKnife.bind(this);
        initViews();
        startLoading();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbinder.unbind();
    }
}
