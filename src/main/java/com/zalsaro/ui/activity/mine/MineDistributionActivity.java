/*
 * Shows the user's distribution earnings and builds an invite image plus a list of tappable items
 * from one page request. initData stores the intent's "url" extra as pageUrl and calls loadData,
 * which requests it with the activity itself as listener; onSuccess hands the response to
 * onDataLoaded. onDataLoaded copies fixed positions of "top_list" and "middle_list" into labels
 * and rebuilds the bottom container from "bottom_list", while onError resets the labels to
 * placeholders. A RESULT_OK result from any started activity triggers a fresh load. The three
 * lists are static, so they are shared across instances and outlive this screen.
 */
package com.zalsaro.ui.activity.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.gyf.barlibrary.ImmersionBar;
import com.zalsaro.R;
import com.zalsaro.common.CommonActivity;
import com.zalsaro.common.wrapper.AppImageLoader;
import com.zalsaro.network.HttpHelper;
import com.zalsaro.network.JsonObject;
import com.zalsaro.network.UrlHelper;
import com.zalsaro.util.Utils;

import java.util.List;

/**
 * Distribution screen. It is its own HttpListener, and loadData(true) is the single entry point
 * that issues the page request.
 */
public class MineDistributionActivity extends CommonActivity implements HttpHelper.HttpListener {
    @BindView(R.id.iv_invite_friends)
    ImageView mIvInviteFriends;
    @BindView(R.id.tv_today_income_title)
    TextView mTvTodayIncomeTitle;
    @BindView(R.id.tv_today_income_val)
    TextView mTvTodayIncomeVal;
    @BindView(R.id.tv_today_invite_number_title)
    TextView mTvTodayInviteNumberTitle;
    @BindView(R.id.tv_today_invite_number_val)
    TextView mTvTodayInviteNumberVal;
    @BindView(R.id.tv_remains_title)
    TextView mTvRemainsTitle;
    @BindView(R.id.tv_remains_val)
    TextView mTvRemainsVal;
    @BindView(R.id.btn_withdraw)
    Button mBtnWithdraw;
    @BindView(R.id.tv_total_income_title)
    TextView mTvTotalIncomeTitle;
    @BindView(R.id.tv_total_income_val)
    TextView mTvTotalIncomeVal;
    @BindView(R.id.tv_already_withdraw_title)
    TextView mTvAlreadyWithdrawTitle;
    @BindView(R.id.tv_already_withdraw_val)
    TextView mTvAlreadyWithdrawVal;
    @BindView(R.id.tv_money_in_transfer_title)
    TextView mTvMoneyInTransferTitle;
    @BindView(R.id.tv_money_in_transfer_val)
    TextView mTvMoneyInTransferVal;
    @BindView(R.id.ll_middle_container)
    LinearLayout mLlMiddleContainer;
    @BindView(R.id.ll_bottom_container)
    LinearLayout mLlBottomContainer;
    @BindView(R.id.ll_top_fixed)
    LinearLayout mLlTopContainer;

    /**
     * Replaced on each successful load and not cleared in onDestroy, so they keep the last
     * response after the screen closes.
     */
    private static List<JsonObject> mTopList = null;
    private static List<JsonObject> mMiddleList = null;
    private static List<JsonObject> mBottomList = null;

    /**
     * Set once in initData and reused by every loadData call.
     */
    private String pageUrl;
    private Unbinder unbinder;
    @Override
    public int getLayoutId() {
        return R.layout.activity_mine_distribution;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        unbinder = ButterKnife.bind(this);

        // The status bar setup here is torn down by ImmersionBar.destroy() in onDestroy.
        ImmersionBar.with(this)
                .transparentStatusBar()
                .statusBarColor(R.color.common_header_bg)
                .fitsSystemWindows(true)
                .init();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ImmersionBar.with(this).destroy();
        unbinder.unbind();
    }

    @Override
    public void onSuccess(JsonObject data, int type) {
        onDataLoaded(data);
    }

    @Override
    public boolean onFinish(int type) {
        hideLoading();
        return false;
    }

    @Override
    public boolean onError(JsonObject data, int type, boolean netError) {
        // On failure every label shows "-/-" instead of keeping stale numbers from an earlier
        // load.
        resetViews();
        return false;
    }

    @Override
    public Activity getActivity() {
        return MineDistributionActivity.this;
    }

