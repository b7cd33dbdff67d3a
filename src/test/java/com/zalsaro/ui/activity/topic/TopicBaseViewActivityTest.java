/*
 * Robolectric tests of the forum thread screen, each signed in through the real login screen and
 * reaching a thread from the forum tab. The public static helpers are shared with
 * TopicPostActivityTest. follow and returnTo imitate the system's start-for-result round trip:
 * follow builds the screen that was started, and returnTo hands that screen's result back. comment
 * and pick chain taps through the comment screen and the bottom menu. Tests act through the UI and
 * then check the screen, or query the server directly with Backend.post, to confirm what was
 * stored, what was refused and what changed.
 */
package com.zalsaro.ui.activity.topic;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalsaro.AppTest;
import com.zalsaro.Backend;
import com.zalsaro.HSApplication;
import com.zalsaro.R;
import com.zalsaro.network.JsonObject;
import com.zalsaro.ui.activity.MainActivity;
import com.zalsaro.ui.activity.general.CommentPostActivity;
import com.zalsaro.ui.activity.general.LoginActivity;
import com.zalsaro.ui.activity.general.LoginActivityTest;
import com.zalsaro.ui.activity.general.SearchActivity;
import com.zalsaro.ui.activity.general.SuggestionActivity;
import com.zalsaro.ui.activity.general.WebBaseViewActivity;
import com.zalsaro.ui.activity.mine.UserInfoActivity;
import com.zalsaro.ui.activity.study.course.SearchListActivity;
import com.zalsaro.ui.fragment.MineTabTest;
import com.zalsaro.ui.fragment.TopicFragmentTest;
import com.zalsaro.util.PrefHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TopicBaseViewActivityTest extends AppTest {

    /** Signs the seed user in through the login screen. */
    public static void signIn() throws Exception {
        Backend.start();
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        LoginActivityTest.passwordLogin(login, "13800000000", "abc123");
        Backend.await(() -> HSApplication.isLogin());
        // getNextStartedActivity removes one intent per call, so this empty loop drains every
        // intent the login screen started.
        while (shadowOf(login).getNextStartedActivity() != null) {
            // the screens the login opened are not under test
        }
    }

    @Before
    public void setUp() throws Exception {
        // Every test here starts signed in through the login UI rather than through a server call.
        signIn();
    }

    /** Opens the topic with this title from the forum tab's board list. */
    private static TopicBaseViewActivity open(String title) throws Exception {
        return TopicFragmentTest.open(TopicFragmentTest.forumTab(), title);
    }

    public static ListView list(Activity activity) {
        return (ListView) activity.findViewById(R.id.lv_common_list);
    }

    /** Starts what the screen started, the way the system would, and hands its result back. */
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        // Takes the oldest start recorded for a result; a plain startActivity goes through
        // startActivityForResult with -1, so a negative request code means the screen was not
        // started for a result.
        ShadowActivity.IntentForResult asked = shadowOf(from).getNextStartedActivityForResult();
        assertTrue("started for a result", asked.requestCode >= 0);
        Intent next = asked.intent;
        assertEquals(type.getName(), next.getComponent().getClassName());
        // The target is built from the very intent that was started and taken through setup, so it
        // reads its extras as it would at runtime.
        return Robolectric.buildActivity(type, next).setup().get();
    }

    public static void returnTo(Activity from, Activity to) {
        // Passing from's own starting intent lets Robolectric match the result to the request code
        // recorded when `to` started it; the code and data are whatever from set before finishing.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /** Taps button, types text in the comment screen it opens for a result, sends it and hands its result back. */
    public static void comment(Activity from, View button, String text) throws Exception {
        Backend.click(button);
        CommentPostActivity post = follow(from, CommentPostActivity.class);
        ((EditText) post.findViewById(R.id.et_comment_content)).setText(text);
        Backend.click(post.findViewById(R.id.btn_comment_submit));
        // The result is only set once the submit completes and the screen finishes, so handing it
        // back earlier would deliver no result.
        Backend.await(post::isFinishing);
        returnTo(post, from);
    }

    @Test
    public void aThreadShowsItsRepliesAndANewReplyShowsOnReload() throws Exception {
        TopicBaseViewActivity thread = open("数学复习怎么安排？");
        // Row 0 of the thread list is the topic itself; replies start at row 1.
        assertEquals("数学复习怎么安排？", ((TextView) list(thread).getAdapter().getView(0, null, list(thread)).findViewById(R.id.title)).getText().toString());
        int rows = list(thread).getAdapter().getCount();
        Backend.click(thread.findViewById(R.id.tv_topic_post));
        CommentPostActivity post = follow(thread, CommentPostActivity.class);
        Backend.click(post.findViewById(R.id.btn_comment_submit));
        // An empty submit shows a toast and leaves the comment screen open, so the same screen is
        // reused for the real reply.
        assertEquals("请输入回复内容", ShadowToast.getTextOfLatestToast());
        ((EditText) post.findViewById(R.id.et_comment_content)).setText("按章节做笔记");
        Backend.click(post.findViewById(R.id.btn_comment_submit));
        Backend.await(post::isFinishing);
        returnTo(post, thread);
        // The reply is only seen after the thread reloads on the returned result, which adds
        // exactly one row.
        Backend.await(() -> list(thread).getAdapter().getCount() == rows + 1);
        // The server also lists topic 201, this thread, among the user's replied topics.
        assertTrue(Backend.post("topic/list?my_reply=1&user_id=1001").contains("topic_id=201"));
    }

    @Test
    public void aLockedThreadRefusesReplies() throws Exception {
        TopicBaseViewActivity thread = open("政治选择题技巧");
        Backend.click(thread.findViewById(R.id.tv_topic_post));
        // A locked thread starts no comment screen and shows a dialog instead; the server itself
        // refuses a direct reply as well.
        assertEquals(null, shadowOf(thread).getNextStartedActivity());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(Backend.post("topic/reply?topic_id=204&user_id=1001&content=x").contains("锁定"));
    }

    public static View header(TopicBaseViewActivity thread) {
        return list(thread).getAdapter().getView(0, null, list(thread));
    }

    /** Picks an entry of the bottom menu the screen shows, then confirms what it asks. */
    public static void pick(String title) {
        Dialog menu = ShadowDialog.getLatestDialog();
        RecyclerView items = (RecyclerView) menu.findViewById(R.id.rv_bottom_list_dialog);
        // Without a measure and layout pass the RecyclerView creates no child views, getChildCount
        // is 0 and nothing would be tapped; 1000 by 2000 leaves room for every entry.
        items.measure(0, 0);
        items.layout(0, 0, 1000, 2000);
        // Every entry whose text matches is tapped, not just the first.
        for (int i = 0; i < items.getChildCount(); i++) {
            if (title.equals(((TextView) items.getChildAt(i).findViewById(R.id.tv_bottom_list_dialog_item)).getText().toString())) {
                Backend.click(items.getChildAt(i));
            }
        }
        // A new dialog after the tap is taken as a confirmation and its positive button is
        // pressed; if the menu is still the latest dialog, nothing more happens.
        if (ShadowDialog.getLatestDialog() != menu) {
            Backend.click(ShadowDialog.getLatestDialog().findViewById(R.id.positive));
        }
    }

    @Test
    public void theThreadsShareButtonAsksTheTopicsShareAndShowsTheSheet() throws Exception {
        // the app's start stores the server's settings, which turn the thread's share button on
        Backend.await(() -> PrefHelper.getBoolean("show_share_topic", false));
        TopicBaseViewActivity thread = open("英语作文模板求分享");
        // Compared by reference below, so a new shareInfo request is detected even if its
        // parameters match the last one.
        Map<String, String> shared = Backend.server.lastParams("share/shareInfo");
        Backend.click(thread.findViewById(R.id.iv_topic_share));
        // Passes only when a new request asks for topic 203 and the share sheet popup is showing.
        Backend.await(() -> Backend.server.lastParams("share/shareInfo") != shared
                && "203".equals(Backend.server.lastParams("share/shareInfo").get("topic_id"))
                && shadowOf(thread.getApplication()).getLatestPopupWindow() != null
                && shadowOf(thread.getApplication()).getLatestPopupWindow().isShowing());
    }

    /**
     * Returns the HTML the web screen was given through loadDataWithBaseURL, after checking that
     * the started intent carries the expected url; the wait covers the page loading
     * asynchronously.
     */
    private static String page(Activity from, String url) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(url, next.getStringExtra("url"));
        Activity page = Robolectric.buildActivity(WebBaseViewActivity.class, next).setup().get();
        WebView web = (WebView) page.findViewById(R.id.wv_content);
        Backend.await(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void aRewardStaysUnpaidAndAPaidOneIsGivenToAReplierOnce() throws Exception {
        // Creates the reward topic directly on the server; the title and content are URL-encoded.
        Backend.post("topic/post?board_id=1&note_type=ask&title=%E6%82%AC%E8%B5%8F&content=%E6%B1%82%E5%8A%A9&user_id=1001");
        // (?s) lets the lazy match span lines, so this returns the uid of the first entry in the
        // response; the test relies on that being the topic just posted.
        String id = Backend.post("topic/list?board_id=1").replaceAll("(?s).*?\"uid\":\"(\\d+)\".*", "$1");
        TopicBaseViewActivity mine = open("悬赏");
        // The topic's own pay button opens the reward page, which must still show the unpaid text,
        // and the server must not mark the topic as rewarded.
        Backend.click(header(mine).findViewById(R.id.tv_topic_pay));
        assertTrue(page(mine, "topic/reward?topic_id=" + id).contains("未支付"));
        assertFalse(Backend.post("topic/detail?topic_id=" + id + "&user_id=1001").contains("\"is_reward\":true"));
        TopicBaseViewActivity paid = open("英语作文求批改");
        // Row 1 is the first reply, whose pay button offers to hand out the reward.
        TextView give = (TextView) list(paid).getAdapter().getView(1, null, list(paid)).findViewById(R.id.tv_topic_pay);
        assertEquals("发放悬赏", give.getText().toString());
        Backend.click(give);
        assertTrue(page(paid, "topic/receiveReward?reply_id=321").contains("已发放给 小红"));
        assertTrue(Backend.post("topic/detail?topic_id=207&user_id=1001").contains("\"button\":\"已获悬赏\""));
        // After handing the reward to reply 321, the topic's detail shows the new button text and
        // a second receiveReward call is refused, so the reward is given once.
        assertTrue(Backend.post("topic/receiveReward?reply_id=321&user_id=1001").contains("悬赏已发放"));
    }

    @Test
    public void likeAndCollectAreStoredAndTheTopicIsInMyCollection() throws Exception {
        TopicBaseViewActivity thread = open("英语作文模板求分享");
        Backend.click(header(thread).findViewById(R.id.like));
        Backend.click(thread.findViewById(R.id.iv_topic_mark));
        // Both taps send requests asynchronously, so the test polls until one detail response
        // shows the like count of 6, the like and the mark together.
        Backend.await(() -> Backend.post("topic/detail?topic_id=203&user_id=1001").matches(".*\"like_count\":6,\"is_liked\":true.*\"is_marked\":true.*"));
        assertTrue(Backend.post("topic/list?my_mark=1&user_id=1001").contains("topic_id=203"));
    }

    @Test
    public void myReplyCanBeDeletedOnceAndASecondDeleteIsRefused() throws Exception {
        Backend.post("topic/reply?topic_id=202&user_id=1001&content=%E5%B7%B2%E8%A7%A3%E5%86%B3");
        TopicBaseViewActivity thread = open("高数极限题求解");
        // Header plus three replies; the reply posted directly to the server above is expected as
        // row 3.
        Backend.await(() -> list(thread).getAdapter().getCount() == 4);
        // This row view is built once and kept, so after the delete the same view is tapped again
        // and its second delete targets the reply already removed.
        View mine = list(thread).getAdapter().getView(3, null, list(thread));
        Backend.click(mine.findViewById(R.id.iv_menu_more));
        pick("删除");
        Backend.await(() -> list(thread).getAdapter().getCount() == 3);
        Backend.click(mine.findViewById(R.id.iv_menu_more));
        pick("删除");
        Backend.await(() -> "只能删除自己的回复".equals(ShadowToast.getTextOfLatestToast()));
        // The refusal only shows a toast; the thread screen stays open.
        assertFalse(thread.isFinishing());
    }

    @Test
    public void aReplyAndTheTopicAreReportedAndThePostersPageListsTheirTopics() throws Exception {
        TopicBaseViewActivity thread = open("数学复习怎么安排？");
        View reply = list(thread).getAdapter().getView(1, null, list(thread));
        Backend.click(reply.findViewById(R.id.iv_menu_more));
        pick("举报");
        // The reply's report opens SuggestionActivity; the server keeps suggestions as "type:
        // text", here 12 for the reply and 11 for the topic.
        SuggestionActivity report = Robolectric.buildActivity(SuggestionActivity.class, shadowOf(thread).getNextStartedActivity()).setup().get();
        ((EditText) report.findViewById(R.id.et_suggest_content)).setText("广告");
        Backend.click(report.findViewById(R.id.btn_suggest_submit));
        Backend.await(() -> Backend.server.suggestions().contains("12: 广告"));
        Backend.click(header(thread).findViewById(R.id.report));
        report = Robolectric.buildActivity(SuggestionActivity.class, shadowOf(thread).getNextStartedActivity()).setup().get();
        ((EditText) report.findViewById(R.id.et_suggest_content)).setText("标题党");
        Backend.click(report.findViewById(R.id.btn_suggest_submit));
        Backend.await(() -> Backend.server.suggestions().contains("11: 标题党"));
        // The reply's avatar opens its poster's page, whose list is expected to fill with two
        // topics.
        Backend.click(reply.findViewById(R.id.avatar));
        UserInfoActivity user = Robolectric.buildActivity(UserInfoActivity.class, shadowOf(thread).getNextStartedActivity()).setup().get();
        RecyclerView topics = (RecyclerView) user.findViewById(R.id.rv_content_list);
        Backend.await(() -> topics.getAdapter().getItemCount() == 2);
    }

    private static String firstReply(TopicBaseViewActivity thread) {
        // Returns "" while the list has fewer than two rows, so the awaits below can poll during a
        // reload without an index error.
        return TopicBaseViewActivityTest.list(thread).getAdapter().getCount() < 2 ? "" : ((JsonObject) list(thread).getAdapter().getItem(1)).get("uid");
    }

    @Test
    public void repliesCanBeReversedSortedAndNarrowedToTheAuthor() throws Exception {
        TopicBaseViewActivity thread = open("线代笔记怎么整理");
        assertEquals("301", firstReply(thread));
        // The reverse toggle flips the reply order; tapping it twice restores the original order.
        Backend.click(header(thread).findViewById(R.id.reverse));
        Backend.await(() -> "302".equals(firstReply(thread)));
        Backend.click(header(thread).findViewById(R.id.reverse));
        Backend.await(() -> "301".equals(firstReply(thread)));
        // Runs before the next tap, as in postButton, so that tap comes after the debounce period
        // of the quick taps before it.
        Backend.pastDebounce();
        // The sort control sits in row 1, and choosing 倒序 from its menu reverses the order too.
        Backend.click(list(thread).getAdapter().getView(1, null, list(thread)).findViewById(R.id.tv_sort_view));
        pick("倒序");
        Backend.await(() -> "302".equals(firstReply(thread)));
        Backend.click(header(thread).findViewById(R.id.only_author));
        Backend.await(() -> list(thread).getAdapter().getCount() == 1);
        // Narrowing to the author leaves one row, and the request asks for only_user 1002, the id
        // this thread's author is expected to have.
        assertEquals("1002", Backend.server.lastParams("topic/detail").get("only_user"));
    }

    @Test
    public void aModeratorClaimsATopicOfTheirBoardAndMovesItToAnother() throws Exception {
        Backend.register("13900000092");
        // The new user's id is read from the login response by regex and used as the asker.
        String asker = Backend.post("user/login?phone=13900000092&password=abc123").replaceAll(".*\"user_id\":\"(\\d+)\".*", "$1");
        Backend.post("topic/post?board_id=2&note_type=ask&title=%E6%B1%82%E5%8A%A9&content=%E6%80%8E%E4%B9%88%E5%8A%9E&user_id=" + asker);
        String id = Backend.post("topic/list?board_id=2").replaceAll("(?s).*?\"uid\":\"(\\d+)\".*", "$1");
        MainActivity main = TopicFragmentTest.forumTab();
        // Waits until the tab bar and the tab with this text both exist; the tap then goes to the
        // text view's parent.
        Backend.await(() -> main.findViewById(R.id.tab_layout_common) != null && MineTabTest.withText(main.findViewById(R.id.tab_layout_common), "考研") != null);
        Backend.click((View) MineTabTest.withText(main.findViewById(R.id.tab_layout_common), "考研").getParent());
        TopicBaseViewActivity thread = TopicFragmentTest.open(main, "求助");
        // The claim button makes the server record the signed-in moderator, 1001, as occupy_id.
        Backend.click(header(thread).findViewById(R.id.itv_reply_btn));
        Backend.await(() -> Backend.post("topic/detail?topic_id=" + id).contains("\"occupy_id\":\"1001\""));
        Backend.click(header(thread).findViewById(R.id.itv_move_btn));
        SearchActivity boards = follow(thread, SearchActivity.class);
        ListView choices = (ListView) boards.findViewById(R.id.lv_search_result);
        Backend.await(() -> choices.getAdapter().getCount() == 2);
        // The first of the two boards is picked, and the pick is handed back to the thread as a
        // result.
        shadowOf(choices).performItemClick(0);
        returnTo(boards, thread);
        Intent move;
        // Skips any other screens the thread started until it reaches the move request.
        do {
            move = shadowOf(thread).getNextStartedActivity();
        } while (!move.getComponent().getClassName().endsWith("SearchListActivity"));
        // Building the move screen sends the move; the topic is then expected in board 1's list.
        Robolectric.buildActivity(SearchListActivity.class, move).setup();
        Backend.await(() -> Backend.post("topic/list?board_id=1").contains("\"uid\":\"" + id + "\""));
    }
}
