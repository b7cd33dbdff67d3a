/*
 * Shows a goods page and its buy, group-buy, cart, share and teacher-contact actions. onCreate
 * binds the views, reads the "url" extra and requests that page under ID_GET_DATA. onSuccess
 * routes each reply by its request id, and the page reply flows through onDataLoaded into
 * setupTabs, bindGoodsInfo and bindDiscount. bindGoodsInfo stores the fields the click handlers
 * read later (goodsId, hasBuy, isGroupBuying, groupBuyState and the action targets), so those
 * actions only carry page data once a load has finished. A broadcast, or an EventBus event with
 * code 37, drops the cached JSON for url and reloads it, and onNewIntent swaps url and reloads.
 */
package com.zalsaro.ui.activity.study.course;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.blankj.utilcode.util.ScreenUtils;
import com.flyco.tablayout.SlidingTabLayout;
import com.zalsaro.HSApplication;
import com.zalsaro.R;
import com.zalsaro.adapter.CustomViewPagerAdapter;
import com.zalsaro.common.CommonActivity;
import com.zalsaro.common.LocalJsonCache;
import com.zalsaro.common.wrapper.AppImageLoader;
import com.zalsaro.event.CommenEvent;
import com.zalsaro.network.HttpHelper;
import com.zalsaro.network.JsonObject;
import com.zalsaro.network.UrlHelper;
import com.zalsaro.ui.activity.general.LoginActivity;
import com.zalsaro.ui.fragment.CourseDataFragment;
import com.zalsaro.ui.fragment.CourseExamFragment;
import com.zalsaro.ui.fragment.GoodDetailFragment;
import com.zalsaro.util.PrefHelper;
import com.zalsaro.util.Utils;
import com.zalsaro.widget.CountDownLayout;
import com.zalsaro.widget.CustomDialog;
import com.zalsaro.widget.CustomToast;
import com.zalsaro.widget.PriceView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Request ids passed to HttpHelper and checked in onError and onSuccess to tell the page
 * load, share info and add-to-cart replies apart.
 */
public class GoodsDetailActivity extends CommonActivity implements View.OnClickListener, HttpHelper.HttpListener {
    /**
     * Each HttpHelper is built with one of these ids and the same id comes back to onSuccess,
     * onError and onFinish, so the values must stay distinct.
     */
    private static final int ID_GET_DATA = 2;
    private static final int ID_GET_SHAREINFO = 3;
    private static final int ID_ADD_CART = 4;

    @BindView(R.id.indicator)
    SlidingTabLayout indicator;

    @BindView(R.id.view_pager)
    ViewPager mViewPager;
    @BindView(R.id.tv_single_buy_text)
    TextView mTvSingleBuyText;
    @BindView(R.id.tv_single_buy_price)
    TextView mTvSingleBuyPrice;
    @BindView(R.id.ll_single_buy)
    LinearLayout mllSingleBuy;

    /**
     * Page address from the intent's "url" extra; every reload, cache removal and the
     * GoodDetailFragment tab reuse it.
     */
    private String url;
    private View goodsLayout;
    private View backOutside;
    private Button orderButton;
    private TextView chatText;
    /**
     * Set from "uid" by onDataLoaded; until the first page reply arrives, share and add-to-cart
     * requests send whatever value it holds.
     */
    private String goodsId;
    /**
     * Set from "has_buy" in bindGoodsInfo; bindDiscount runs after bindGoodsInfo, so it reads the
     * value of the same reply.
     */
    private boolean hasBuy;
    private boolean canBuy = false;
    private TextView goodsName;
    private TextView goodsValue1;
    private TextView goodsValue2;
    private View layoutTopBar;
    private ImageView menuMore;
    private ImageView videoBackground;
    private View shareOutside;
    private View teacherQqView;
    private String contactAction;
    private String contactActionUrl;
    private String action;
    private String actionUrl;
    /**
     * May be null when the reply has no "gbuying_pop"; showGroupBuyDialog then does nothing.
     */
    private JsonObject gbuyingPop;
    private boolean isGroupBuying;
    /**
     * The "gbuying" value; only 1 is treated specially, both for which bottom area shows and for
     * routing buy clicks to the group-buy dialog.
     */
    private int groupBuyState;
    private String subAction;
    private String subActionUrl;
    @BindView(R.id.ll_discount_area)
    LinearLayout llDiscountArea;
    @BindView(R.id.tv_course_discount_tag)
    TextView tvCourseDiscountTag;
    @BindView(R.id.tv_heading)
    TextView tvDiscountTitle;
    @BindView(R.id.iv_discount_img_tag)
    ImageView ivDiscountImgTag;
    @BindView(R.id.count_down_layout)
    CountDownLayout mCountDownLayout;
    /**
     * The adapter keeps these same list objects, and setupTabs clears and refills them in place
     * rather than replacing them.
     */
    private ArrayList<Fragment> fragments;
    private List<String> tabTitles;
    private CustomViewPagerAdapter pagerAdapter;

