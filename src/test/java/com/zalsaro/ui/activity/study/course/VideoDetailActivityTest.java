/*
 * Robolectric tests drive the video detail screen against the Backend test server and check both
 * what the screen shows and what the server stored. setUp starts the server and signs a user in.
 * open reaches a video screen by tapping through the home feed. Each test then taps views and
 * polls Backend.await until the screen, or the server's own record read through served, reaches
 * the expected state. One test covers unlocking a video by sharing and then playing it; the other
 * covers likes, failed likes and a dislike that needs feedback first.
 */
package com.zalsaro.ui.activity.study.course;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zalsaro.AppTest;
import com.zalsaro.Backend;
import com.zalsaro.R;
import com.zalsaro.ijkplayer.media.IjkPlayerView;
import com.zalsaro.network.JsonObject;
import com.zalsaro.ui.activity.MainActivity;
import com.zalsaro.ui.activity.general.SuggestionActivity;
import com.zalsaro.ui.fragment.MainListFragmentTest;
import com.zalsaro.ui.fragment.MineTabTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoDetailActivityTest extends AppTest {

    @Before
    public void setUp() throws Exception {
        // The server is started fresh before each test and a sign-in follows, so every test begins
        // signed in.
        Backend.start();
        Backend.signIn("13800000000");
    }

    /** Taps the home feed's free video (v1), or v1's recommended v5, and builds the video screen it starts. */
    private static VideoDetailActivity open(String videoId) throws Exception {
        MainActivity main = MainListFragmentTest.home();
        // The cast holds only because this home feed row starts a VideoDetailActivity;
        // MineTabTest.open taps the row and builds the screen it starts.
        VideoDetailActivity activity = (VideoDetailActivity) MineTabTest.open(main, MainListFragmentTest.row(main, "第一讲 函数与极限"));
        // The detail arrives asynchronously, so the course name stays empty until it loads;
        // reading fields before this wait would see a blank screen.
        Backend.await(() -> ((TextView) activity.findViewById(R.id.tv_course_name)).getText().length() > 0);
        if (videoId.equals("v1")) return activity;
        // Any id other than "v1" yields the screen of this recommended entry, whatever id was
        // passed.
        VideoDetailActivity recommended = (VideoDetailActivity) MineTabTest.open(activity, MineTabTest.withText(activity.findViewById(R.id.clv_favor_container), "第五讲 级数"));
        Backend.await(() -> ((TextView) recommended.findViewById(R.id.tv_course_name)).getText().length() > 0);
        return recommended;
    }

    private static JsonObject served(String videoId) throws Exception {
        // Asks the server directly for the video as user 1001 sees it, so tests can check stored
        // state such as can_play or has_like without going through the screen.
        return new JsonObject(Backend.post("video/detail?user_id=1001&video_id=" + videoId));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void sharingUnlocksTheVideoWhichThenPlays() throws Exception {
        // Prepares "v5.mp4" through CourseDetailActivityTest.media before the screen opens, so the
        // media is in place when playback is reached.
        CourseDetailActivityTest.media("v5.mp4", 4000);
        VideoDetailActivity activity = open("v5");
        assertEquals("分享给好友即可免费观看", text(activity, R.id.tv_share_notice));
        View unlock = activity.findViewById(R.id.tv_share_unlock);
        // Kept so the await below can compare by reference: any new shareInfo request replaces
        // this map, even when its parameters are equal.
        Map<String, String> info = Backend.server.lastParams("share/shareInfo");
        // With shares set not to complete, the first tap must leave the video locked; the await
        // waits for a new shareInfo request and for the dialog to close before checking can_play
        // is still 0.
        Platform.setShareCompletes(false);
        Backend.click(unlock);
        Backend.await(() -> Backend.server.lastParams("share/shareInfo") != info && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, served("v5").getInt("can_play"));
        Platform.setShareCompletes(true);
        Backend.click(unlock);
        // After a completed share the server flips can_play to 1, and the report it received
        // carries unlock set to "1".
        Backend.await(() -> served("v5").getInt("can_play") == 1);
        assertEquals("1", Backend.server.lastParams("share/report").get("unlock"));
        IjkPlayerView player = (IjkPlayerView) activity.findViewById(R.id.ijk_video_view_main);
        Backend.await(() -> {
            View cover = activity.findViewById(R.id.rl_video_cover);
            // The cover is tapped only while it is visible, and the check repeats on every poll
            // until the player reports playing.
            if (cover.getVisibility() == View.VISIBLE) Backend.click(cover);
            return player.isPlaying();
        });
    }

    @Test
    public void likeCountsAndADislikeNeedsFeedbackFirst() throws Exception {
        VideoDetailActivity activity = open("v1");
        int likes = Integer.parseInt(text(activity, R.id.tv_like_num));
        // The first like request fails, so the tap must leave the shown count unchanged.
        Backend.server.fail("video/like");
        Backend.click(activity.findViewById(R.id.ll_like_layout));
        // The like layout is disabled while its request runs; its being enabled again is the sign
        // that the failure came back.
        Backend.await(() -> activity.findViewById(R.id.ll_like_layout).isEnabled());
        assertEquals(String.valueOf(likes), text(activity, R.id.tv_like_num));
        // This second tap must succeed: the count rises at once, asserted without waiting, and the
        // server later stores has_like as 1.
        Backend.click(activity.findViewById(R.id.ll_like_layout));
        assertEquals(String.valueOf(likes + 1), text(activity, R.id.tv_like_num));
        Backend.await(() -> served("v1").getInt("has_like") == 1);
        // A dislike starts SuggestionActivity with type "41" and the video id as refer_id; the
        // server only records has_like as -1 after RESULT_OK comes back.
        Backend.click(activity.findViewById(R.id.ll_dislike_layout));
        Intent feedback = shadowOf(activity).getNextStartedActivity();
        assertEquals(SuggestionActivity.class.getName(), feedback.getComponent().getClassName());
        assertEquals("41", feedback.getStringExtra("type"));
        assertEquals("v1", feedback.getStringExtra("refer_id"));
        shadowOf(activity).receiveResult(feedback, Activity.RESULT_OK, null);
        Backend.await(() -> served("v1").getInt("has_like") == -1);
        // The question link opens a screen whose list is expected to fill with two answers.
        RecyclerView answers = (RecyclerView) MineTabTest.open(activity, activity.findViewById(R.id.ll_video_to_question)).findViewById(R.id.rv_content_list);
        Backend.await(() -> ((BaseQuickAdapter) answers.getAdapter()).getData().size() == 2);
    }
}
