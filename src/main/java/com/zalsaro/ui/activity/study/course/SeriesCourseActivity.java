/*
 * Shows the detail page of a course package, built from one JSON reply fetched from the url passed
 * in the launching intent. onCreate binds the views, registers with EventBus, reads that url and
 * starts the load. All HttpHelper replies come back to onSuccess, onError and onFinish, which tell
 * requests apart by the integer token each was created with. Token 2 is the page load, token 3 is
 * add-to-cart and token 4 is share info. onDataLoaded fills every section and stores goodsId,
 * action, actionUrl and the contact fields, which the click handlers read later, so those handlers
 * only act on values from the latest completed load. A new intent or an EventBus event with code
 * 37 reloads the page.
 */
package com.zalsaro.ui.activity.study.course;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zalsaro.HSApplication;
import com.zalsaro.R;
import com.zalsaro.adapter.ContainCourseAdapter;
import com.zalsaro.adapter.ContainCourseAdapter;
import com.zalsaro.common.CommonActivity;
import com.zalsaro.common.LocalJsonCache;
import com.zalsaro.common.wrapper.AppImageLoader;
import com.zalsaro.event.CommenEvent;
import com.zalsaro.network.HttpHelper;
import com.zalsaro.network.JsonObject;
import com.zalsaro.network.UrlHelper;
import com.zalsaro.ui.activity.general.LoginActivity;
import com.zalsaro.util.PrefHelper;
import com.zalsaro.util.Utils;
import com.zalsaro.widget.CustomListView;
import com.zalsaro.widget.CustomToast;
import com.zalsaro.widget.PriceView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 套餐详情页
 */

public class SeriesCourseActivity extends CommonActivity implements View.OnClickListener, HttpHelper.HttpListener {

    private View contentView;
    private View emptyView;
    private PriceView priceView;
    private PriceView originPriceView;
    private TextView nameText;
    private ImageView introduceArrow;
    private View introduceToggle;
    private View introduceContainer;
    private Button buyButton;
    private View buyLayout;
    /**
     * The page address, taken from the intent extra "url" in onCreate and onNewIntent; loadData
     * and both refresh paths build their request from it.
     */
    private String url;
    private TextView introduceText;
    private View introduceLayout;
    private TextView deadlineText;
    /**
     * The package "uid" from the last load. toAddCart sends it as goods_id, so it stays null until
     * a load succeeds.
     */
    private String goodsId;
    private ImageView listArrow;
    private View courseListToggle;
    private View courseListLayout;
    private TextView expireText;
    /**
     * These two come from the top-level "action" and "action_url" of the reply, and buyCourse
     * passes them to Utils.startAction. The per-image values of the same names are separate locals
     * inside onDataLoaded.
     */
    private String action;
    private String actionUrl;
    private View expireLayout;
    private TextView expireTitleText;
    private TextView containText;
    /**
     * Filled from the "contact" object only when the reply has one; otherwise they keep the values
     * from an earlier load.
     */
    private String contactActionUrl;
    private String contactAction;
    private TextView contactText;
    private View teacherQqLayout;
    private LinearLayout imageContainer;
    private CustomListView courseListView;
    private View recommendLayout;
    private CustomListView favorListView;
    private View noticeLayout;
    private TextView noticeText;
    /**
     * Root view that the share dialog is anchored to when a token 4 reply arrives.
     */
    private View parentView;

    @BindView(R.id.rl_add_cart)
    View mAddCart;

    @BindView(R.id.ll_buy_bottom)
    View mBottomCartView;

    @BindView(R.id.tv_price_sign)
    TextView mBottomPriceTV;
    @BindView(R.id.ll_bottom_price)
    View mBottomPriceView;
    @BindView(R.id.pv_bottom_price)
    PriceView mBottomOriginPrice;

    /**
     * Copied from "can_buy" on each load; it only decides whether the buy bar is shown.
     */
    private boolean canBuy = false;