    @BindView(R.id.rl_parent_layout)
    View mBottomCartView;
    @BindView(R.id.ll_add_cart)
    View mAddCart;
    @BindView(R.id.ll_bottom_price)
    View mBottomPriceView;
    @BindView(R.id.tv_price_origin)
    PriceView mBottomOriginPrice;
    @BindView(R.id.tv_show_price)
    TextView mBottomPriceTV;
    @BindView(R.id.ll_group_buy)
    LinearLayout mllGroupBuy;
    @BindView(R.id.tv_group_buy_price)
    TextView mTvGroupBuyPrice;
    @BindView(R.id.tv_group_buy_text)
    TextView mTvGroupBuyText;
    @BindView(R.id.ll_teacher_contact)
    LinearLayout mTeacherContact;
    private View parentView;
    @BindView(R.id.view_group_buy)
    View mGroupBuyArea;
    private View forBuyLayout;

    /**
     * Drops the cached JSON for the current url before requesting the page again, the same steps
     * refreshPage takes.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //清除Content缓存，刷新页面
            LocalJsonCache.remove(new UrlHelper(url));
            loadData(true);
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_goods_detail;
    }

    /**
     * One listener for the views wired in initViews and bindGoodsInfo, matched by identity.
     * orderButton and mllSingleBuy both lead to onBuyClick, and both contact views open
     * contactAction. shareOutside and menuMore request share info, which is shown when onSuccess
     * gets ID_GET_SHAREINFO.
     */
    @Override
    public void onClick(View v) {
        if (v == backOutside) {
            finish();
        } else if (v == shareOutside || v == menuMore) {
            UrlHelper urlHelper = new UrlHelper("share/shareInfo");
            urlHelper.addParam("goods_id", goodsId);
            new HttpHelper(ID_GET_SHAREINFO, this).request(urlHelper, GoodsDetailActivity.this);
        } else if (v == orderButton) {
            onBuyClick();
        } else if (v == teacherQqView) {
            Utils.startAction(GoodsDetailActivity.this, contactAction, contactActionUrl);
        } else if (v == mllGroupBuy) {
            onGroupBuyClick();
        } else if (v == mllSingleBuy) {
            onBuyClick();
        }else if(v==mTeacherContact){

            Utils.startAction(GoodsDetailActivity.this, contactAction, contactActionUrl);
        }
    }

    /**
     * Uses the same login and state test as onBuyClick but falls back to subAction rather than
     * action. Example: logged in, isGroupBuying true, hasBuy false, groupBuyState 1 opens the
     * dialog; with groupBuyState 0 it opens subAction instead. A logged-out user gets
     * LoginActivity with request code 1.
     */
    private void onGroupBuyClick() {
        if (HSApplication.isLogin()) {
            //正在开团显示分享的pop
            if (isGroupBuying && !hasBuy && groupBuyState == 1) {
                //分享页弹窗
                showGroupBuyDialog();
            } else {
                //拼团
                Utils.startAction(getActivity(), subAction, subActionUrl);
            }
        } else {
            startActivityForResult(new Intent(this, LoginActivity.class), 1);
        }

    }

