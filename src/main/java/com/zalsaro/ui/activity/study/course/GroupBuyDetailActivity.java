/*
 * Shows one group buy. loadDetail fetches the url field and spreads the response over several
 * parts: a header (avatar, nickname, title), member avatars with a countdown, the course card, the
 * invite and refund buttons, a course list and an optional pop-up. Pull-to-refresh, the countdown
 * reaching zero, a new intent and an invite button whose action is "gbuying_detail" all reload
 * through loadDetail with the shared url. The renew flag lets a "renew" parameter go out only
 * until a response has come back for it. onCreate builds both lists before the first load because
 * the callback writes into them.
 */
package com.zalsaro.ui.activity.study.course;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.blankj.utilcode.util.ScreenUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zalsaro.HSApplication;
import com.zalsaro.R;
import com.zalsaro.adapter.PinCourseAdapter;
import com.zalsaro.common.CommonActivity;
import com.zalsaro.common.wrapper.AppImageLoader;
import com.zalsaro.event.DefaultNullEvent;
import com.zalsaro.event.EmptyEventWithResult;
import com.zalsaro.network.HttpHelper;
import com.zalsaro.network.JsonObject;
import com.zalsaro.network.UrlHelper;
import com.zalsaro.util.Utils;
import com.zalsaro.widget.CircleImageView;
import com.zalsaro.widget.CustomDialog;
import com.zalsaro.widget.CustomToast;
import com.zalsaro.widget.PriceView;
import com.zalsaro.widget.TimeTextView;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 拼购详情
 */
public class GroupBuyDetailActivity extends CommonActivity {

    private Unbinder unbinder;
    private String url;
    /**
     * Set after a successful load whose request carried "renew". From then on loadDetail strips
     * that parameter, and nothing here clears the flag.
     */
    private boolean renew;
    /**
     * Adapter of the course list under the detail, assigned in initHotList; loadDetail's callback
     * puts the response list into it.
     */
    private PinCourseAdapter adapter;

    //--------------------------------------------------
    // 事件处理
    //--------------------------------------------------

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void quitMoneyEvent(EmptyEventWithResult event) {
        // Runs on the main thread for any posted EmptyEventWithResult and disables the refund
        // button with a pending-review label. A later load that returns a refund node enables the
        // button again in bindRefund.
        mBtnQuitMoney.setEnabled(false);
        mBtnQuitMoney.setText("退款待审核");
    }

    //--------------------------------------------------
    // 基础方法
    //--------------------------------------------------