    /**
     * Fills the recommended list from the reply's "favor" array with a new adapter, and hides the
     * whole section when that array is missing or empty.
     */
    private void showFavorCourses(JsonObject data) {
        ArrayList<JsonObject> list = (ArrayList<JsonObject>) data.getList("favor");
        if (list != null && list.size() > 0) {
            ContainCourseAdapter adapter = new ContainCourseAdapter(this, list);
            favorListView.setAdapter(adapter);
            recommendLayout.setVisibility(View.VISIBLE);
        } else {
            recommendLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Looks up the views that are not ButterKnife-bound and attaches this activity as click
     * listener to the four clickable views that onClick compares by identity. It must run before
     * any reply reaches onDataLoaded, which uses these fields without null checks.
     */
    private void initViews() {
        parentView = findViewById(R.id.parent);

        contentView = findViewById(R.id.content_view);
        emptyView = findViewById(R.id.empty_view);

        buyLayout = findViewById(R.id.ll_for_buy);

        introduceArrow = (ImageView) findViewById(R.id.iv_tag_arrow);
        ((TextView) findViewById(R.id.empty_text)).setText(R.string.text_empty_notice);

        introduceToggle = findViewById(R.id.rl_course_introduce);
        introduceToggle.setOnClickListener(this);
        introduceText = (TextView) findViewById(R.id.tv_introduce_container);
        introduceContainer = findViewById(R.id.ll_introduce_container);
        introduceLayout = findViewById(R.id.ll_course_introduce);

        courseListView = (CustomListView) findViewById(R.id.clv_series_courseList);

        buyButton = (Button) findViewById(R.id.btn_go_buy);
        buyButton.setOnClickListener(this);

        //推荐课程
        recommendLayout = findViewById(R.id.ll_recommend_course);
        favorListView = (CustomListView) findViewById(R.id.clv_favor_container);

        //过期时间
        expireTitleText = (TextView) findViewById(R.id.tv_expire_title);
        expireLayout = findViewById(R.id.ll_course_expire);
        expireText = (TextView) findViewById(R.id.tv_course_expire);

        //老师信息
        teacherQqLayout = findViewById(R.id.ll_teacher_qq);
        teacherQqLayout.setOnClickListener(this);
        contactText = (TextView) findViewById(R.id.tv_chat_text);
        //课程目录
        courseListToggle = findViewById(R.id.rl_video_list);
        courseListToggle.setOnClickListener(this);
        listArrow = (ImageView) findViewById(R.id.iv_list_arrow);
        courseListLayout = findViewById(R.id.ll_course_list);

        //课程说明
        noticeLayout = findViewById(R.id.ll_course_notice);
        noticeText = (TextView) findViewById(R.id.tv_notice_container);

        //套餐基本信息
        imageContainer = (LinearLayout) findViewById(R.id.ll_introduce_img_container);
        nameText = (TextView) findViewById(R.id.tv_series_courseName);
        priceView = (PriceView) findViewById(R.id.tv_series_coursePrice);
        originPriceView = (PriceView) findViewById(R.id.pv_series_originPrice);
        containText = (TextView) findViewById(R.id.tv_total_contain);
        deadlineText = (TextView) findViewById(R.id.tv_series_DeadLine);
        ((TextView) findViewById(R.id.tv_course_notice)).setText("课程说明");
        ((TextView) findViewById(R.id.tv_title_view)).setText("课程介绍");
        ((TextView) findViewById(R.id.tv_list_title)).setText("包含的课程：");

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_series_course;
    }

    @Override
    public void onSuccess(JsonObject jsonObject, int token) {

        if (token == 2) {
            onDataLoaded(jsonObject);
        } else if (token == 3) {
            CustomToast.show(jsonObject.get("msg"));
        } else if (token == 4) {
            Utils.showShareDialog(getActivity(), parentView, jsonObject, this, "topic", jsonObject.get("uid"));
        }
    }

    @Override
    public boolean onFinish(int token) {
        // Hides the loading state after every request, whether it succeeded or failed.
        hideLoading();
        return false;
    }

    @Override
    public boolean onError(JsonObject error, int token, boolean hasData) {
        if (token == 2) {
            if (!hasData) {
                if (emptyView.getVisibility() == View.GONE) {
                    emptyView.setVisibility(View.VISIBLE);
                }
                if (buyLayout.getVisibility() == View.VISIBLE) {
                    buyLayout.setVisibility(View.GONE);
                }
                if (contentView.getVisibility() == View.VISIBLE) {
                    contentView.setVisibility(View.GONE);
                }
            }

        }
        return false;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void onDataLoaded(final JsonObject data) {
        prepareContent();
        // The share button is added only when the stored "show_share_meal" flag is true. Its click
        // sends share/shareInfo with meal_id set to this reply's uid under token 4.
        if (PrefHelper.getBoolean("show_share_meal", false)) {
            setRightButton(R.drawable.menu_share, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UrlHelper url = new UrlHelper("share/shareInfo");
                    url.addParam("meal_id", data.get("uid"));
                    new HttpHelper(4, SeriesCourseActivity.this).request(url, SeriesCourseActivity.this);
                }
            });
        }
        if (emptyView.getVisibility() == View.VISIBLE) {
            emptyView.setVisibility(View.GONE);
        }
        // This only reverses the empty state set by onError. Whether the buy bar stays
        // visible is decided below from can_buy.
        if (buyLayout.getVisibility() == View.GONE) {
            buyLayout.setVisibility(View.VISIBLE);
        }
        if (contentView.getVisibility() == View.GONE) {
            contentView.setVisibility(View.VISIBLE);
        }
        goodsId = data.get("uid");
        action = data.get("action");
        actionUrl = data.get("action_url");

        //详情图
        List<JsonObject> list = data.getList("images");

        if (list != null && list.size() > 0) {
            // Clears images from the previous load first, so repeated loads do not stack duplicate
            // images.
            imageContainer.removeAllViews();
            imageContainer.setPadding(0, Utils.dp2px(this, 10.0F), 0, Utils.dp2px(this, 10.0F));
            for (final JsonObject item : list) {
                final String action = item.get("action");
                final String image = item.get("image");
                final String actionUrl = item.get("action_url");
                float ratio = item.getFloat("img_ratio");
                if (!TextUtils.isEmpty(image)) {
                    int width = HSApplication.getScreenWidth();
                    // Each image spans the screen width, with its height set to width divided by
                    // img_ratio. For example, width 1080 and ratio 2.0 gives a height of 540.
                    // Entries with an empty "image" are skipped, and each image's click runs that
                    // entry's own action and action_url.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, (int) (width / ratio));
                    ImageView view = new ImageView(this);
                    view.setScaleType(ImageView.ScaleType.FIT_XY);
                    view.setLayoutParams(params);
                    AppImageLoader.loadImage(getActivity(), view, image);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Utils.startAction(SeriesCourseActivity.this, action, actionUrl, null, item);
                        }
                    });
                    imageContainer.addView(view);
                }
            }
            imageContainer.setVisibility(View.VISIBLE);
        } else {
            imageContainer.setVisibility(View.GONE);
        }

        // With "show_cart" true the bottom bar shows the cart entry and add-to-cart button and
        // hides the bottom price. With it false the bottom bar shows the price instead.
        if (data.getBool("show_cart")) {
            mBottomCartView.setVisibility(View.VISIBLE);
            mAddCart.setVisibility(View.VISIBLE);
            mBottomPriceView.setVisibility(View.GONE);
        } else {
            mBottomCartView.setVisibility(View.GONE);
            mAddCart.setVisibility(View.GONE);
            mBottomPriceView.setVisibility(View.VISIBLE);
        }

        //显示按钮和底部
        String btnText = data.get("order_text");
        if (!TextUtils.isEmpty(btnText)) {
            buyButton.setText(btnText);
        } else {
            buyButton.setText("购买");
        }
        // This runs after the empty-state reversal above, so it has the final say on the buy bar.
        canBuy = data.getBool("can_buy");
        if (canBuy) {
            buyLayout.setVisibility(View.VISIBLE);
        } else {
            buyLayout.setVisibility(View.GONE);
        }

        //显示课程名
        String name = data.get("name");
        nameText.setText(name);
        String notice = data.get("notice");
        if (!TextUtils.isEmpty(notice)) {
            noticeText.setText(Html.fromHtml(notice));
            noticeLayout.setVisibility(View.VISIBLE);
        } else {
            noticeLayout.setVisibility(View.GONE);
        }

        String priceOrigin = data.get("price_origin");
        if (!TextUtils.isEmpty(priceOrigin)) {
            originPriceView.setText(priceOrigin);
            originPriceView.setVisibility(View.VISIBLE);
            originPriceView.requestLayout();

            mBottomOriginPrice.setText(priceOrigin);
            mBottomOriginPrice.requestLayout();
            mBottomOriginPrice.setVisibility(View.VISIBLE);
        } else {
            originPriceView.setVisibility(View.GONE);
            mBottomOriginPrice.setVisibility(View.GONE);
        }

        //显示价格和底部
        String showPrice = data.get("show_price");
        if (!TextUtils.isEmpty(showPrice)) {
            // The top price view gets the text with "￥" removed, while the bottom bar keeps it.
            // For example, "￥99" shows as "99" on top and "￥99" at the bottom.
            priceView.setText(showPrice.replace("￥", ""));
            priceView.setVisibility(View.VISIBLE);

            mBottomPriceTV.setText(showPrice);
            mBottomPriceTV.setVisibility(View.VISIBLE);
        } else {
            priceView.setVisibility(View.GONE);

            mBottomPriceTV.setVisibility(View.GONE);

        }

        // Both the deadline line and the else-if branch below read "expire_time". Values of zero
        // or less hide the deadline line.
        int deadline = data.getInt("expire_time");
        if (deadline > 0) {
            deadlineText.setText("有效期至" + (Utils.formatDate(String.valueOf(deadline))));
            deadlineText.setVisibility(View.VISIBLE);
        } else {
            deadlineText.setVisibility(View.GONE);
        }

        containText.setVisibility(TextUtils.isEmpty(data.get("contain")) ? View.GONE : View.VISIBLE);
        containText.setText(data.get("contain"));

        // A positive expire_days takes priority over expire_time. For example, expire_days 30
        // shows "有效期 30天" even when expire_time is also set. The expiry row is hidden only when
        // both are zero or less.
        int expireDays = data.getInt("expire_days");
        int expireTime = data.getInt("expire_time");
        if (expireDays > 0) {
            expireTitleText.setText("有效期");
            expireText.setText(expireDays + "天");
            expireLayout.setVisibility(View.VISIBLE);
        } else if (expireTime > 0) {
            expireTitleText.setText("有效期至");
            expireText.setText(Utils.formatDate(String.valueOf(expireTime)));
            expireLayout.setVisibility(View.VISIBLE);
        } else {
            expireLayout.setVisibility(View.GONE);
        }

        // The local contactText shadows the field of the same name, so the field is reached as
        // this.contactText.
        String contactText = "";
        //老师信息
        JsonObject contact = data.getJsonObject("contact");
        if (contact != null) {
            contactAction = contact.get("action");
            contactActionUrl = contact.get("action_url");
            contactText = contact.get("title");
        }
        // The teacher row is only ever made visible here, when the contact title is non-empty.
        if (!TextUtils.isEmpty(contactText)) {
            this.contactText.setText(contactText);
            teacherQqLayout.setVisibility(View.VISIBLE);
        }
        //课程介绍
        String content = data.get("description");
        if (!TextUtils.isEmpty(content)) {
            introduceText.setText(Html.fromHtml(content));
            introduceText.setVisibility(View.VISIBLE);
        } else {
            introduceText.setVisibility(View.GONE);
        }

        //如果有介绍文字或者详情图，则显示课程介绍
        if (TextUtils.isEmpty(content) && (list == null || list.size() <= 0)) {
            introduceLayout.setVisibility(View.GONE);
        } else {
            introduceLayout.setVisibility(View.VISIBLE);
        }

        // The included courses come from the reply's default list, as opposed to the named
        // "images" and "favor" lists.
        ArrayList<JsonObject> courseList = (ArrayList<JsonObject>) data.getList();
        if (courseList != null && courseList.size() > 0) {
            ContainCourseAdapter adapter = new ContainCourseAdapter(this, courseList);
            courseListView.setAdapter(adapter);
            courseListLayout.setVisibility(View.VISIBLE);
        } else {
            courseListLayout.setVisibility(View.GONE);
        }

        //显示猜你喜欢
        showFavorCourses(data);
        hideLoading();
    }

    /**
     * A logged-in user goes straight to the stored buy action. Anyone else is sent to
     * LoginActivity with request code 1, and no purchase starts from this call.
     */
    public void buyCourse() {
        if (HSApplication.isLogin()) {
            Utils.startAction(getActivity(), action, actionUrl);
        } else {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivityForResult(intent, 1);
        }
    }

    @Override
    public void loadData(boolean showLoading) {
        super.loadData(showLoading);
        showLoading();
        UrlHelper url = new UrlHelper(this.url);
        // Token 2 sends the result through onDataLoaded and lets onError show the empty
        // view.
        new HttpHelper(2, this).request(url, this);
    }

    @Override
    public void onClick(View view) {
        if (view == buyButton) {
            buyCourse();
        } else if (view == introduceToggle) {
            // Each toggle flips its section between VISIBLE and GONE, then picks the arrow from
            // the visibility just set, so the arrow always matches the section.
            introduceContainer.setVisibility(introduceContainer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            introduceArrow.setImageResource(introduceContainer.getVisibility() == View.VISIBLE ? R.drawable.arrow_open_blue : R.drawable.arrow_close_blue);
        } else if (view == courseListToggle) {
            courseListView.setVisibility(courseListView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            listArrow.setImageResource(courseListView.getVisibility() == View.VISIBLE ? R.drawable.arrow_open_blue : R.drawable.arrow_close_blue);

        } else if (view == teacherQqLayout) {
            // Uses the contact action stored by the last load. The row is only made visible when a
            // contact title was present.
            Utils.startAction(this, contactAction, contactActionUrl);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This binds the @BindView fields. It must run before any response reaches
        // onDataLoaded, which uses them.
        ButterKnife.bind(this);

        EventBus.getDefault().register(this);
        setTitle("套餐详情");
        // The url must be read before the first load, because loadData builds its request from
        // this field.
        url = getIntent().getStringExtra("url");
        initViews();
        showLoading();
        loadData(new UrlHelper(url));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
        setIntent(newIntent);
        showLoading();
        url = getIntent().getStringExtra("url");
        loadData(new UrlHelper(url));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Page-end and pause analytics calls pair with the page-start and resume calls in
        // onResume, and use the same page name.
        MobclickAgent.onPageEnd("SeriesCourseActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("SeriesCourseActivity");
        MobclickAgent.onResume(this);
    }


    /**
     * Removes the LocalJsonCache entry for the current url, then reloads with loading shown.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LocalJsonCache.remove(new UrlHelper(url));
            loadData(true);
        }
    };

    /**
     * This runs on the main thread because loadData shows a loading state and the reply updates
     * views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshPage(CommenEvent commenEvent) {
        // Only events with code 37 are handled. Each one removes the LocalJsonCache entry for the
        // page url and reloads it, and all other codes are ignored.
        if (commenEvent.getCode() == 37) {
            LocalJsonCache.remove(new UrlHelper(url));
            loadData(true);
        }
    }

    /**
     * Sends cart/add with the goodsId from the last load under token 3. onSuccess shows the
     * server's "msg" for that token.
     */
    @OnClick(R.id.rl_add_cart)
    void toAddCart() {
        UrlHelper url = new UrlHelper("cart/add");
        url.addParam("goods_id", goodsId);
        new HttpHelper(3, SeriesCourseActivity.this).request(url, this);
    }

    /**
     * Opens the shopping cart screen; this click target is only visible when the last reply had
     * "show_cart" set.
     */
    @OnClick(R.id.ll_buy_bottom)
    void toShopCartEvent() {
        Intent s = new Intent(this, ShopCartActivity.class);
        startActivity(s);
    }
}
