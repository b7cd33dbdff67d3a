/*
 * Tests the mine tab of MainActivity and holds navigation helpers that the other screen tests
 * share. tab opens the main screen and taps a bottom tab; withText finds a shown view by exact
 * text; clickable climbs to a view with a click listener; open taps a view and builds the activity
 * its intent started. mineTab combines these with Backend sign-in and waits for the header to
 * load. Each test opens a screen from the tab, acts on it, and checks the result in views and,
 * where it is stored, through Backend or shared preferences.
 */
package com.zalsaro.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zalsaro.AppTest;
import com.zalsaro.Backend;
import com.zalsaro.R;
import com.zalsaro.network.JsonObject;
import com.zalsaro.ui.activity.MainActivity;
import com.zalsaro.ui.activity.general.LoginActivity;
import com.zalsaro.ui.activity.mine.ProfileSettingActivity;
import com.zalsaro.ui.activity.topic.TopicBaseViewActivity;
import com.zalsaro.ui.activity.topic.TopicBaseViewActivityTest;
import com.zalsaro.ui.activity.topic.TopicPostActivity;
import com.zalsaro.ui.activity.topic.TopicPostActivityTest;
import com.zalsaro.util.PrefHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MineTabTest extends AppTest {

    /**
     * Signs phone's user in (registered first when new) when given, opens the main screen and switches to the mine tab;
     * returns once the tab's user/activity answer filled its header (the sign-in link is set with it).
     */
    public static MainActivity mineTab(String phone) throws Exception {
        Backend.start();
        if (phone != null) {
            // A login whose state is "0" means the phone already has an account; any other state
            // registers it first, so the same phone works across tests.
            if (!"0".equals(new JsonObject(Backend.post("user/login?password=abc123&phone=" + phone)).get("state"))) {
                Backend.register(phone);
            }
            Backend.signIn(phone);
        }
        MainActivity main = tab(4);
        Backend.await(() -> main.findViewById(R.id.tv_activity) != null && main.findViewById(R.id.tv_activity).hasOnClickListeners());
        return main;
    }

    /** Opens the main screen and taps its bottom tab at index, once the tabs show. */
    public static MainActivity tab(int index) throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        LinearLayout tabs = (LinearLayout) main.findViewById(R.id.ll_main_tabs);
        // The five bottom tabs are added after setup, so index, counted from 0, can only be tapped
        // after this wait.
        Backend.await(() -> tabs.getChildCount() == 5);
        Backend.click(tabs.getChildAt(index));
        return main;
    }

    /** The first shown view under root whose text is text, or null. */
    public static View withText(View root, String text) {
        // Only a TextView whose whole text equals text and that isShown matches, so hidden labels
        // are skipped. The search goes depth first in child order and returns the first hit.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown()) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The view, or the clickable row around it. */
    public static View clickable(View view) {
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        // The walk needs some ancestor with a click listener; it stops at the first view that has
        // one, which may be view itself.
        return view;
    }

    /** Clicks the view (or the clickable row around it), then builds the screen it started. */
    public static Activity open(Activity from, View tile) {
        // The matched view is often a label inside a row, so the tap goes to the nearest ancestor
        // with a listener.
        tile = clickable(tile);
        // Lets Backend's debounce interval pass before the tap, so taps from consecutive open
        // calls are each handled.
        Backend.pastDebounce();
        Backend.click(tile);
        // The shadow records the intent started from from; assertNotNull fails the test if the tap
        // started nothing, and the activity is then built from that intent with its extras and
        // taken through setup.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(next);
        return Robolectric.buildActivity(classOf(next), next).setup().get();
    }

    @SuppressWarnings("unchecked")
    private static Class<Activity> classOf(Intent intent) {
        try {
            // Only explicit intents work, since the component's class name is loaded; a missing
            // class is rethrown as AssertionError so callers need not declare
            // ClassNotFoundException.
            return (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void headerShowsTheUsersActivityAndTheProfileEditShowsInIt() throws Exception {
        MainActivity main = mineTab("13700000081");
        TextView school = (TextView) main.findViewById(R.id.tv_mine_school);
        assertEquals(3, PrefHelper.getInt("level_num", 0));
        assertEquals("请设置目标院校专业", school.getText().toString());
        // This user has no target school, so the placeholder shows; the setting_item_correct tile
        // is absent here, while the tile test waits for it with the default phone.
        assertNull(withText(main.findViewById(R.id.ll_mine_tool_content), main.getString(R.string.setting_item_correct)));
        assertEquals("签到领积分", ((TextView) main.findViewById(R.id.tv_activity)).getText().toString());

        // Tapping the avatar opens profile settings; saving finishes that screen, and the header
        // of the main screen still behind it updates.
        Activity profile = open(main, main.findViewById(R.id.avatar));
        assertEquals(ProfileSettingActivity.class, profile.getClass());
        ((EditText) profile.findViewById(R.id.et_nick_name)).setText("新昵称");
        ((EditText) profile.findViewById(R.id.et_school)).setText("清华大学");
        ((EditText) profile.findViewById(R.id.et_major)).setText("物理");
        Backend.click(profile.findViewById(R.id.btn_save));
        Backend.await(profile::isFinishing);
        Backend.await(() -> "新昵称".equals(((TextView) main.findViewById(R.id.nick_name)).getText().toString()));
        // The header joins school and major with " · ".
        Backend.await(() -> "清华大学 · 物理".equals(school.getText().toString()));
        // Logging in again reads the stored nickname back from the backend.
        assertEquals("新昵称", new JsonObject(Backend.post("user/login?password=abc123&phone=13700000081")).get("nick_name"));
    }

    @Test
    public void signedOutTheAvatarOpensTheLoginScreen() throws Exception {
        // null skips sign-in, so the header shows the login link.
        MainActivity main = mineTab(null);
        Backend.click(main.findViewById(R.id.tv_mine_login));
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eachTileOpensItsScreenWithTheStandInsItems() throws Exception {
        MainActivity main = mineTab("13800000000");
        // The tool section fills later than the header, so tiles are looked up only after
        // setting_item_correct shows.
        Backend.await(() -> withText(main.findViewById(R.id.ll_mine_tool_content), main.getString(R.string.setting_item_correct)) != null);
        String[] tiles = {"我的订单", "我的商品", "我的拼购", "优惠券", "试卷批改", "标记的题目", "我的课程", "考试", "准考证", "我的答疑卡", "缓存管理", "意见反馈"};
        for (String tile : tiles) {
            View found = null;
            // Each label is looked for in the four sections in this order, and the first match is
            // kept; an unmatched label leaves found null.
            for (int id : new int[]{R.id.ll_mine_shop_content, R.id.ll_mine_study_content, R.id.ll_mine_tool_content, R.id.ll_mine_help_content}) {
                if (found == null) found = withText(main.findViewById(id), tile);
            }
            // Every tile opens from the same main screen, one after another.
            Activity screen = open(main, found);
            RecyclerView list = (RecyclerView) screen.findViewById(R.id.rv_content_list);
            // && binds before ||, so the screen passes either with a list whose adapter holds
            // data, or with no list but a view pager or a video list.
            Backend.await(() -> list != null && list.getAdapter() != null && ((BaseQuickAdapter) list.getAdapter()).getData().size() > 0
                    || list == null && (screen.findViewById(R.id.view_pager_common) != null || screen.findViewById(R.id.lv_video_manage) != null));
        }
    }

    @Test
    public void myTopicsCountAndListWhatTheUserPostedRepliedInAndCollected() throws Exception {
        // mineTab signs this phone in, and the forum screens opened next act as that user.
        mineTab("13700000097");
        MainActivity forum = TopicFragmentTest.forumTab();
        TopicPostActivity post = TopicPostActivityTest.postButton(forum).setup().get();
        ((RadioButton) post.findViewById(R.id.rb_talk)).setChecked(true);
        // One post, one reply and one followed topic give each of the three pages a count of one.
        TopicPostActivityTest.send(post, "我的第一帖", "大家好");
        TopicBaseViewActivity replied = TopicFragmentTest.open(forum, "数学复习怎么安排？");
        TopicBaseViewActivityTest.comment(replied, replied.findViewById(R.id.tv_topic_post), "按章节复习");
        Backend.pastDebounce();
        TopicBaseViewActivity collected = TopicFragmentTest.open(forum, "高数极限题求解");
        Backend.click(collected.findViewById(R.id.iv_topic_mark));
        Backend.await(() -> "已关注".equals(((TextView) TopicBaseViewActivityTest.header(collected).findViewById(R.id.notify)).getText().toString()));
        // A fresh main screen is opened without signing in again, relying on the sign-in above
        // still holding.
        MainActivity main = mineTab(null);
        FragmentActivity mine = (FragmentActivity) open(main, withText(main.findViewById(R.id.ll_mine_study_content), "话题"));
        ViewPager pager = (ViewPager) mine.findViewById(R.id.view_pager_common);
        String[][] tabs = {{"我的帖子(1)", "我的第一帖"}, {"我的回帖(1)", "数学复习怎么安排？"}, {"我的收藏(1)", "高数极限题求解"}};
        for (int i = 0; i < tabs.length; i++) {
            // Each page title carries its count in parentheses, and the page's list must start
            // with the topic made above.
            assertEquals(tabs[i][0], pager.getAdapter().getPageTitle(i).toString());
            pager.setCurrentItem(i);
            String title = tabs[i][1];
            Backend.await(() -> {
                // Several page fragments may be attached at once; only the one with the
                // user-visible hint counts.
                for (Fragment list : mine.getSupportFragmentManager().getFragments()) {
                    if (list.getUserVisibleHint() && list.getView() != null
                            && TopicFragmentTest.indexOf((RecyclerView) list.getView().findViewById(R.id.rv_content_list), title) == 0) return true;
                }
                return false;
            });
        }
    }

    @Test
    public void signInFromTheHeaderIsStoredAndListed() throws Exception {
        MainActivity main = mineTab("13700000091");
        Activity calendar = open(main, main.findViewById(R.id.tv_activity));
        RecyclerView days = (RecyclerView) calendar.findViewById(R.id.rv_content_list);
        // The sign button is found by its text anywhere in the window.
        View sign = withText(calendar.getWindow().getDecorView(), "签到");
        Backend.click(sign);
        Backend.await(() -> ((BaseQuickAdapter) days.getAdapter()).getData().size() == 1);
        // The sign day is kept in the app's "zalsaro" preferences, and any positive value passes.
        assertTrue(main.getSharedPreferences("zalsaro", Context.MODE_PRIVATE).getLong("sign_day", 0) > 0);
        // Clearing the earlier toast makes sure the await sees only the toast from the second tap.
        ShadowToast.reset();
        Backend.click(sign);
        Backend.await(() -> "今天已经签过到了".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aGroupBuyRowSharesItsGroup() throws Exception {
        MainActivity main = mineTab("13700000092");
        Activity groups = open(main, withText(main.findViewById(R.id.ll_mine_shop_content), "我的拼购"));
        RecyclerView rows = (RecyclerView) groups.findViewById(R.id.rv_content_list);
        // This user has two group rows; the first row's feature tag opens a share popup titled
        // with its course.
        Backend.await(() -> rows.getChildCount() == 2 && rows.getChildAt(0).findViewById(R.id.tv_group_buy_feature) != null);
        Backend.click(rows.getChildAt(0).findViewById(R.id.tv_group_buy_feature));
        Backend.await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        assertEquals("高等数学基础班", ((TextView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_share_panel_title)).getText().toString());
    }
}
