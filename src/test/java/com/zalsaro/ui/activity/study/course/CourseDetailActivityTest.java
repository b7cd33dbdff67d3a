/*
 * Drives the course detail screen under Robolectric against the local backend that Backend.start
 * serves. open reaches the screen the way a user does: it taps a course row and builds the
 * activity from the intent that tap started. Each test then checks the card, the tabs, the
 * catalog, the player or a dialog. The helpers open and shows are also used by the download and
 * shop tests. A video only plays after media has registered its length, because the shadow player
 * needs a MediaInfo for each source it plays.
 */
package com.zalsaro.ui.activity.study.course;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalsaro.AppTest;
import com.zalsaro.Backend;
import com.zalsaro.R;
import com.zalsaro.adapter.CustomViewPagerAdapter;
import com.zalsaro.common.BaseRvMultiAdapter;
import com.zalsaro.entity.VideoEntity;
import com.zalsaro.ijkplayer.media.IjkPlayerView;
import com.zalsaro.network.JsonObject;
import com.zalsaro.ui.activity.MainActivity;
import com.zalsaro.ui.fragment.MainListFragmentTest;
import com.zalsaro.ui.fragment.MineTabTest;
import com.zalsaro.util.PrefHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CourseDetailActivityTest extends AppTest {

    /**
     * Runs before each test so the backend is up before any screen loads; media also calls
     * Backend.start, but only to read the base URL.
     */
    @Before
    public void setUp() {
        Backend.start();
    }

    /** The host knows each served video's length (ms). */
    static void media(String file, int length) {
        // The key must be exactly the URL the app requests (base URL + "files/video/" + file), or
        // the player finds no info for it; MediaInfo(length, 100) sets the duration in ms and a
        // 100 ms preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Backend.start().getBaseUrl() + "files/video/" + file),
                new ShadowMediaPlayer.MediaInfo(length, 100));
    }

    /** Taps the course where the app lists it (the home feed; the bought 102 in the mine tab's courses) and builds the course screen it starts. */
    static ActivityController<CourseDetailActivity> open(String courseId) throws Exception {
        // This is the activity whose started intent is read after the tap: the mine tab's course
        // list for 102, and MainActivity itself for any other id.
        Activity list;
        View row;
        // Only 102 goes through the mine tab; every other id is looked up on the home feed, where
        // 101 picks one title and any other id picks 概率论冲刺班, so an unknown id opens that row.
        if (courseId.equals("102")) {
            MainActivity main = MineTabTest.mineTab("13800000000");
            list = MineTabTest.open(main, MineTabTest.withText(main.findViewById(R.id.ll_mine_study_content), "我的课程"));
            // The course list fills asynchronously, so the lookup is polled until the row exists;
            // the next line repeats the lookup to get the view itself.
            Backend.await(() -> MineTabTest.withText(list.findViewById(R.id.rv_content_list), "线性代数精讲班") != null);
            row = MineTabTest.withText(list.findViewById(R.id.rv_content_list), "线性代数精讲班");
        } else {
            MainActivity main = MainListFragmentTest.home();
            list = main;
            row = MainListFragmentTest.row(main, courseId.equals("101") ? "高等数学基础班" : "概率论冲刺班");
        }
        Backend.pastDebounce();
        Backend.click(MineTabTest.clickable(row));
        // The tap only records an intent on the list's shadow; building from that intent and
        // calling setup runs create, start and resume, and only that shows the screen.
        ActivityController<CourseDetailActivity> controller = Robolectric.buildActivity(CourseDetailActivity.class, shadowOf(list).getNextStartedActivity()).setup();
        // The course name is filled in only when the detail answer arrives, so a non-empty name
        // tells callers that the screen has loaded.
        Backend.await(() -> text(controller.get(), R.id.tv_course_name).length() > 0);
        return controller;
    }

    /**
     * The cast is unchecked, so the id must name a TextView or a subclass, or the call throws
     * ClassCastException.
     */
    static String text(CourseDetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Walks the tree depth first, and the visibility check comes before the children, so a hidden
     * group hides every match under it. Matching is by substring: "5个视频" also matches longer text,
     * and empty text matches any visible TextView.
     */
    public static boolean shows(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return false;
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /**
     * Selecting the page and idling the main looper lets the pager create the fragment, so getView
     * is non-null only after that. Calling it also switches the visible tab.
     */
    private static View page(CourseDetailActivity activity, int index) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_container);
        pager.setCurrentItem(index);
        shadowOf(Looper.getMainLooper()).idle();
        return ((CustomViewPagerAdapter) pager.getAdapter()).getItem(index).getView();
    }

    /**
     * Returns 0 instead of throwing while the page, the list or its adapter is missing, so it can
     * be polled inside await while a tab is still being built.
     */
    static int rows(View page) {
        RecyclerView list = page == null ? null : (RecyclerView) page.findViewById(R.id.rv_content_list);
        return list == null || list.getAdapter() == null ? 0 : ((BaseRvMultiAdapter) list.getAdapter()).getData().size();
    }

    /**
     * The bounds check goes through rows, so a missing list gives null; otherwise the item is read
     * as a JsonObject and key is looked up in it.
     */
    static String row(View page, int index, String key) {
        return rows(page) <= index ? null : ((JsonObject) ((BaseRvMultiAdapter) ((RecyclerView) page.findViewById(R.id.rv_content_list)).getAdapter()).getData().get(index)).get(key);
    }

    /**
     * Course 101 has four tabs. The intro tab's first row is titled 适合人群, and page 2 must hold
     * exactly two rows, the second with the given content. The QQ button opens a web page, and the
     * test checks that page's html.
     */
    @Test
    public void courseCardShowsPriceCountdownTeacherAndTabs() throws Exception {
        CourseDetailActivity activity = open("101").get();
        assertEquals("高等数学基础班", text(activity, R.id.tv_course_name));
        assertEquals("¥199", text(activity, R.id.tv_bottom_price));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.video_discount_area).getVisibility());
        assertEquals("咨询老师", text(activity, R.id.tv_chat_text));
        assertTrue(ShopScreensTest.page(MineTabTest.open(activity, activity.findViewById(R.id.ll_teacher_qq))).contains("课程顾问 QQ"));
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_container);
        assertEquals(4, pager.getAdapter().getCount());
        Backend.await(() -> "适合人群".equals(row(page(activity, 0), 0, "title")));
        Backend.await(() -> "配套讲义很有用".equals(row(page(activity, 2), 1, "content")) && rows(page(activity, 2)) == 2);
    }

    @Test
    public void theShareButtonShowsTheCoursesOwnShare() throws Exception {
        // Waits until the app has stored show_share_course as true, so the screen is built with
        // the share flag set before the button's visibility is checked.
        Backend.await(() -> PrefHelper.getBoolean("show_share_course", false));
        CourseDetailActivity activity = open("101").get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_share_btn).getVisibility());
        // Kept for an identity comparison: any new share/shareInfo request replaces this map, even
        // one with equal values, so the wait below only passes after the click's own request.
        Map<String, String> shared = Backend.server.lastParams("share/shareInfo");
        Backend.click(activity.findViewById(R.id.cl_share_course_detail));
        Backend.await(() -> Backend.server.lastParams("share/shareInfo") != shared
                && "101".equals(Backend.server.lastParams("share/shareInfo").get("course_id"))
                && shadowOf(activity.getApplication()).getLatestPopupWindow() != null
                && shadowOf(activity.getApplication()).getLatestPopupWindow().isShowing());
        assertEquals("高等数学基础班", ((TextView) shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_share_panel_title)).getText().toString());
    }

    /**
     * Course 101's catalog shows 4 rows and "5个视频" with 2 spinner pages. Selecting page 1 leaves 1
     * row (4 + 1 = 5). Searching 导数 narrows the list to the one video whose name contains it.
     */
    @Test
    public void catalogPagesSearchesAndRefreshes() throws Exception {
        CourseDetailActivity activity = open("101").get();
        View catalog = page(activity, 1);
        ListView videos = (ListView) catalog.findViewById(R.id.lv_course_list);
        Backend.await(() -> videos.getAdapter() != null && videos.getAdapter().getCount() == 4);
        assertTrue(shows(catalog, "5个视频"));
        Spinner pages = (Spinner) catalog.findViewById(R.id.spinner);
        assertEquals(2, pages.getAdapter().getCount());
        pages.setSelection(1);
        Backend.await(() -> videos.getAdapter().getCount() == 1);
        ((EditText) catalog.findViewById(R.id.seach_video)).setText("导数");
        Backend.click(catalog.findViewById(R.id.seach_but));
        Backend.await(() -> videos.getAdapter().getCount() == 1 && "第二讲 导数与微分".equals(((VideoEntity) videos.getAdapter().getItem(0)).getName()));
    }

    /**
     * The ad and the video get different lengths (10000 vs 6000 ms), so the duration shows which
     * one is playing. After the skip, the buy tip promises a 2 s trial, so playback must stop at
     * 2000–2999 ms with the ended notice shown.
     */
    @Test
    public void adSkipsToTheVideoWhoseAuditionEndsWithTheBuyTip() throws Exception {
        Backend.signIn("13800000000");
        media("ad.mp4", 10000);
        media("v1.mp4", 6000);
        CourseDetailActivity activity = open("101").get();
        IjkPlayerView player = (IjkPlayerView) activity.findViewById(R.id.video_player);
        Backend.click(activity.findViewById(R.id.rl_video_cover));
        Backend.await(player::isPlaying);
        assertEquals(10000, player.getDuration());
        Backend.click(activity.findViewById(R.id.tv_skip));
        Backend.await(() -> player.isPlaying() && player.getDuration() == 6000);
        assertTrue(text(activity, R.id.tv_to_buy_tip).contains("您可以试看2秒"));
        Backend.await(() -> shows(player, "试看已结束"));
        assertFalse(player.isPlaying());
        assertTrue(player.getCurPosition() >= 2000 && player.getCurPosition() < 3000);
    }

    /**
     * Course 103 is not bought. The buy button opens an unpaid order page, and tapping the cover
     * raises a dialog instead of playing. The dialog's positive button starts a screen whose url
     * extra is the pay path for goods 103.
     */
    @Test
    public void buyingShowsTheUnpaidOrderAndTheVideoStaysLocked() throws Exception {
        Backend.signIn("13800000000");
        CourseDetailActivity activity = open("103").get();
        assertTrue(ShopScreensTest.page(MineTabTest.open(activity, activity.findViewById(R.id.btn_go_buy))).contains("概率论冲刺班 ¥199</p><p>支付状态：未支付"));
        Backend.click(activity.findViewById(R.id.rl_video_cover));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("请购买课程后学习", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        Backend.click(dialog.findViewById(R.id.positive));
        Intent buy = shadowOf(activity).getNextStartedActivity();
        assertEquals("orders/pay?goods_id=103", buy.getStringExtra("url"));
    }

    /**
     * The first screen plays v2 past 3000 ms and is then paused, stopped and destroyed; a fresh
     * screen must resume at 3000 ms or later. Once v2's 8000 ms end, ad2 (1500 ms) runs with the
     * ad controller visible, and after it the completion notice shows with nothing playing.
     */
    @Test
    public void aBoughtVideoResumesWhereItWasLeftThenItsSuffixAdPlays() throws Exception {
        Backend.signIn("13800000000");
        media("v2.mp4", 8000);
        media("ad2.mp4", 1500);
        ActivityController<CourseDetailActivity> first = open("102");
        IjkPlayerView player = (IjkPlayerView) first.get().findViewById(R.id.video_player);
        Backend.click(first.get().findViewById(R.id.rl_video_cover));
        Backend.await(() -> player.getCurPosition() >= 3000);
        first.pause().stop().destroy();
        CourseDetailActivity again = open("102").get();
        IjkPlayerView resumed = (IjkPlayerView) again.findViewById(R.id.video_player);
        Backend.click(again.findViewById(R.id.rl_video_cover));
        Backend.await(resumed::isPlaying);
        assertTrue(resumed.getCurPosition() >= 3000);
        Backend.await(() -> resumed.getDuration() == 1500);
        assertEquals(View.VISIBLE, again.findViewById(R.id.rl_pre_ad_controller).getVisibility());
        Backend.await(() -> again.findViewById(R.id.ll_complete_notice).getVisibility() == View.VISIBLE);
        assertFalse(resumed.isPlaying());
    }

    /**
     * The pause comes right after the tap, while the 100 ms preparation delay set by media is
     * still pending. Idling one second lets preparation finish, and the player must still not be
     * playing.
     */
    @Test
    public void aVideoStillPreparingWhenTheScreenPausesWaitsForPlay() throws Exception {
        Backend.signIn("13800000000");
        media("v2.mp4", 8000);
        ActivityController<CourseDetailActivity> screen = open("102");
        IjkPlayerView player = (IjkPlayerView) screen.get().findViewById(R.id.video_player);
        Backend.click(screen.get().findViewById(R.id.rl_video_cover));
        screen.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(player.isPlaying());
    }

    /**
     * Both videos last 3000 ms, so row 0 plays to its end and shows the completion notice with the
     * next button. The sync request must report video v1 at position 3000, the full registered
     * length, before the next video plays.
     */
    @Test
    public void aCatalogVideoEndsThenNextPlaysAndThePositionLeftIsReported() throws Exception {
        Backend.signIn("13800000000");
        media("v2.mp4", 3000);
        media("v6.mp4", 3000);
        CourseDetailActivity activity = open("102").get();
        ListView videos = (ListView) page(activity, 1).findViewById(R.id.lv_course_list);
        Backend.await(() -> videos.getAdapter() != null && videos.getAdapter().getCount() == 2);
        IjkPlayerView player = (IjkPlayerView) activity.findViewById(R.id.video_player);
        videos.performItemClick(null, 0, 0);
        Backend.await(() -> activity.findViewById(R.id.ll_complete_notice).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_video_next_).getVisibility());
        Backend.click(activity.findViewById(R.id.iv_video_next_));
        Backend.await(() -> Backend.server.lastParams("video/syncInfo") != null
                && Backend.server.lastParams("video/syncInfo").get("list").contains("{\"video_id\":\"v1\",\"position\":3000"));
        Backend.await(player::isPlaying);
    }

    /**
     * The like is checked on the server: the course/detail answer for user 1001 must carry
     * has_like 1 on its video object.
     */
    @Test
    public void thePlayersLikeButtonLikesThePlayingVideo() throws Exception {
        Backend.signIn("13800000000");
        media("v2.mp4", 8000);
        CourseDetailActivity activity = open("102").get();
        IjkPlayerView player = (IjkPlayerView) activity.findViewById(R.id.video_player);
        Backend.click(activity.findViewById(R.id.rl_video_cover));
        Backend.await(player::isPlaying);
        Backend.click(player.findViewById(R.id.itv_player_like));
        Backend.await(() -> new JsonObject(Backend.post("course/detail?course_id=102&user_id=1001")).getJsonObject("video").getInt("has_like") == 1);
    }
}