    @Override
    public void onDataLoaded(JsonObject data) {
        super.onDataLoaded(data);

        mTopList = data.getList("top_list");
        mMiddleList = data.getList("middle_list");
        mBottomList = data.getList("bottom_list");

        // Positions are fixed: top_list 0 is invite count, 1 is the withdrawable balance, 2 is
        // today's income; middle_list 0 is total income, 1 is already withdrawn, 2 is in transfer.
        // The order of entries in the response decides which label each value lands in.
        JsonObject inviteCountEntry = mTopList.get(0);
        if (inviteCountEntry != null) {
            mTvTodayInviteNumberVal.setText(inviteCountEntry.get("value"));
            mTvTodayInviteNumberTitle.setText(inviteCountEntry.get("title"));
        }

        final JsonObject remainsEntry = mTopList.get(1);
        if (remainsEntry != null) {
            mTvRemainsVal.setText(remainsEntry.get("value"));
            mTvRemainsTitle.setText(remainsEntry.get("title"));

            // The listener captures this load's entry, so a later load replaces it with a fresh
            // one.
            mBtnWithdraw.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.startAction(
                            MineDistributionActivity.this,
                            remainsEntry.get("action"),
                            remainsEntry.get("action_url"),
                            null,
                            null,
                            true,
                            0);
                }
            });
        } else {
            // Clearing the listener stops a listener from an earlier load firing when the entry is
            // now missing.
            mBtnWithdraw.setOnClickListener(null);
        }

        JsonObject todayIncomeEntry = mTopList.get(2);
        if (todayIncomeEntry != null) {
            mTvTodayIncomeVal.setText(todayIncomeEntry.get("value"));
            mTvTodayIncomeTitle.setText(todayIncomeEntry.get("title"));
        }

        JsonObject totalIncomeEntry = mMiddleList.get(0);
        if (totalIncomeEntry != null) {
            mTvTotalIncomeVal.setText(totalIncomeEntry.get("value"));
            mTvTotalIncomeTitle.setText(totalIncomeEntry.get("title"));
        }

        JsonObject withdrawnEntry = mMiddleList.get(1);
        if (withdrawnEntry != null) {
            mTvAlreadyWithdrawVal.setText(withdrawnEntry.get("value"));
            mTvAlreadyWithdrawTitle.setText(withdrawnEntry.get("title"));
        }

        JsonObject inTransferEntry = mMiddleList.get(2);
        if (inTransferEntry != null) {
            mTvMoneyInTransferVal.setText(inTransferEntry.get("value"));
            mTvMoneyInTransferTitle.setText(inTransferEntry.get("title"));
        }


        // The first bottom entry is the invite image; the remaining entries become list items.
        // Every old item row is removed, downward so earlier indices do not shift while looping.
        // Child 0 is kept.
        int childCount = mLlBottomContainer.getChildCount() - 1;
        // With four children, childCount is 3 and the loop removes indices 3, 2 and 1, leaving
        // index 0.
        for (int i = childCount; i > 0; i--) {
            View childView = mLlBottomContainer.getChildAt(i);
            if (childView != null) {
                mLlBottomContainer.removeViewAt(i);
            }
        }

        // An empty bottom list leaves the container with only child 0 and leaves the invite image
        // and its click listener as the previous load set them.
        if (mBottomList.size() > 0) {
            final JsonObject inviteImageEntry = mBottomList.get(0);
            if (inviteImageEntry != null) {
                String imageUrl = inviteImageEntry.get("image");
                // With an empty image URL neither the image nor its click listener is updated.
                if (!TextUtils.isEmpty(imageUrl)) {
                    // Only this image goes through Utils.getFullUrl; the bottom item icons use the
                    // URL as given.
                    AppImageLoader.loadImageWithPlaceholder(this, mIvInviteFriends, Utils.getFullUrl(imageUrl), R.drawable.default_image);
                    mIvInviteFriends.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Utils.startAction(MineDistributionActivity.this, inviteImageEntry.get("action"), inviteImageEntry.get("action_url"));
                        }
                    });
                }
            }

            // Starts at 1 because entry 0 is the invite image; null entries are skipped, so the
            // row count can be below size() - 1.
            for (int i = 1; i < mBottomList.size(); i++) {
                JsonObject bottomContainer = mBottomList.get(i);
                if (bottomContainer != null) {
                    View itemView = createBottomItem(bottomContainer);
                    mLlBottomContainer.addView(itemView);
                }
            }
        }

    }

    /**
     * Inflates with the container as parent but attachToRoot false, so the row gets the
     * container's layout params while the caller decides when to add it. An empty icon URL or
     * title leaves the layout's default content in place.
     */
    private View createBottomItem(JsonObject bottomContainer) {
        String title = bottomContainer.get("title");
        final String action = bottomContainer.get("action");
        final String actionUrl = bottomContainer.get("action_url");
        String iconUrl = bottomContainer.get("image");
        View itemView = LayoutInflater.from(this).inflate(R.layout.item_mine_distribute, mLlBottomContainer, false);
        if (!TextUtils.isEmpty(iconUrl)) {
            ImageView icon = (ImageView)itemView.findViewById(R.id.icon);
            AppImageLoader.loadImageWithPlaceholder(this, icon, iconUrl, R.drawable.ic_default_image);
        }
        if (!TextUtils.isEmpty(title)) {
            TextView textView = (TextView)itemView.findViewById(R.id.title);
            textView.setText(title);
        }

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.startAction(MineDistributionActivity.this, action, actionUrl);
            }
        });
        return itemView;
    }

    /**
     * Only the top and middle labels and the withdraw listener are reset; the bottom rows and
     * invite image stay as the last load left them.
     */
    public void resetViews() {
        mTvTodayInviteNumberVal.setText("-/-");
        mTvTodayInviteNumberTitle.setText("");

        mTvRemainsVal.setText("-/-");
        mTvRemainsTitle.setText("");

        mTvTodayIncomeVal.setText("-/-");
        mTvTodayIncomeTitle.setText("");

        mTvTotalIncomeVal.setText("-/-");
        mTvTotalIncomeTitle.setText("");

        mTvAlreadyWithdrawVal.setText("-/-");
        mTvAlreadyWithdrawTitle.setText("");

        mTvMoneyInTransferVal.setText("-/-");
        mTvMoneyInTransferTitle.setText("");

        mBtnWithdraw.setOnClickListener(null);
    }

    private void initData() {
        // Starts the first request as soon as the screen is created.
        pageUrl = getIntent().getStringExtra("url");
        loadData(true);
    }

    /**
     * Every call sends a new request for pageUrl, whatever force is.
     */
    @Override
    public void loadData(boolean force) {
        super.loadData(force);

        UrlHelper urlHelper = new UrlHelper(pageUrl);
        // The activity itself receives onSuccess, onError and onFinish for this request.
        HttpHelper httpHelper = new HttpHelper(this);
        httpHelper.request(urlHelper, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code qualifies; only the result code decides whether to reload.
        if (resultCode == RESULT_OK) {
            loadData(true);
        }
    }
}
