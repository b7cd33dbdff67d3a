/*
 * Shows the detail page of a course package. It loads the page JSON and fills the header, prices
 * and purchase bar, a tabbed pager of fragments and a timed-discount countdown, and it routes taps
 * to buy, group-buy, contact, share and cart actions. onCreate binds the views, reads the page url
 * and meal id from the intent and calls loadData. The reply, sent with request code 3, reaches
 * onSuccess and then onDataLoaded, which runs bindCourse before bindDiscount. HttpHelper replies
 * are told apart only by their integer code, so each code given to a request must match a branch
 * in onSuccess. An EventBus event with code 37 clears the cached page and reloads it.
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
import com.zalsaro.ui.fragment.CourseDetailFragment;
import com.zalsaro.ui.fragment.CourseExamFragment;
import com.zalsaro.ui.fragment.CourseListFragment;
import com.zalsaro.util.PrefHelper;
import com.zalsaro.util.Utils;
import com.zalsaro.widget.CountDownLayout;
import com.zalsaro.widget.CustomDialog;
import com.zalsaro.widget.CustomToast;
import com.zalsaro.widget.PriceView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MealDetailActivity extends CommonActivity implements View.OnClickListener,
                                                                  HttpHelper.HttpListener {

  @BindView(R.id.ll_discount_area) LinearLayout llDiscountArea;
  @BindView(R.id.tv_course_discount_tag) TextView tvCourseDiscountTag;
  @BindView(R.id.iv_discount_img_tag) ImageView ivDiscountImgTag;
  @BindView(R.id.count_down_layout) CountDownLayout mCountDownLayout;
  @BindView(R.id.tv_discount_title) TextView tvDiscountTitle;
  @BindView(R.id.ll_teacher_contact) LinearLayout mTeacherContact;
  @BindView(R.id.backButton) ImageView mBackView;
  @BindView(R.id.bottom_original_price) PriceView mBottomOriginPrice;
  @BindView(R.id.ll_single_buy) LinearLayout mllSingleBuy;
  @BindView(R.id.ll_group_buy) LinearLayout mllGroupBuy;
  @BindView(R.id.tv_single_buy) TextView mTvSingleBuyText;
  @BindView(R.id.tv_group_buy) TextView mTvGroupBuyText;
  @BindView(R.id.tv_single_buy_price) TextView mTvSingleBuyPrice;
  @BindView(R.id.tv_group_buy_price) TextView mTvGroupBuyPrice;
  @BindView(R.id.ll_bottom_cart_view) View mBottomCartView;
  @BindView(R.id.btn_add_cart) View mAddCart;
  @BindView(R.id.ll_bottom_price_view) View mBottomPriceView;
  @BindView(R.id.view_share) View mShareButton;
  @BindView(R.id.bottom_price_tv) TextView mBottomPriceTV;
  @BindView(R.id.ll_group_buy_area) View mGroupBuyArea;
  /**
   * Anchor view against which the share dialog is shown.
   */
  private View parentView;
  /**
   * url is the page request path taken from the intent. mealId starts as that path's meal_id
   * parameter and is replaced by the uid field of each loaded page.
   */
  private String url, mealId;
  private CustomViewPagerAdapter adapter;
  private ImageView coverImage;
  /**
   * Target of the single-purchase taps, passed as a pair to Utils.startAction.
   */
  private String action, actionUrl;
  private ViewPager viewPager;
  /**
   * Both lists are the same instances handed to adapter in initViews. setupTabs clears and refills
   * them in place rather than replacing them.
   */
  private List<Fragment> fragments;
  private List<String> tabTitles;
  private String contactAction, contactActionUrl;
  /**
   * Target of the group-buy tap, used the same way as action and actionUrl.
   */
  private String subAction, subActionUrl;
  private TextView chatText;
  private View teacherQqView;
  private TextView value1Text;
  private TextView value2Text;
  private Button buyButton;
  /**
   * Read by bindDiscount, so bindCourse must set it before the discount is bound.
   */
  public boolean hasBuy;
  private View buyArea;
  /**
   * Content of the tip dialog shown when a purchase is tried while a group is open. When it is
   * null, the dialog is skipped and the tap does nothing.
   */
  private JsonObject groupBuyPop;
  /**
   * 是否组团中
   **/
  private boolean isGroupBuying;
  private boolean canBuy = false;
  /**
   * 是否支持拼团
   **/
  private int groupBuyState;
  private String image;

  private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      LocalJsonCache.remove(new UrlHelper(url));
      loadData(true);
    }
  };

  /**
   * 绑定限时折扣信息
   */
  private void bindDiscount(JsonObject data) {
    // cheap_time is an end time in epoch seconds, so the difference is the number of seconds left.
    // For example, an end 600 s after now gives 600, and the area shows unless the item has been
    // bought.
    if (data.getLong("cheap_time") - System.currentTimeMillis() / 1000 > 0 && !hasBuy) {
      llDiscountArea.setVisibility(View.VISIBLE);
    } else {
      llDiscountArea.setVisibility(View.GONE);
    }

    // Zero or fewer seconds left counts as ended. The title changes even when the area itself is
    // hidden.
    if (data.getLong("cheap_time") - System.currentTimeMillis() / 1000 < 1) {
      tvDiscountTitle.setText("活动已结束");
      tvDiscountTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
    }

    final String countDownLayoutBg = data.get("cheap_img_bg");
    // The background loads asynchronously and is applied only in onBitmapReady. On failure the
    // area keeps its current background.
    AppImageLoader.fetchBitmap(MealDetailActivity.this, countDownLayoutBg, R.drawable.ic_discount_bg,
                     new AppImageLoader.OnGetBitmap() {
                       @Override
                       public boolean onBitmapReady(Bitmap resource) {
                         llDiscountArea.setBackgroundDrawable(new BitmapDrawable(resource));
                         return false;
                       }

                       @Override
                       public boolean onLoadFailed(Drawable resource) {
                         return false;
                       }
                     });

    Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/MFJianHei-Regular.otf");
    tvCourseDiscountTag.setTypeface(typeface);
    String discountText = data.get("cheap_text");
    // Text longer than six characters wraps after the sixth: ABCDEFGHI becomes ABCDEF with GHI on
    // a second line.
    if (discountText.length() > 6) {
      discountText = discountText.substring(0, 6) + "\n" + discountText.substring(6,
                                                                                 discountText.length());
    }
    tvCourseDiscountTag.setText(discountText);
    AppImageLoader.loadImageWithPlaceholder(this, ivDiscountImgTag, data.get("cheap_img_tag"), 0);
    // The countdown gets the same seconds-left value computed once more, so it can differ by a
    // second from the checks above.
    mCountDownLayout.setCountDownTime(data.getLong("cheap_time") - System.currentTimeMillis() / 1000)
        .setHourBackground(R.drawable.white_bg_radius_8)
        .setHourTextColor("#fd495d")
        .setHourGravity(CountDownLayout.CountDownViewGravity.GRAVITY_CENTER)
        .setHourTextSize(12.0F)
        .setColonBackgroundColor("#00FFFFFF")
        .setHourColonPadding(18, 0)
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
        .setTimeBoxSize(Utils.dp2px(this, 18.0F), Utils.dp2px(this, 18.0F))
        .start();
    // When the timer runs out, the countdown hides and the title switches to the same ended text
    // used above for a time already past.
    mCountDownLayout.setCountDownEndListener(new CountDownLayout.CountDownEndListener() {
      @Override
      public void onCountDownEnd() {

        mCountDownLayout.setVisibility(View.GONE);
        tvDiscountTitle.setText("活动已结束");
        tvDiscountTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
      }
    });
  }

  /**
   * 绑定标签页信息
   */
  private void setupTabs(JsonObject data, String mealId) {

    SlidingTabLayout indicator = (SlidingTabLayout) findViewById(R.id.tab_indicator);
    //clear
    tabTitles.clear();
    fragments.clear();
    List<JsonObject> tabs = data.getList("tabs");
    // With one tab or none the tab strip is hidden, but the pager still shows that page.
    if (tabs.size() <= 1) {
      indicator.setVisibility(View.GONE);
    } else {
      indicator.setVisibility(View.VISIBLE);
    }
    // Each known tab type adds one title and one fragment together, which keeps the two lists
    // index-aligned. course_center and unknown types add nothing, so there can be fewer pages than
    // entries in tabs.
    for (int i = 0; i < tabs.size(); i++) {
      JsonObject tab = tabs.get(i);
      String type = tab.get("type");

      if (TextUtils.equals("goods_introduce", type)) {// 介绍
        tabTitles.add(tab.get("title"));
        fragments.add(CourseDetailFragment.newInstance(mealId, "meal_detail", url));
      } else if (TextUtils.equals("course_appraise", type)) {// 评价
        tabTitles.add(tab.get("title"));
        fragments.add(CourseExamFragment.newInstance("appraise/list?meal_id" + "=" + mealId));
      } else if (TextUtils.equals("class_service", type)) {// 服务
        tabTitles.add(tab.get("title"));
        fragments.add(CourseDataFragment.newInstance(mealId, "meal_detail"));
      } else if (TextUtils.equals("course_center", type)) {// 中心

      } else if (TextUtils.equals("course_contain", type)) {// 课程
        tabTitles.add(tab.get("title"));
        fragments.add(CourseListFragment.newInstance("meal/goods?meal_id=" + this.mealId));
      }
    }
    adapter.setTitles(tabTitles);
    adapter.setFragments(fragments);
    viewPager.getAdapter().notifyDataSetChanged();
    // Keeps up to three pages on each side of the current one alive, so switching among these tabs
    // does not rebuild their fragments.
    viewPager.setOffscreenPageLimit(3);
    // The indicator receives the titles as an array copied at this point, after the adapter
    // already holds the refilled lists.
    indicator.setViewPager(viewPager, tabTitles.toArray(new String[]{}));
  }

  /**
   * Must run after ButterKnife.bind, because it uses bound fields. It must also run before the
   * first response, because setupTabs fills the lists and adapter created here.
   */
  private void initViews() {
    parentView = findViewById(R.id.parent_view);
    coverImage = (ImageView) findViewById(R.id.imageView);
    viewPager = (ViewPager) findViewById(R.id.vp_container);
    teacherQqView = findViewById(R.id.ll_teacher_qq);
    teacherQqView.setOnClickListener(this);

    buyButton = (Button) findViewById(R.id.btn_go_buy);
    buyButton.setOnClickListener(this);

    mllSingleBuy.setOnClickListener(this);
    mllGroupBuy.setOnClickListener(this);
    mTeacherContact.setOnClickListener(this);

    buyArea = findViewById(R.id.ll_for_buy);

    chatText = (TextView) findViewById(R.id.tv_chat_text);
    mBackView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        finish();
      }
    });
    value1Text = (TextView) findViewById(R.id.tv_value1);
    value2Text = (TextView) findViewById(R.id.tv_value2);

    fragments = new ArrayList<>();
    tabTitles = new ArrayList<>();
    // The adapter receives the same list instances that setupTabs later mutates.
    adapter = new CustomViewPagerAdapter(getSupportFragmentManager(), tabTitles, fragments);
    viewPager.setAdapter(adapter);
  }

  /**
   * Copies the page JSON into the views and into the fields the click handlers read later. It has
   * to run before bindDiscount, which reads hasBuy.
   */
  private void bindCourse(JsonObject data) {
    mealId = data.get("uid");

    // Tabs are built first, using the uid just read.
    setupTabs(data, mealId);

    image = data.get("image");
    AppImageLoader.loadImageWithPlaceholder(getActivity(), coverImage, Utils.getFullUrl(image), R.drawable.video_default_img);


    action = data.get("action");
    actionUrl = data.get("action_url");

    // Prices are read through getHtml and flattened to text. An empty show_price hides the bottom
    // price but leaves the single-buy price label as it was.
    final String showPrice = data.getHtml("show_price").toString();
    if (!TextUtils.isEmpty(showPrice)) {
      mBottomPriceTV.setText(showPrice);
      mBottomPriceTV.setVisibility(View.VISIBLE);
      mTvSingleBuyPrice.setText(showPrice);
    } else {
      mBottomPriceTV.setVisibility(View.GONE);
    }
    final String gbuyingPrice = data.getHtml("gbuying_price").toString();
    mTvGroupBuyPrice.setText(gbuyingPrice);

    subAction = data.get("sub_action");
    subActionUrl = data.get("sub_action_url");

    final String originPrice = data.getHtml("price_origin").toString();
    if (!TextUtils.isEmpty(originPrice)) {
      mBottomOriginPrice.setText(originPrice);
      mBottomOriginPrice.requestLayout();
      mBottomOriginPrice.setVisibility(View.VISIBLE);
    } else {
      mBottomOriginPrice.setVisibility(View.GONE);

    }
    // When show_cart is true, the cart link and add-to-cart button replace the bottom price view.
    boolean showCart = data.getBool("show_cart");
    if (showCart) {
      mBottomCartView.setVisibility(View.VISIBLE);
      mAddCart.setVisibility(View.VISIBLE);
      mBottomPriceView.setVisibility(View.GONE);
    } else {
      mBottomCartView.setVisibility(View.GONE);
      mAddCart.setVisibility(View.GONE);
      mBottomPriceView.setVisibility(View.VISIBLE);
    }
    final String orderText = data.get("order_text");
    if (!TextUtils.isEmpty(orderText)) {
      buyButton.setText(orderText);
    } else {
      buyButton.setText("购买");
    }
    // The group-buy block below sets buyArea again in both of its branches, so that block decides
    // the visibility that remains.
    canBuy = data.getBool("can_buy");
    if (canBuy) {
      buyArea.setVisibility(View.VISIBLE);
    } else {
      buyArea.setVisibility(View.GONE);
    }
    groupBuyPop = data.getJsonObject("gbuying_pop");
    isGroupBuying = data.getBool("is_gbuying");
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
    groupBuyState = data.getInt("gbuying");
    hasBuy = data.getBool("has_buy");
    // With group buying on (1), the group-buy area shows until the item is bought, and the plain
    // buy area shows only afterwards. For example, gbuying 1 with has_buy false leaves the group
    // area visible and the buy area gone. Any other value shows only the buy area.
    if (groupBuyState == 1) {
      mGroupBuyArea.setVisibility(hasBuy ? View.GONE : View.VISIBLE);
      buyArea.setVisibility(hasBuy ? View.VISIBLE : View.GONE);
    } else {
      buyArea.setVisibility(View.VISIBLE);
      mGroupBuyArea.setVisibility(View.GONE);
    }

    String value1 = data.get("value1");
    if (!TextUtils.isEmpty(value1)) {
      value1Text.setText(value1);
      value1Text.setVisibility(View.VISIBLE);
    } else {
      value1Text.setVisibility(View.GONE);
    }
    String value2 = data.get("value2");
    if (!TextUtils.isEmpty(value2)) {
      value2Text.setText(value2);
      value2Text.setVisibility(View.VISIBLE);
    } else {
      value2Text.setVisibility(View.GONE);
    }
    JsonObject contact = data.getJsonObject("contact");
    String title = "";
    // Without a contact object, the earlier contact action fields are kept, but the empty title
    // hides the contact row.
    if (contact != null) {
      contactAction = contact.get("action");
      contactActionUrl = contact.get("action_url");
      title = contact.get("title");
    }
    if (!TextUtils.isEmpty(title)) {
      chatText.setText(title);
      teacherQqView.setVisibility(View.VISIBLE);
    } else {
      teacherQqView.setVisibility(View.GONE);
    }
    hasBuy = data.getBool("has_buy");
  }

  /**
   * Request code 4 sends the reply to the share-dialog branch of onSuccess.
   */
  private void requestShareInfo() {
    UrlHelper helper = new UrlHelper("share/shareInfo");
    helper.addParam("meal_id", mealId);
    new HttpHelper(4, this).request(helper, this);
  }

  /**
   * When not logged in, this opens the login screen. When logged in with a group open, nothing
   * bought and group buying on, it shows the group tip instead of starting the single-purchase
   * action.
   */
  private void buySingle() {
    if (HSApplication.isLogin()) {
      if (isGroupBuying && !hasBuy && groupBuyState == 1) {
        showGroupTipDialog();
      } else {
        Utils.startAction(getActivity(), action, actionUrl);
      }
    } else {
      Intent intent = new Intent(this, LoginActivity.class);
      startActivityForResult(intent, 1);
    }
  }

  /**
   * Same checks as buySingle, but it starts the sub action pair used by the group-buy button.
   */
  private void buySubAction() {
    if (HSApplication.isLogin()) {
      if (isGroupBuying && !hasBuy && groupBuyState == 1) {
        showGroupTipDialog();
      } else {
        Utils.startAction(getActivity(), subAction, subActionUrl);
      }
    } else {
      Intent intent = new Intent(this, LoginActivity.class);
      startActivityForResult(intent, 1);
    }
  }

  /**
   * Inflates the tip layout with the image, title and button text from groupBuyPop. The button
   * closes the dialog and then runs the popup's own action.
   */
  private void showGroupTipDialog() {
    if (groupBuyPop != null) {
      CustomDialog.Builder builder = new CustomDialog.Builder(this);
      View tipView = LayoutInflater.from(this).inflate(R.layout.layout_group_tip, null);
      final ImageView groupTipIv = (ImageView) tipView.findViewById(R.id.iv_gbuying_tip);
      AppImageLoader.loadImageWithPlaceholder(getActivity(), groupTipIv, Utils.getFullUrl(groupBuyPop.get("image")), R.drawable.default_image);
      TextView groupTipTv = (TextView) tipView.findViewById(R.id.tv_gbuying_tip);
      groupTipTv.setText(groupBuyPop.get("title"));
      Button button = (Button) tipView.findViewById(R.id.btn_group_buy_detail);
      button.setText(groupBuyPop.get("btn_text"));
      final CustomDialog dialog = builder.create(tipView);
      button.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          dialog.dismiss();
          Utils.startAction(getActivity(), groupBuyPop.get("action"), groupBuyPop.get("action_url"));
        }
      });

      Window window = dialog.getWindow();
      if (window != null) {
        // The dialog is four fifths of the screen wide in integer pixels, so 1080 gives 864. Its
        // height wraps the content.
        int screenWidth = ScreenUtils.getScreenWidth();
        int width = screenWidth * 4 / 5;
        int height = LinearLayout.LayoutParams.WRAP_CONTENT;
        window.setLayout(width, height);
      }
      dialog.show();
    }
  }

  @Override
  public int getLayoutId() {
    return R.layout.activity_meal;
  }

  /**
   * Branches on the request code given to each HttpHelper: 3 and 8 bind page data, 4 opens the
   * share dialog, and the remaining codes show the reply's msg as a toast. The checks run in
   * order, so the first matching code wins.
   */
  @Override
  public void onSuccess(JsonObject data, int method) {
    if (method == 3) {
      onDataLoaded(data);
    } else if (method == 4) {
      Utils.showShareDialog(getActivity(), parentView, data, MealDetailActivity.this, "course", mealId);
    } else if (method == 8) {
      onDataLoaded(data);
    } else if (method == Utils.TYPE_SHARE_REPORT) {
      CustomToast.show(data.get("msg"));
    } else if (method == 9) {
      CustomToast.show(data.get("msg"));
    } else if (method == 10) {
      CustomToast.show(data.get("msg"));
    }
  }

  @Override
  public boolean onFinish(int method) {
    hideLoading();
    return false;
  }

  @Override
  public boolean onError(JsonObject jsonObject, int method, boolean failed) {
    // A successful page response first hides both purchase areas. onDataLoaded then shows buyArea
    // again, and bindCourse decides the final state.
    if (method == 3 && !failed) {
      if (buyArea.getVisibility() == View.VISIBLE) {
        buyArea.setVisibility(View.GONE);
      }
      mGroupBuyArea.setVisibility(View.GONE);
    }
    return false;
  }

  @Override
  public Activity getActivity() {
    return this;
  }

  /**
   * Shows buyArea again in case onError hid it, and sets the share button from the stored
   * show_share_meal preference, which defaults to hidden. It then binds the course before the
   * discount, because bindDiscount reads hasBuy.
   */
  @Override
  public void onDataLoaded(JsonObject data) {
    if (buyArea.getVisibility() == View.GONE) {
      buyArea.setVisibility(View.VISIBLE);
    }
    if (PrefHelper.getBoolean("show_share_meal", false)) {
      mShareButton.setVisibility(View.VISIBLE);
    } else {
      mShareButton.setVisibility(View.GONE);
    }

    bindCourse(data);
    bindDiscount(data);
    hideLoading();
  }

  @Override
  public void loadData(boolean force) {
    super.loadData(force);
    showLoading();
    // The data_ver parameter is always 0. force only reaches the superclass.
    UrlHelper url = new UrlHelper(this.url);
    url.addParam("data_ver", 0);
    new HttpHelper(3, this).request(url, MealDetailActivity.this);
  }

  /**
   * Two views lead to each of the contact and single-buy handlers; only mllGroupBuy leads to the
   * group-buy sub action.
   */
  @Override
  public void onClick(View v) {
    if (v == teacherQqView) {
      Utils.startAction(MealDetailActivity.this, contactAction, contactActionUrl);
    } else if (v == buyButton) {
      buySingle();
    } else if (v == mllGroupBuy) {
      buySubAction();
    } else if (v == mllSingleBuy) {
      buySingle();
    } else if (v == mTeacherContact) {
      Utils.startAction(MealDetailActivity.this, contactAction, contactActionUrl);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Order matters here. Views are bound before initViews uses them, and url is read before
    // initViews and loadData need it.
    super.onCreate(savedInstanceState);
    ButterKnife.bind(this);
    // Paired with the unregister in onDestroy; refreshPage receives events only between the two.
    EventBus.getDefault().register(this);
    url = getIntent().getStringExtra("url");
    mealId = new UrlHelper(url).getParams().get("meal_id");
    initViews();
    loadData(true);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
    // Stops the countdown that bindDiscount started.
    mCountDownLayout.cancel();
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void refreshPage(CommenEvent event) {
    // Only code 37 acts. The page's cached JSON is removed from LocalJsonCache before the reload.
    if (event.getCode() == 37) {
      LocalJsonCache.remove(new UrlHelper(url));
      loadData(true);
    }
  }

  @OnClick(R.id.view_share)
  void shareEvent() {
    requestShareInfo();
  }

  @OnClick(R.id.btn_add_cart)
  void toAddCart() {
    // Adds the current meal by its id. Request code 9 makes onSuccess show the reply's msg.
    UrlHelper helper = new UrlHelper("cart/add");
    helper.addParam("goods_id", mealId);
    new HttpHelper(9, this).request(helper, this);
  }

  @OnClick(R.id.ll_bottom_cart_view)
  void toShopCartEvent() {
    // Opens the cart screen without passing any extras.
    startActivity(new Intent(this, ShopCartActivity.class));
  }
}
