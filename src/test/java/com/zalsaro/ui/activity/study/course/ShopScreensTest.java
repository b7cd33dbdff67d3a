package com.zalsaro.ui.activity.study.course;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.zalsaro.Backend;
import com.zalsaro.R;
import com.zalsaro.common.BaseRvMultiAdapter;
import com.zalsaro.event.CommenEvent;
import com.zalsaro.network.JsonObject;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShopScreensTest {

    @Before
    public void setUp() throws Exception {
        Backend.start();
        Backend.signIn("13800000000");
    }

    static <T extends android.app.Activity> T open(Class<T> screen, String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("url", url);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static BaseRvMultiAdapter list(android.app.Activity activity, int id) {
        return (BaseRvMultiAdapter) ((RecyclerView) activity.findViewById(id)).getAdapter();
    }

    static BaseRvMultiAdapter list(android.view.View page) {
        return page == null ? null : (BaseRvMultiAdapter) ((RecyclerView) page.findViewById(R.id.rv_content_list)).getAdapter();
    }

    static String row(BaseRvMultiAdapter adapter, int index, String key) {
        return adapter == null || adapter.getData().size() <= index ? null : ((JsonObject) adapter.getData().get(index)).get(key);
    }

    @Test
    public void goodsGoIntoTheCartAndAnOpenGroupBuyIsShownInsteadOfBuying() throws Exception {
        GoodsDetailActivity goods = open(GoodsDetailActivity.class, "goods/detail?goods_id=201");
        Backend.await(() -> "考研数学复习全书".equals(((TextView) goods.findViewById(R.id.tv_goods_name)).getText().toString()));
        android.view.View intro = goods.findViewById(R.id.ll_author_source);
        Backend.await(() -> CourseDetailActivityTest.shows(intro, "李老师") && CourseDetailActivityTest.shows(intro, "高等教育出版社"));
        assertEquals(2, ((android.widget.ListView) goods.findViewById(R.id.clv_series_courseList)).getAdapter().getCount());
        Backend.click(goods.findViewById(R.id.ll_add_cart));
        Backend.await(() -> "已加入购物车".equals(ShadowToast.getTextOfLatestToast()));
        Backend.click(goods.findViewById(R.id.ll_go_to_cart));
        Intent cart = shadowOf(goods).getNextStartedActivity();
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
        GoodsDetailActivity goods = open(GoodsDetailActivity.class, "goods/detail?goods_id=201");
        Backend.await(() -> CourseDetailActivityTest.shows(goods.findViewById(R.id.ll_author_source), "李老师"));
        java.util.Map<String, String> loaded = Backend.server.lastParams("goods/detail");
        EventBus.getDefault().post(new CommenEvent<>(37));
        // the page comes again and its rebuilt introduction tab asks for its part
        Backend.await(() -> Backend.server.lastParams("goods/detail") != loaded && Backend.server.lastParams("goods/detail").containsKey("uid"));
        Backend.await(() -> goods.findViewById(R.id.ll_author_source) != null && CourseDetailActivityTest.shows(goods.findViewById(R.id.ll_author_source), "李老师"));
        assertEquals("201", Backend.server.lastParams("goods/detail").get("goods_id"));
    }

    @Test
    public void mealShowsItsCoursesAndGoesIntoTheCart() throws Exception {
        MealDetailActivity meal = open(MealDetailActivity.class, "meal/detail?meal_id=301");
        Backend.await(() -> "含 2 门课程".equals(((TextView) meal.findViewById(R.id.tv_value1)).getText().toString()));
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) meal.findViewById(R.id.vp_container);
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(1);
        android.view.View courses = ((com.zalsaro.adapter.CustomViewPagerAdapter) pager.getAdapter()).getItem(1).getView();
        Backend.await(() -> "概率论冲刺班".equals(row(list(courses), 1, "name")));
        Backend.click(meal.findViewById(R.id.btn_add_cart));
        Backend.await(() -> Backend.post("cart/list?user_id=1001").contains("数学全程套餐"));
    }

    @Test
    public void seriesListsItsCoursesAndGoesIntoTheCart() throws Exception {
        SeriesCourseActivity series = open(SeriesCourseActivity.class, "series/detail?meal_id=401");
        Backend.await(() -> "考研政治系列课".equals(((TextView) series.findViewById(R.id.tv_series_courseName)).getText().toString()));
        assertEquals(2, ((android.widget.ListView) series.findViewById(R.id.clv_series_courseList)).getAdapter().getCount());
        Backend.click(series.findViewById(R.id.rl_add_cart));
        Backend.await(() -> Backend.post("cart/list?user_id=1001").contains("考研政治系列课"));
        Backend.click(series.findViewById(R.id.btn_go_buy));
        assertEquals("orders/pay?meal_id=401", shadowOf(series).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void groupBuysPageOnAndSearch() throws Exception {
        GroupBookingListActivity activity = open(GroupBookingListActivity.class, "gbuying/list");
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv_course_pin);
        Backend.await(() -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return ((com.chad.library.adapter.base.BaseQuickAdapter) list.getAdapter()).getData().size() == 5;
        });
        ((android.widget.EditText) activity.findViewById(R.id.seach_video)).setText("英语");
        Backend.click(activity.findViewById(R.id.seach_but));
        Backend.await(() -> ((com.chad.library.adapter.base.BaseQuickAdapter) list.getAdapter()).getData().size() == 2);
    }

    @Test
    public void groupBuyShowsMembersInvitesAndRefunds() throws Exception {
        GroupBuyDetailActivity activity = open(GroupBuyDetailActivity.class, "gbuying/detail?gbuying_id=7");
        RecyclerView members = (RecyclerView) activity.findViewById(R.id.rv_group_member_list);
        Backend.await(() -> members.getAdapter() != null && members.getAdapter().getItemCount() == 3);
        assertEquals("高等数学基础班", ((TextView) activity.findViewById(R.id.tv_course_content)).getText().toString());
        Backend.click(activity.findViewById(R.id.btn_invate_friend));
        Backend.await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        Backend.click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_share_panel_wechat));
        Backend.await(() -> "7".equals(String.valueOf(Backend.server.lastParams("share/report") == null ? null : Backend.server.lastParams("share/report").get("id"))));
        Backend.click(activity.findViewById(R.id.btn_quit_money));
        Intent next;
        while ((next = shadowOf(activity).getNextStartedActivity()) != null && next.getStringExtra("url") == null) {
        }
        assertEquals("gbuying/refund?gbuying_id=7", next.getStringExtra("url"));
    }

    @Test
    public void deliveryStepsDialTheCourierAndCopyTheNumber() throws Exception {
        com.zalsaro.ui.activity.topic.GoodsStepActivity steps = open(com.zalsaro.ui.activity.topic.GoodsStepActivity.class, "express/steps?order_id=501");
        TextView phone = (TextView) steps.findViewById(R.id.tv_mail_phone);
        Backend.await(() -> "顺丰速运".equals(((TextView) steps.findViewById(R.id.tv_mail_company)).getText().toString()));
        assertEquals(3, ((RecyclerView) steps.findViewById(R.id.rv_step_content)).getAdapter().getItemCount());
        ((android.text.Spanned) phone.getText()).getSpans(0, phone.length(), android.text.style.ClickableSpan.class)[0].onClick(phone);
        Dialog call = ShadowDialog.getLatestDialog();
        assertEquals("即将拨打电话：95338", ((TextView) call.findViewById(R.id.tv_account_dialog_tip)).getText().toString());
        Backend.click(call.findViewById(R.id.tv_account_save));
        assertEquals(false, call.isShowing());
        Backend.click(steps.findViewById(R.id.tv_mail_num_copy));
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) steps.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        assertEquals("SF1234567890", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
