/*
 * Tests the shop screens reached from the home feed: goods, meal, series, the group-buy list and
 * detail, and the logistics of a shipped order. fromHome opens the screen behind a feed row. page
 * returns the html a web screen loaded. list and row read JsonObject items from BaseRvMultiAdapter
 * lists. Screens fill from server answers, so checks poll through Backend.await, and cart and
 * order checks read the server's own answers.
 */
package com.zalsaro.ui.activity.study.course;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zalsaro.AppTest;
import com.zalsaro.Backend;
import com.zalsaro.R;
import com.zalsaro.adapter.CustomViewPagerAdapter;
import com.zalsaro.common.BaseRvMultiAdapter;
import com.zalsaro.event.CommenEvent;
import com.zalsaro.network.JsonObject;
import com.zalsaro.ui.activity.MainActivity;
import com.zalsaro.ui.fragment.MainListFragmentTest;
import com.zalsaro.ui.fragment.MineTabTest;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShopScreensTest extends AppTest {

    @Before
    public void setUp() throws Exception {
        Backend.start();
        Backend.signIn("13800000000");
    }

    /** Opens the app, taps the home feed's row that shows text and builds the screen it opens. */
    static Activity fromHome(String text) throws Exception {
        MainActivity main = MainListFragmentTest.home();
        return MineTabTest.open(main, MainListFragmentTest.row(main, text));
    }

    /** The html the page screen (WebBaseViewActivity) shows once its answer arrived. */
    static String page(Activity web) throws Exception {
        // Waits for a loadDataWithBaseURL call; only the last such call's data is returned, so a
        // reload shows the newest html.
        WebView view = (WebView) web.findViewById(R.id.wv_content);
        Backend.await(() -> shadowOf(view).getLastLoadDataWithBaseURL() != null);
        return shadowOf(view).getLastLoadDataWithBaseURL().data;
    }

    /**
     * The cast assumes a BaseRvMultiAdapter; a RecyclerView with any other adapter type throws
     * here.
     */
    static BaseRvMultiAdapter list(Activity activity, int id) {
        return (BaseRvMultiAdapter) ((RecyclerView) activity.findViewById(id)).getAdapter();
    }

    /**
     * A null page gives null, so row can be polled while a pager tab has not built its view.
     */
    static BaseRvMultiAdapter list(View page) {
        return page == null ? null : (BaseRvMultiAdapter) ((RecyclerView) page.findViewById(R.id.rv_content_list)).getAdapter();
    }

    /**
     * Gives null for a missing adapter or too few items, e.g. row(list(courses), 1, "name") stays
     * null until at least two items are loaded.
     */
    static String row(BaseRvMultiAdapter adapter, int index, String key) {
        return adapter == null || adapter.getData().size() <= index ? null : ((JsonObject) adapter.getData().get(index)).get(key);
    }

    /**
     * The goods page must show its author and publisher, list two series courses and show both the
     * cart and group-buy controls. Adding to the cart must raise the toast, and the cart screen
     * must list the goods. Because a group buy is already open, single buy shows a tip dialog
     * whose button leads to the group-buy detail for gbuying_id 7.
     */
    @Test
    public void goodsGoIntoTheCartAndAnOpenGroupBuyIsShownInsteadOfBuying() throws Exception {
        GoodsDetailActivity goods = (GoodsDetailActivity) fromHome("考研数学复习全书");
        Backend.await(() -> "考研数学复习全书".equals(((TextView) goods.findViewById(R.id.tv_goods_name)).getText().toString()));
        View intro = goods.findViewById(R.id.ll_author_source);
        Backend.await(() -> CourseDetailActivityTest.shows(intro, "李老师") && CourseDetailActivityTest.shows(intro, "高等教育出版社"));
        assertEquals(2, ((ListView) goods.findViewById(R.id.clv_series_courseList)).getAdapter().getCount());
        assertTrue(goods.findViewById(R.id.ll_add_cart).isShown() && goods.findViewById(R.id.view_group_buy).isShown());
        Backend.click(goods.findViewById(R.id.ll_add_cart));
        Backend.await(() -> "已加入购物车".equals(ShadowToast.getTextOfLatestToast()));
        Backend.click(goods.findViewById(R.id.ll_go_to_cart));
        Intent cart = shadowOf(goods).getNextStartedActivity();
        // The cart intent is built into its own screen, so the goods screen stays the one clicked
        // afterwards.
        ShopCartActivity cartScreen = Robolectric.buildActivity(ShopCartActivity.class, cart).setup().get();
        Backend.await(() -> list(cartScreen, R.id.rv_content_list).getData().toString().contains("考研数学复习全书"));
        Backend.click(goods.findViewById(R.id.ll_single_buy));
        Dialog pop = ShadowDialog.getLatestDialog();
        assertEquals("您已开团，邀请好友参团", ((TextView) pop.findViewById(R.id.tv_gbuying_tip)).getText().toString());
        Backend.click(pop.findViewById(R.id.btn_group_buy_detail));
        Intent group = shadowOf(goods).getNextStartedActivity();
        assertEquals(GroupBuyDetailActivity.class.getName(), group.getComponent().getClassName());
        assertEquals("gbuying/detail?gbuying_id=7", group.getStringExtra("url"));
    }

    @Test
    public void goodsReloadsItsPageOnTheCourseRefreshEvent() throws Exception {
        GoodsDetailActivity goods = (GoodsDetailActivity) fromHome("考研数学复习全书");
        Backend.await(() -> goods.findViewById(R.id.ll_author_source) != null && CourseDetailActivityTest.shows(goods.findViewById(R.id.ll_author_source), "李老师"));
        // Kept for an identity comparison: only a new goods/detail request replaces this map.
        Map<String, String> loaded = Backend.server.lastParams("goods/detail");
        // Posts CommenEvent 37 on the default EventBus; the waits after it require a new
        // goods/detail request with uid and the introduction filled again.
        EventBus.getDefault().post(new CommenEvent<>(37));
        // the page comes again and its rebuilt introduction tab asks for its part
        Backend.await(() -> Backend.server.lastParams("goods/detail") != loaded && Backend.server.lastParams("goods/detail").containsKey("uid"));
        Backend.await(() -> goods.findViewById(R.id.ll_author_source) != null && CourseDetailActivityTest.shows(goods.findViewById(R.id.ll_author_source), "李老师"));
        // The reload must ask for the same goods id, 201.
        assertEquals("201", Backend.server.lastParams("goods/detail").get("goods_id"));
    }

    @Test
    public void mealShowsItsCoursesAndGoesIntoTheCart() throws Exception {
        // The meal must report two courses and have three tabs, and tab 1's second course must be
        // 概率论冲刺班. Adding the meal is checked against the server's cart list for user 1001.
        MealDetailActivity meal = (MealDetailActivity) fromHome("数学全程套餐");
        Backend.await(() -> "含 2 门课程".equals(((TextView) meal.findViewById(R.id.tv_value1)).getText().toString()));
        ViewPager pager = (ViewPager) meal.findViewById(R.id.vp_container);
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(1);
        View courses = ((CustomViewPagerAdapter) pager.getAdapter()).getItem(1).getView();
        Backend.await(() -> "概率论冲刺班".equals(row(list(courses), 1, "name")));
        Backend.click(meal.findViewById(R.id.btn_add_cart));
        Backend.await(() -> Backend.post("cart/list?user_id=1001").contains("数学全程套餐"));
    }

    @Test
    public void seriesListsItsCoursesGoesIntoTheCartAndBuyingListsItsUnpaidOrder() throws Exception {
        // The series must list two courses and go into the server cart. Its bottom buy button
        // opens the cart screen, while btn_go_buy opens an unpaid ¥299 order that the mine tab's
        // order list must then show.
        SeriesCourseActivity series = (SeriesCourseActivity) fromHome("考研政治系列课");
        Backend.await(() -> "考研政治系列课".equals(((TextView) series.findViewById(R.id.tv_series_courseName)).getText().toString()));
        assertEquals(2, ((ListView) series.findViewById(R.id.clv_series_courseList)).getAdapter().getCount());
        Backend.click(series.findViewById(R.id.rl_add_cart));
        Backend.await(() -> Backend.post("cart/list?user_id=1001").contains("考研政治系列课"));
        Backend.click(series.findViewById(R.id.ll_buy_bottom));
        assertEquals(ShopCartActivity.class.getName(), shadowOf(series).getNextStartedActivity().getComponent().getClassName());
        assertTrue(page(MineTabTest.open(series, series.findViewById(R.id.btn_go_buy))).contains("考研政治系列课 ¥299</p><p>支付状态：未支付"));
        MainActivity main = MineTabTest.mineTab("13800000000");
        RecyclerView orders = (RecyclerView) MineTabTest.open(main, MineTabTest.withText(main.findViewById(R.id.ll_mine_shop_content), "我的订单")).findViewById(R.id.rv_content_list);
        Backend.await(() -> MineTabTest.withText(orders, "考研政治系列课") != null);
    }

    @Test
    public void groupBuysPageOnAndSearch() throws Exception {
        GroupBookingListActivity activity = (GroupBookingListActivity) fromHome("拼团课程");
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv_course_pin);
        Backend.await(() -> {
            // Scrolling to the last item on each poll lets the list load further pages; the wait
            // ends once 5 items are loaded. The search for 英语 then narrows them to 2.
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return ((BaseQuickAdapter) list.getAdapter()).getData().size() == 5;
        });
        assertEquals("3人拼团", ((TextView) list.getChildAt(0).findViewById(R.id.tv_course_discount)).getText().toString());
        ((EditText) activity.findViewById(R.id.seach_video)).setText("英语");
        Backend.click(activity.findViewById(R.id.seach_but));
        Backend.await(() -> ((BaseQuickAdapter) list.getAdapter()).getData().size() == 2);
    }

    @Test
    public void groupBuyShowsMembersInvitesAndHasNothingToRefundUnpaid() throws Exception {
        RecyclerView groups = (RecyclerView) fromHome("拼团课程").findViewById(R.id.rv_course_pin);
        Backend.await(() -> groups.getChildCount() > 0);
        // The list's context is the list activity, so the detail screen is opened from the tapped
        // row for 高等数学基础班.
        GroupBuyDetailActivity activity = (GroupBuyDetailActivity) MineTabTest.open((Activity) groups.getContext(), MineTabTest.withText(groups, "高等数学基础班"));
        RecyclerView members = (RecyclerView) activity.findViewById(R.id.rv_group_member_list);
        Backend.await(() -> members.getAdapter() != null && members.getAdapter().getItemCount() == 3);
        assertEquals("高等数学基础班", ((TextView) activity.findViewById(R.id.tv_course_content)).getText().toString());
        assertTrue(MineTabTest.withText(activity.findViewById(R.id.rv_course_hot_list), "3人拼团") != null);
        Backend.click(activity.findViewById(R.id.btn_invate_friend));
        Backend.await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        assertEquals("高等数学基础班", ((TextView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_share_panel_title)).getText().toString());
        Backend.click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_share_panel_wechat));
        // Reporting the WeChat share must send share/report with id 7; String.valueOf turns a
        // missing request into "null", so the check simply fails until the request arrives.
        Backend.await(() -> "7".equals(String.valueOf(Backend.server.lastParams("share/report") == null ? null : Backend.server.lastParams("share/report").get("id"))));
        // Empties the queue of intents the share started, so the refund button's intent is the
        // next one read.
        while (shadowOf(activity).getNextStartedActivity() != null) {
        }
        // The group is unpaid, so the refund page must say there is nothing to refund.
        assertTrue(page(MineTabTest.open(activity, activity.findViewById(R.id.btn_quit_money))).contains("该拼团尚未支付，无可退款金额"));
    }

    @Test
    public void aShippedOrdersDeliveryStepsDialTheCourierAndCopyTheNumber() throws Exception {
        // Signs in a different account, whose order list has a shipped order with a 查看物流 entry.
        MainActivity main = MineTabTest.mineTab("13715000001");
        RecyclerView orders = (RecyclerView) MineTabTest.open(main, MineTabTest.withText(main.findViewById(R.id.ll_mine_shop_content), "我的订单")).findViewById(R.id.rv_content_list);
        Backend.await(() -> MineTabTest.withText(orders, "查看物流") != null);
        Activity steps = MineTabTest.open((Activity) orders.getContext(), MineTabTest.withText(orders, "查看物流"));
        TextView phone = (TextView) steps.findViewById(R.id.tv_mail_phone);
        Backend.await(() -> "顺丰速运".equals(((TextView) steps.findViewById(R.id.tv_mail_company)).getText().toString()));
        assertEquals(3, ((RecyclerView) steps.findViewById(R.id.rv_step_content)).getAdapter().getItemCount());
        ((Spanned) phone.getText()).getSpans(0, phone.length(), ClickableSpan.class)[0].onClick(phone);
        Dialog call = ShadowDialog.getLatestDialog();
        assertEquals("即将拨打电话：95338", ((TextView) call.findViewById(R.id.tv_account_dialog_tip)).getText().toString());
        // The dialog's save button must close it; the copy button must then put the tracking
        // number on the clipboard as the first clip item.
        Backend.click(call.findViewById(R.id.tv_account_save));
        assertEquals(false, call.isShowing());
        Backend.click(steps.findViewById(R.id.tv_mail_num_copy));
        ClipboardManager clipboard = (ClipboardManager) steps.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("SF1234567890", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