    @Override
    public int getLayoutId() {
        return R.layout.activity_group_buy_detail;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @BindView(R.id.iv_back_common)
    ImageView mIvBackCommon;
    @BindView(R.id.tv_title_common)
    TextView mTvTitleCommon;
    @BindView(R.id.iv_menu_common_title)
    ImageView mIvMenuCommonTitle;
    @BindView(R.id.tv_menu_text)
    TextView mTvMenuText;
    @BindView(R.id.civ_head_view)
    CircleImageView mCivHeadView;
    @BindView(R.id.tv_course_group_member_name)
    TextView mTvCourseGroupMemberName;
    @BindView(R.id.tv_course_group_book_time)
    TextView mTvCourseGroupBookTime;
    @BindView(R.id.iv_setting_avatar)
    RoundedImageView mIvSettingAvatar;
    @BindView(R.id.tv_course_content)
    TextView mTvCourseContent;
    @BindView(R.id.tv_course_count)
    TextView mTvCourseCount;
    @BindView(R.id.tv_course_discount)
    TextView mTvCourseDiscount;
    @BindView(R.id.tv_course_running)
    TextView mTvCourseRunning;
    @BindView(R.id.pv_origin_price)
    PriceView mPvOriginPrice;
    @BindView(R.id.tv_course_price)
    TextView mTvCoursePrice;
    @BindView(R.id.rv_course_hot_list)
    RecyclerView mRvCourseHotList;
    @BindView(R.id.btn_quit_money)
    Button mBtnQuitMoney;
    @BindView(R.id.btn_invate_friend)
    Button mBtnInvateFriend;
    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.tv_group_book_rest_txt)
    TextView mTvGroupBookRestTxt;
    @BindView(R.id.time_text)
    TimeTextView mTimeText;
    @BindView(R.id.rv_group_member_list)
    RecyclerView mRvGroupMemberList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        unbinder = ButterKnife.bind(this);
        // Registered so quitMoneyEvent receives events; unregistered in onDestroy.
        EventBus.getDefault().register(this);
        Intent intent = getIntent();
        if (intent == null) {
            CustomToast.show("传参错误");
            finish();
            return;
        }
        url = intent.getStringExtra("url");
        initTitleBar();
        // initHotList creates adapter and sets up the member list, so it must run before
        // loadDetail, whose callback uses both.
        initHotList();
        loadDetail(url);
        setupRefresh();
    }

    @Override
    protected void onDestroy() {
        // A DefaultNullEvent goes out to other subscribers as this screen closes, before this
        // activity unregisters and unbinds.
        EventBus.getDefault().post(new DefaultNullEvent());
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        unbinder.unbind();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Reuses this instance for a new "url" and reloads in place. renew is kept, so if an
        // earlier load set it, the new url's "renew" parameter is removed as well.
        super.onNewIntent(intent);
        if (intent == null) {
            CustomToast.show("传参错误");
            finish();
            return;
        }
        url = intent.getStringExtra("url");
        loadDetail(url);
    }

    /**
     * Loads the detail for url while showing the refresh spinner. onSuccess checks the same
     * urlHelper that was sent, so renew turns true only when "renew" actually went out. For
     * example, a first url with renew=1 sends it and sets the flag, and every later load drops it.
     */
    private void loadDetail(String url) {
        mSwipeRefreshLayout.setRefreshing(true);
        final UrlHelper urlHelper = new UrlHelper(url);
        if (renew) {
            urlHelper.getParams().remove("renew");
        }
        HttpHelper httpHelper = new HttpHelper(this);
        httpHelper.request(urlHelper, new HttpHelper.HttpListener() {
            @Override
            public void onSuccess(JsonObject data, int id) {
                if (urlHelper.getParams().containsKey("renew")) {
                    renew = true;
                }
                // Each section is read from its own node of the response; bindGroupBuy and
                // bindGoods both use "goods", and the invite button needs "gbuying" as well as
                // "button".
                List<JsonObject> list = data.getList();
                adapter.setNewData(list);

                //拼购头部
                JsonObject head = data.getJsonObject("head");
                bindHead(head);
                //拼团信息
                JsonObject gbuying = data.getJsonObject("gbuying");
                JsonObject goods = data.getJsonObject("goods");
                bindGroupBuy(gbuying, goods);

                // The status text arrives as HTML; the countdown's stop listener overwrites it
                // when time runs out.
                mTvGroupBookRestTxt.setText(Html.fromHtml(data.get("text")));

                //课程信息
                bindGoods(goods);

                //拼团按钮
                JsonObject buttonNode = data.getJsonObject("button");
                JsonObject refundObject = data.getJsonObject("refund");
                bindInviteButton(gbuying, buttonNode);
                bindRefund(refundObject);

                //弹窗信息
                JsonObject popUpData = data.getJsonObject("gbuying_pop");
                // Shown on every successful load that carries "gbuying_pop", refreshes included.
                showGroupTipDialog(popUpData);
            }

            @Override
            public boolean onFinish(int id) {
                // Null check for a callback that arrives after onDestroy has unbound the views.
                if (mSwipeRefreshLayout != null) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
                // Pairs with the showLoading made before a reload from the invite button; other
                // loads show only the refresh spinner.
                hideLoading();
                return false;
            }

            @Override
            public boolean onError(JsonObject error, int id, boolean netError) {
                CustomToast.show(error.get("msg"));
                return false;
            }
        });
    }

    /**
     * Skipped when the response has no header node, which leaves the previous values on screen.
     */
    private void bindHead(JsonObject data) {
        if (data != null) {
            AppImageLoader.loadImage(getActivity(), mCivHeadView, Utils.getFullUrl(data.get("avatar")));
            mTvCourseGroupMemberName.setText(data.get("nick_name"));
            mTvCourseGroupBookTime.setText(data.get("title"));
        }
    }

    /**
     * Horizontal strip with a 23dp gap to the right of each avatar, e.g. 69px at density 3.0. Its
     * adapter is set later, in showMembers.
     */
    private void initMemberList() {
        mRvGroupMemberList.setHasFixedSize(true);
        RecyclerView.ItemDecoration itemdecorator = new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int right = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 23, HSApplication.getInstance().getResources().getDisplayMetrics());
                outRect.right = right;
            }
        };
        mRvGroupMemberList.addItemDecoration(itemdecorator);
        mRvGroupMemberList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));

    }

    /**
     * A fresh adapter is built on each load, with one avatar slot per entry; empty JsonObjects
     * stand for open slots.
     */
    private void showMembers(List<JsonObject> data) {
        BaseQuickAdapter adapter = new BaseQuickAdapter(R.layout.item_head_member, data) {
            protected void bindMember(BaseViewHolder baseViewHolder, JsonObject jsonObject) {
                String url = jsonObject.get("avatar");
                ImageView imageView = baseViewHolder.getView(R.id.civ_head_view);
                // The tag holds the last avatar url bound to this recycled view.
                String tag = (String) imageView.getTag(R.id.adapter_item_tag_key);
                // Only reset the placeholder when the bound avatar changes
                if (!url.equals(tag)) {
                    //显示默认或者其他数据
                    if (TextUtils.isEmpty(url)) {
                        // An empty url marks an open slot and gets ic_head_pin_default; a real url
                        // gets default_profile until the loader replaces it.
                        imageView.setImageResource(R.drawable.ic_head_pin_default);
                    } else {
                        imageView.setImageResource(R.drawable.default_profile);
                    }
                }
                // Stored after the check, so the next bind of the same url on this view skips the
                // placeholder and the image does not flash before reloading.
                imageView.setTag(R.id.adapter_item_tag_key, url);
                if (!TextUtils.isEmpty(url)) {
                    // Only the first member shows the title
                    if (baseViewHolder.getAdapterPosition() == 0) {
                        baseViewHolder.setVisible(R.id.iv_avatar_stoke, true)
                        .setVisible(R.id.tv_avatar_title, true);
                    } else {
                        baseViewHolder.setVisible(R.id.iv_avatar_stoke, true)
                                .setVisible(R.id.tv_avatar_title, false);
                    }
                    AppImageLoader.loadImage(getActivity(), imageView, Utils.getFullUrl(url));
                } else {
                    // Open slots hide both the stroke and the title.
                    baseViewHolder.setVisible(R.id.iv_avatar_stoke, false)
                            .setVisible(R.id.tv_avatar_title, false);
                }
            }
            @Override
            protected void convert(BaseViewHolder baseViewHolder, Object o) {
                // Items arrive as Object because the adapter is created raw; the cast holds
                // because bindGroupBuy passes only JsonObjects.
                bindMember(baseViewHolder, (JsonObject) o);
            }
        };
        mRvGroupMemberList.setAdapter(adapter);
    }

    /**
     * Does nothing when the group node is missing, and hides the button when the button node is
     * missing. On click, "share" requests share info for the group's uid and opens the share
     * dialog. "gbuying_detail" reloads this screen with action_url. Any other action goes to
     * Utils.startAction.
     */
    private void bindInviteButton(final JsonObject groupData, final JsonObject data) {
        if (groupData != null) {
            if (data != null) {
                mBtnInvateFriend.setText(data.get("title"));
                mBtnInvateFriend.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String action = data.get("action");
                        if ("share".equals(action)) {
                            UrlHelper urlHelper = new UrlHelper("share/shareInfo");
                            urlHelper.addParam("gbuying_id", groupData.get("uid"));
                            // Request id 7 is checked again in onSuccess, so the share dialog
                            // opens only for this request's response.
                            HttpHelper helper = new HttpHelper(7, getActivity());
                            helper.request(urlHelper, new HttpHelper.HttpListener() {
                                @Override
                                public void onSuccess(JsonObject data, int id) {
                                    if (id == 7) {
                                        Utils.showShareDialog(getActivity(), mBtnInvateFriend, data, this, "app", groupData.get("uid"));
                                    }
                                }

                                @Override
                                public boolean onFinish(int id) {
                                    return false;
                                }

                                @Override
                                public boolean onError(JsonObject error, int id, boolean netError) {
                                    return false;
                                }
                            });
                        } else {
                            if ("gbuying_detail".equals(action)) {
                                showLoading();
                                // Written to the field rather than only passed on, so later
                                // pull-to-refresh and countdown reloads fetch the new group.
                                url = data.get("action_url");
                                loadDetail(url);
                            } else {
                                Utils.startAction(getActivity(), action, data.get("action_url"));
                            }
                        }
                    }
                });
            } else {
                mBtnInvateFriend.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Needs both the group and the goods nodes; without goods nothing is bound. The slot count is
     * gbuying_count from goods, and the users list is padded with empty objects up to it. With a
     * count of 3 and 1 joined user, 2 empty slots are added and 3 avatars show. If the users
     * already reach the count, no padding is added.
     */
    private void bindGroupBuy(final JsonObject data, JsonObject goodData) {
        if (data != null) {
            if (goodData == null) {
                return;
            }
            final int count = goodData.getInt("gbuying_count");
            //最迟结束时间
            mTimeText.setTimes(data.getLong("end_time"));
            mTimeText.setStopListener(new TimeTextView.StopListener() {
                @Override
                public void onTimeStop() {
                    mTvGroupBookRestTxt.setText("拼团结束！");
                    //重新加载数据
                    loadDetail(url);
                }
            });
            // The countdown is visible only while status is 0.
            if (data.getInt("status") != 0) {
                mTimeText.setVisibility(View.GONE);
            } else {
                mTimeText.setVisibility(View.VISIBLE);
            }
            List<JsonObject> list = data.getList("users");
            int need = count - list.size();
            for (int i = 0; i < need; i++) {
                list.add(new JsonObject());
            }
            showMembers(list);
        }
    }

    /**
     * Fills the course card; the course-running label is always hidden.
     */
    private void bindGoods(final JsonObject data) {
        if (data != null) {
            AppImageLoader.loadImage(getActivity(), mIvSettingAvatar, data.get("image"));
            mPvOriginPrice.setText(data.getHtml("price").toString());
            // Relayout after the text change so PriceView is measured for the new price.
            mPvOriginPrice.requestLayout();
            mTvCourseContent.setText(data.get("name"));
            mTvCourseCount.setText(data.get("contain"));
            mTvCourseDiscount.setText(data.getHtml("sub_price_title"));
            mTvCourseRunning.setVisibility(View.GONE);
            mTvCoursePrice.setText(data.getHtml("gbuying_price"));
        }
    }

    /**
     * Hidden when the response has no refund node. Otherwise the label, enabled state and
     * visibility are reset on every load, so a reload re-enables a button that quitMoneyEvent had
     * disabled.
     */
    private void bindRefund(final JsonObject data) {
        if (data == null) {
            mBtnQuitMoney.setVisibility(View.GONE);
        } else {
            mBtnQuitMoney.setText(data.get("title"));
            mBtnQuitMoney.setEnabled(true);
            mBtnQuitMoney.setVisibility(View.VISIBLE);
            mBtnQuitMoney.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.startAction(getActivity(), data.get("action"), data.get("action_url"));
                }
            });
        }
    }

    /**
     * Pull-to-refresh reloads through loadDetail with the current url.
     */
    private void setupRefresh() {
        mSwipeRefreshLayout.setColorSchemeResources(R.color.color_05c0fd);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadDetail(url);
            }
        });
    }

    /**
     * Non-cancelable pop-up built from "gbuying_pop". Its only button dismisses it, starts the
     * given action and closes this screen.
     */
    private void showGroupTipDialog(final JsonObject data) {
        if (data != null) {
            CustomDialog.Builder builder = new CustomDialog.Builder(this);
            View contentView = LayoutInflater.from(this).inflate(R.layout.layout_group_tip, null);
            ImageView ivTipBg = contentView.findViewById(R.id.iv_gbuying_tip);
            AppImageLoader.loadImageWithPlaceholder(getActivity(), ivTipBg, Utils.getFullUrl(data.get("image")), R.drawable.default_image);
            TextView tvTip = contentView.findViewById(R.id.tv_gbuying_tip);
            tvTip.setText(data.get("title"));
            Button btnTip = contentView.findViewById(R.id.btn_group_buy_detail);
            btnTip.setText(data.get("btn_text"));
            final CustomDialog dialog = builder.setCancelable(false).create(contentView);
            btnTip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Utils.startAction(getActivity(), data.get("action"), data.get("action_url"));
                    finish();
                }
            });
            Window dialogWindow = dialog.getWindow();
            if (dialogWindow != null) {
                // Dialog width is four fifths of the screen, e.g. 864px on a 1080px-wide screen;
                // the multiplication comes before the integer division.
                dialogWindow.setLayout(ScreenUtils.getScreenWidth() * 4 / 5, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            dialog.show();
        }
    }

    /**
     * Sets up the course list below the detail with a 2dp gap above each item, then stores its
     * adapter in the field. The field is qualified with the class name because the local variable
     * has the same name.
     */
    private void initHotList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setSmoothScrollbarEnabled(true);
        layoutManager.setAutoMeasureEnabled(true);
        mRvCourseHotList.setLayoutManager(layoutManager);
        mRvCourseHotList.setHasFixedSize(true);
        mRvCourseHotList.setNestedScrollingEnabled(false);
        mRvCourseHotList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int top = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, HSApplication.getInstance().getResources().getDisplayMetrics());
                outRect.top = top;
            }
        });
        PinCourseAdapter adapter = new PinCourseAdapter(R.layout.layout_course_pin);
        adapter.bindToRecyclerView(mRvCourseHotList);
        adapter.disableLoadMoreIfNotFullPage();
        mRvCourseHotList.setAdapter(adapter);
        GroupBuyDetailActivity.this.adapter = adapter;
        //拼团成员列表
        initMemberList();
    }

    /**
     * Back closes the screen; both menu views are hidden.
     */
    private void initTitleBar() {
        mTvTitleCommon.setText("课程拼购");
        mIvBackCommon.setVisibility(View.VISIBLE);
        mTvMenuText.setVisibility(View.GONE);
        mIvMenuCommonTitle.setVisibility(View.GONE);
        mIvBackCommon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