    /**
     * 展示拼团的Pop
     */
    private void showGroupBuyDialog() {
        // The dialog is only built when the last reply sent a "gbuying_pop" object, so without it
        // the click has no effect.
        if (gbuyingPop != null) {
            final CustomDialog.Builder builder = new CustomDialog.Builder(this);
            final View layout = LayoutInflater.from(this).inflate(R.layout.layout_group_tip, null);
            ImageView gbuyingTipImage = (ImageView) layout.findViewById(R.id.iv_gbuying_tip);
            AppImageLoader.loadImageWithPlaceholder(getActivity(), gbuyingTipImage, Utils.getFullUrl(gbuyingPop.get("image")), R.drawable.default_image);
            TextView gbuyingTipText = (TextView) layout.findViewById(R.id.tv_gbuying_tip);
            gbuyingTipText.setText(gbuyingPop.get("title"));
            Button gbuyingDetail = (Button) layout.findViewById(R.id.btn_group_buy_detail);
            gbuyingDetail.setText(gbuyingPop.get("btn_text"));
            // The dialog is created before the button listener is set, so the listener can reach
            // it through the final local and dismiss it.
            final CustomDialog dialog = builder.create(layout);
            gbuyingDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Utils.startAction(getActivity(), gbuyingPop.get("action"),
                            gbuyingPop.get("action_url"));
                }
            });


            Window window = dialog.getWindow();
            if (window != null) {
                // The width is four fifths of the screen with integer math, e.g. 1080 px gives 864
                // px; the height wraps the content.
                window.setLayout(ScreenUtils.getScreenWidth() * 4 / 5, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            dialog.show();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // url is replaced by the new intent's extra before loading, so later refreshes and tabs
        // use the new page; the old tabs are cleared when the reply reaches setupTabs.
        showLoading();
        url = intent.getStringExtra("url");
        loadData(new UrlHelper(url), true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding must come before initViews, which sets listeners on bound fields such as
        // mTeacherContact and gives mViewPager its adapter.
        ButterKnife.bind(this);
        // Paired with the unregister in onDestroy; while registered, refreshPage receives
        // CommenEvent posts on the main thread.
        EventBus.getDefault().register(this);
        url = getIntent().getStringExtra("url");
        initViews();
        showLoading();
        loadData(new UrlHelper(url), true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    private void initViews() {
        parentView = findViewById(R.id.ll_parent_view);

        forBuyLayout = findViewById(R.id.ll_for_buy);

        orderButton = (Button) findViewById(R.id.btn_go_buy);
        orderButton.setOnClickListener(this);
        teacherQqView = findViewById(R.id.ll_teacher_qq);
        teacherQqView.setOnClickListener(this);
        chatText = (TextView) findViewById(R.id.tv_chat_text);
        goodsLayout = findViewById(R.id.rl_goods_layout);
        // The cover area is given a 16:9 shape from the screen width, e.g. 1080 wide gives 607
        // high after integer division.
        int widthWindow = HSApplication.getScreenWidth();
        int heightWindow = widthWindow * 9 / 16;
        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(widthWindow, heightWindow);
        goodsLayout.setLayoutParams(mParams);
        videoBackground = (ImageView) findViewById(R.id.iv_video_background);
        backOutside = findViewById(R.id.iv_back_outside);
        backOutside.setOnClickListener(this);
        shareOutside = findViewById(R.id.iv_share_outside);
        shareOutside.setOnClickListener(this);
        goodsName = (TextView) findViewById(R.id.tv_goods_name);
        goodsValue1 = (TextView) findViewById(R.id.tv_goods_value1);
        goodsValue2 = (TextView) findViewById(R.id.tv_goods_value2);
        layoutTopBar = findViewById(R.id.layout_top_bar);
        menuMore = (ImageView) findViewById(R.id.menu_more);
        mTeacherContact.setOnClickListener(this);
        mllSingleBuy.setOnClickListener(this);
        mllGroupBuy.setOnClickListener(this);

        fragments = new ArrayList<>();
        tabTitles = new ArrayList<>();
        // The adapter starts empty; setupTabs fills these lists once the page reply arrives.
        pagerAdapter = new CustomViewPagerAdapter(getSupportFragmentManager(), tabTitles, fragments);
        mViewPager.setAdapter(pagerAdapter);
    }

    @Override
    public boolean onFinish(int id) {
        // Runs after any request id finishes, so the loading indicator is hidden for share and
        // cart requests too.
        hideLoading();
        return false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshPage(CommenEvent event) {
        //刷新课程介绍
        if (event.getCode() == 37) {
            //清除Content缓存，刷新页面
            LocalJsonCache.remove(new UrlHelper(url));
            loadData(true);
        }
    }

    /**
     * The page is requested again with the stored url. The reply goes through onSuccess or
     * onError like the first load.
     */
    @Override
    public void loadData(boolean showLoading) {
        super.loadData(showLoading);
        // Builds a fresh UrlHelper from the stored url on every call, so a url changed by
        // onNewIntent is picked up.
        showLoading();
        UrlHelper mUrlHelper = new UrlHelper(url);
        new HttpHelper(ID_GET_DATA, this).request(mUrlHelper, GoodsDetailActivity.this);
    }

    @Override
    public boolean onError(JsonObject root, int id, boolean isCache) {
        // Only a non-cache failure of the page load hides the buy layout and the group-buy area;
        // failed share or cart requests and cache errors leave the views as they are.
        if (id == ID_GET_DATA && !isCache) {
            if (forBuyLayout.getVisibility() == View.VISIBLE) {
                forBuyLayout.setVisibility(View.GONE);
            }
            mGroupBuyArea.setVisibility(View.GONE);
        }
        return false;
    }

    @Override
    public void onSuccess(JsonObject root, int id) {
        // Each request id gets its own handling; replies with any other id are ignored.
        if (id == ID_GET_DATA) {
            onDataLoaded(root);
        } else if (id == ID_GET_SHAREINFO) {
            // The share dialog is anchored on parentView and tagged with the current goodsId.
            Utils.showShareDialog(getActivity(), parentView, root, GoodsDetailActivity.this, "goods", goodsId);
        } else if (id == ID_ADD_CART) {
            CustomToast.show(root.get("msg"));
        }
    }

    @Override
    public Activity getActivity() {
        return GoodsDetailActivity.this;
    }

    @Override
    public void onDataLoaded(JsonObject root) {
        //网络请求成功后显示底部布局
        if (forBuyLayout.getVisibility() == View.GONE) {
            // goodsId is stored before setupTabs because every tab fragment is created with it.
            // The buy layout shown here is only a default: bindGoodsInfo sets its final visibility
            // from "can_buy" and "gbuying".
            forBuyLayout.setVisibility(View.VISIBLE);
        }

        goodsId = root.get("uid");
        setupTabs(root, goodsId);

        if (forBuyLayout.getVisibility() == View.GONE) {
            forBuyLayout.setVisibility(View.VISIBLE);
        }
        bindGoodsInfo(root);
        bindDiscount(root);
        hideLoading();
    }

    /**
     * 加载优惠活动相关视图
     *
     * @param root
     */
    private void bindDiscount(JsonObject root) {
        //优惠活动相关UI绑定
        llDiscountArea.setVisibility((root.getLong("cheap_time") - (System.currentTimeMillis() / 1000) > 0) && !hasBuy ? View.VISIBLE : View.GONE);
        // When fewer than 1 second remains (the end has passed or arrives now), the title text is
        // replaced and set to 16 dp.
        if (root.getLong("cheap_time") - (System.currentTimeMillis() / 1000) < 1) {
            tvDiscountTitle.setText("活动已结束");
            tvDiscountTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        }
        // The background image is fetched asynchronously; only a loaded bitmap replaces the area's
        // background, and a failure changes nothing.
        AppImageLoader.fetchBitmap(this, root.get("cheap_img_bg"), R.drawable.ic_discount_bg, new AppImageLoader.OnGetBitmap() {
            @Override
            public boolean onLoadFailed(Drawable drawable) {
                return false;
            }

            @Override
            public boolean onBitmapReady(Bitmap bitmap) {
                //特价背景图设置
                llDiscountArea.setBackgroundDrawable(new BitmapDrawable(bitmap));
                return false;
            }
        });
        //设置特价文字
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/MFJianHei-Regular.otf");
        tvCourseDiscountTag.setTypeface(typeface);

        String discountText = root.get("cheap_text");

        // Text longer than 6 characters is broken after the sixth, e.g. a 9-character text becomes
        // 6 characters, a newline and the last 3; shorter text is shown unchanged.
        tvCourseDiscountTag.setText(discountText.length() > 6 ? discountText.substring(0, 6) + "\n" + discountText.substring(6, discountText.length()) : discountText);
        AppImageLoader.loadImageWithPlaceholder(this, ivDiscountImgTag, root.get("cheap_img_tag"), 0);
        //特价倒计时UI设置、开始倒计时
        mCountDownLayout.setCountDownTime(root.getLong("cheap_time") - (System.currentTimeMillis() / 1000))
                .setHourBackground(R.drawable.white_bg_radius_8)
                .setHourTextColor("#fd495d").setHourGravity(CountDownLayout.CountDownViewGravity.GRAVITY_CENTER).setHourTextSize(12.0F)
                .setColonBackgroundColor("#00FFFFFF").setHourColonPadding(18, 0).setHourColonTextColor("#FFFFFF").setColonGravity(CountDownLayout.CountDownViewGravity.GRAVITY_CENTER).setHourColonTextSize(12.0F)
                .setMinuteBackground(R.drawable.white_bg_radius_8).setMinuteTextColor(Utils.getColor(R.color.color_fd495d)).setMinuteTextSize(12.0F)
                .setMinuteColonPadding(18, 0).setMinuteColonTextColor("#FFFFFF").setMinuteColonTextSize(12.0F)
                .setSecondBackground(R.drawable.white_bg_radius_8).setSecondTextColor(Utils.getColor(R.color.color_fd495d)).setSecondTextSize(12.0F)
                .setTimeBoxSize(Utils.dp2px(GoodsDetailActivity.this, 18.0F), Utils.dp2px(GoodsDetailActivity.this, 18.0F))
                .start();
        // The countdown above starts from the seconds left at bind time; when it ends, this
        // listener hides it and switches the title to the ended state, as bindDiscount does for an
        // already expired offer.
        mCountDownLayout.setCountDownEndListener(new CountDownLayout.CountDownEndListener() {
            @Override
            public void onCountDownEnd() {
                mCountDownLayout.setVisibility(View.GONE);
                tvDiscountTitle.setText("活动已结束");
                tvDiscountTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            }
        });
    }

    //加载标签
    private void setupTabs(JsonObject root, String cid) {

        // Clearing first keeps repeated loads from stacking tabs onto those of the previous reply.
        fragments.clear();
        tabTitles.clear();
        List<JsonObject> tabs = root.getList("tabs");
        // The indicator test counts every entry in "tabs", including the types below that produce
        // no page.
        indicator.setVisibility(tabs.size() > 1 ? View.VISIBLE : View.GONE);
        for (int i = 0; i < tabs.size(); i++) {
            JsonObject fragmentObj = tabs.get(i);
            String fragmentType = fragmentObj.get("type");
            // A title is added only together with its fragment, so both lists stay index-aligned
            // for the adapter; unknown types add nothing.
            if (TextUtils.equals("goods_introduce", fragmentType)) {
                tabTitles.add(fragmentObj.get("title"));
                fragments.add(GoodDetailFragment.newInstance(cid, url));
            } else if (TextUtils.equals("course_appraise", fragmentType)) {
                tabTitles.add(fragmentObj.get("title"));
                // The appraisal list is requested with the goods id as meal_id.
                fragments.add(CourseExamFragment.newInstance("appraise/list?meal_id=" + cid));
            } else if (TextUtils.equals("class_service", fragmentType)) {
                tabTitles.add(fragmentObj.get("title"));
                fragments.add(CourseDataFragment.newInstance(cid));
            } else if (TextUtils.equals("course_center", fragmentType)) {
                // 该标签不显示
            } else if (TextUtils.equals("course_contain", fragmentType)) {
                // 该标签不显示
            }
        }
        // The adapter is updated and notified before the indicator is attached, so the indicator
        // builds its tabs from the refreshed pager and this titles array.
        pagerAdapter.setFragments(fragments);
        pagerAdapter.setTitles(tabTitles);
        mViewPager.getAdapter().notifyDataSetChanged();
        indicator.setViewPager(mViewPager, tabTitles.toArray(new String[0]));
    }

    private void bindGoodsInfo(JsonObject root) {
        // With a cover image the large header shows it and the top bar is hidden; without one the
        // header is hidden and the top bar gets a title and a share icon.
        String image = root.get("image");
        if (!TextUtils.isEmpty(image)) {
            AppImageLoader.loadImageWithPlaceholder(getActivity(), videoBackground, Utils.getFullUrl(image), R.drawable.video_default_img);
            layoutTopBar.setVisibility(View.GONE);
        } else {
            menuMore.setVisibility(View.VISIBLE);
            setTitle("商品详情");
            menuMore.setImageResource(R.drawable.menu_share);
            menuMore.setOnClickListener(this);
            goodsLayout.setVisibility(View.GONE);
            layoutTopBar.setVisibility(View.VISIBLE);
        }
        // This preference runs after the block above, so it decides the final visibility of both
        // share icons, overriding the menuMore visibility set there.
        if (PrefHelper.getBoolean("show_share_goods", false)) {
            menuMore.setVisibility(View.VISIBLE);
            shareOutside.setVisibility(View.VISIBLE);
        } else {
            menuMore.setVisibility(View.GONE);
            shareOutside.setVisibility(View.GONE);
        }

        //底部购物车显示
        if (root.getBool("show_cart")) {
            mBottomCartView.setVisibility(View.VISIBLE);
            mAddCart.setVisibility(View.VISIBLE);
            mBottomPriceView.setVisibility(View.GONE);
        } else {
            mBottomCartView.setVisibility(View.GONE);
            mAddCart.setVisibility(View.GONE);
            mBottomPriceView.setVisibility(View.VISIBLE);
        }
        hasBuy = root.getBool("has_buy");
        action = root.get("action");
        actionUrl = root.get("action_url");

        // The same order text labels both orderButton and the single-buy button, each with its own
        // default when it is empty.
        String orderText = root.get("order_text");

        if (!TextUtils.isEmpty(orderText)) {
            orderButton.setText(orderText);
        } else {
            orderButton.setText("购买");
        }
        canBuy = root.getBool("can_buy");
        // This visibility is replaced below, since both branches of the "gbuying" test set
        // forBuyLayout again.
        if (canBuy) {
            forBuyLayout.setVisibility(View.VISIBLE);
        } else {
            forBuyLayout.setVisibility(View.GONE);
        }
        String name = root.get("name");
        goodsName.setText(name);
        String value1 = root.get("value1");
        if (!TextUtils.isEmpty(value1)) {
            goodsValue1.setText(value1);
            goodsValue1.setVisibility(View.VISIBLE);
        } else {
            goodsValue1.setVisibility(View.GONE);
        }
        String value2 = root.get("value2");
        if (!TextUtils.isEmpty(value2)) {
            goodsValue2.setText(value2);
            goodsValue2.setVisibility(View.VISIBLE);
        } else {
            goodsValue2.setVisibility(View.GONE);
        }
        gbuyingPop = root.getJsonObject("gbuying_pop");
        isGroupBuying = root.getBool("is_gbuying");
        if (isGroupBuying) {
            mTvGroupBuyText.setText("您已开团");
        } else {
            mTvGroupBuyText.setText("我要开团");
        }
        if (!TextUtils.isEmpty(orderText)) {
            mTvSingleBuyText.setText(orderText);
        } else {
            mTvSingleBuyText.setText("单独购买");
        }
        groupBuyState = root.getInt("gbuying");
        // With groupBuyState 1 a user who has not bought sees the group-buy area and not the buy
        // layout, and a buyer sees the reverse; any other value shows the buy layout and hides the
        // group-buy area.
        if (groupBuyState == 1) {
            mGroupBuyArea.setVisibility(hasBuy ? View.GONE : View.VISIBLE);
            forBuyLayout.setVisibility(hasBuy ? View.VISIBLE : View.GONE);
        } else {
            forBuyLayout.setVisibility(View.VISIBLE);
            mGroupBuyArea.setVisibility(View.GONE);
        }
        // getHtml is turned into plain text with toString, so any markup styling is dropped from
        // these prices.
        String price = root.getHtml("gbuying_price").toString();
        mTvGroupBuyPrice.setText(price);
        subAction = root.get("sub_action");
        subActionUrl = root.get("sub_action_url");
        String bottomOriginPrice = root.getHtml("price_origin").toString();
        //显示原价
        if (!TextUtils.isEmpty(bottomOriginPrice)) {
            mBottomOriginPrice.setText(bottomOriginPrice);
            mBottomOriginPrice.requestLayout();
            mBottomOriginPrice.setVisibility(View.VISIBLE);
        } else {
            mBottomOriginPrice.setVisibility(View.GONE);
        }
        String showPrice = root.getHtml("show_price").toString();
        if (!TextUtils.isEmpty(showPrice)) {
            mBottomPriceTV.setText(showPrice);
            mBottomPriceTV.setVisibility(View.VISIBLE);
            // The single-buy price is only written when "show_price" is non-empty; otherwise it
            // keeps the text from an earlier load.
            mTvSingleBuyPrice.setText(showPrice);
        } else {
            mBottomPriceTV.setVisibility(View.GONE);
        }

        // When "contact" is absent, contactAction and contactActionUrl keep their values from an
        // earlier reply. The contact view is only ever made visible here, never hidden.
        String teacherContact = "";
        JsonObject contact = root.getJsonObject("contact");
        if (contact != null) {
            contactAction = contact.get("action");
            contactActionUrl = contact.get("action_url");
            teacherContact = contact.get("title");
        }
        if (!TextUtils.isEmpty(teacherContact)) {
            chatText.setText(teacherContact);
            teacherQqView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * A logged-in user is shown the group-buy dialog while a group buy is open (isGroupBuying,
     * groupBuyState 1) and unbought; otherwise the order action from the reply runs. A logged-out
     * user is sent to LoginActivity with request code 1, as in onGroupBuyClick.
     */
    public void onBuyClick() {
        if (HSApplication.isLogin()) {
            //正在开团显示分享的pop
            if (isGroupBuying && !hasBuy && groupBuyState == 1) {
                //分享页弹窗
                showGroupBuyDialog();
            } else {
                //普通订单，直接下单
                Utils.startAction(getActivity(), action, actionUrl);
            }
        } else {
            startActivityForResult(new Intent(this, LoginActivity.class), 1);
        }
    }

    /**
     * Sends the current goodsId to "cart/add"; the server's "msg" is shown as a toast when
     * onSuccess gets ID_ADD_CART.
     */
    @OnClick(R.id.ll_add_cart)
    void toAddCart() {
        //增加Cart
        UrlHelper urlHelper = new UrlHelper("cart/add");
        urlHelper.addParam("goods_id", goodsId);
        new HttpHelper(ID_ADD_CART, this).request(urlHelper, GoodsDetailActivity.this);
    }

    @OnClick(R.id.ll_go_to_cart)
    void toShopCartEvent() {
        startActivity(new Intent(this, ShopCartActivity.class));
    }

    /**
     * The analytics page end here pairs with the page start of the same name in onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("GoodsDetailActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("GoodsDetailActivity");
        MobclickAgent.onResume(this);
    }
}
