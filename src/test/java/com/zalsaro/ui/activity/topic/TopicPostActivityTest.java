/*
 * Robolectric tests of the topic post screen, signed in through TopicBaseViewActivityTest.signIn
 * and reached through the forum tab's post button by postButton. The first test walks a new topic
 * through validation, image upload from a picker result and board choice, which send performs. It
 * then follows the topic into its thread to add a still-unsolved follow-up, edit that follow-up
 * and the topic, and finally delete the topic. The thread steps reuse TopicBaseViewActivityTest's
 * follow, returnTo and pick helpers. The second test checks that an unsent title and content come
 * back when the post screen is opened again.
 */
package com.zalsaro.ui.activity.topic;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zalsaro.AppTest;
import com.zalsaro.Backend;
import com.zalsaro.R;
import com.zalsaro.ui.activity.MainActivity;
import com.zalsaro.ui.activity.general.CommentPostActivity;
import com.zalsaro.ui.activity.general.SearchActivity;
import com.zalsaro.ui.fragment.TopicFragmentTest;
import com.zalsaro.widget.CustomDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TopicPostActivityTest extends AppTest {

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void aNewTopicIsRefusedUntilCompleteThenPostedToTheChosenBoardEditedAndDeleted() throws Exception {
        TopicBaseViewActivityTest.signIn();
        MainActivity main = TopicFragmentTest.forumTab();
        TopicPostActivity post = postButton(main).setup().get();
        TextView card = (TextView) post.findViewById(R.id.tv_answer_permission);
        // The answer permission card is filled asynchronously; the wait ensures the screen has
        // loaded before it is used.
        Backend.await(() -> card.getText().toString().contains("答疑卡"));
        // The title is checked before the content: an empty title reports first, and with a title
        // set the missing content is reported next.
        type(post, R.id.title, "");
        Backend.click(post.findViewById(R.id.bt_commit));
        assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
        type(post, R.id.title, "线代怎么入门");
        Backend.click(post.findViewById(R.id.bt_commit));
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        // The picture is an app resource addressed by Uri, so the picker result needs no outside
        // file.
        Uri picture = Uri.parse("android.resource://com.zalsaro/" + R.drawable.default_profile);
        // The first child of the upload area starts a picker for a result; that request is
        // answered with the picture's Uri, and the wait covers the upload finishing.
        Backend.click(((ViewGroup) post.findViewById(R.id.upload_view)).getChildAt(0));
        shadowOf(post).receiveResult(shadowOf(post).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(picture));
        Backend.await(() -> !post.isUploading() && !post.getImages().isEmpty());
        ((RadioButton) post.findViewById(R.id.rb_ask)).setChecked(true);
        // Choosing the ask type switches the hint under the form to the text asked for here.
        assertEquals("提问请写清楚问题。", ((TextView) post.findViewById(R.id.tv_note)).getText().toString());
        send(post, "线代怎么入门", "求推荐教材");
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        // Board 1's list now refers to an upload/ path, showing the picture was stored with the
        // topic.
        assertTrue(Backend.post("topic/list?board_id=1").contains("upload/"));
        TopicBaseViewActivity thread = TopicFragmentTest.open(main, "线代怎么入门");
        // The topic id is whatever follows "topic_id=" in the thread's url extra.
        String id = thread.getIntent().getStringExtra("url").replaceAll(".*topic_id=", "");
        // The header row view is built once and reused for the later edit and menu taps.
        View header = TopicBaseViewActivityTest.list(thread).getAdapter().getView(0, null, TopicBaseViewActivityTest.list(thread));
        // The recommit button opens the comment screen; the text sent there is stored on the topic
        // with the unsolved marker.
        Backend.click(header.findViewById(R.id.tv_topic_recommit));
        CommentPostActivity unsolved = TopicBaseViewActivityTest.follow(thread, CommentPostActivity.class);
        ((EditText) unsolved.findViewById(R.id.et_comment_content)).setText("还是不懂第二步");
        Backend.click(unsolved.findViewById(R.id.btn_comment_submit));
        Backend.await(unsolved::isFinishing);
        assertTrue(Backend.post("topic/detail?topic_id=" + id).contains("仍未解决"));
        TopicBaseViewActivityTest.returnTo(unsolved, thread);
        // After the result is handed back the thread reloads with header plus the follow-up row.
        Backend.await(() -> TopicBaseViewActivityTest.list(thread).getAdapter().getCount() == 2);
        Backend.click(TopicBaseViewActivityTest.list(thread).getAdapter().getView(1, null, TopicBaseViewActivityTest.list(thread)).findViewById(R.id.itv_edit_btn));
        CommentPostActivity edited = TopicBaseViewActivityTest.follow(thread, CommentPostActivity.class);
        // Editing the follow-up opens the comment screen prefilled with its current text.
        assertEquals("还是不懂第二步", ((EditText) edited.findViewById(R.id.et_comment_content)).getText().toString());
        ((EditText) edited.findViewById(R.id.et_comment_content)).setText("第二步的换元没看懂");
        Backend.click(edited.findViewById(R.id.btn_comment_submit));
        Backend.await(() -> Backend.post("topic/detail?topic_id=" + id).contains("第二步的换元没看懂"));
        // The header's edit button opens the post screen for a result; changing content and type
        // and committing finishes it without a board choice.
        Backend.click(header.findViewById(R.id.itv_edit_btn));
        TopicPostActivity edit = TopicBaseViewActivityTest.follow(thread, TopicPostActivity.class);
        type(edit, R.id.content, "求推荐线代教材");
        ((RadioButton) edit.findViewById(R.id.rb_talk)).setChecked(true);
        Backend.click(edit.findViewById(R.id.bt_commit));
        Backend.await(edit::isFinishing);
        assertTrue(Backend.post("topic/detail?topic_id=" + id).contains("求推荐线代教材"));
        // Deleting from the header menu closes the thread and removes the topic from board 1.
        Backend.click(header.findViewById(R.id.iv_menu_more));
        TopicBaseViewActivityTest.pick("删除");
        Backend.await(thread::isFinishing);
        assertFalse(Backend.post("topic/list?board_id=1").contains("线代怎么入门"));
    }

    /** Types the title and content, sends the topic and picks the first board the post screen asks for. */
    public static void send(TopicPostActivity post, String title, String content) throws Exception {
        type(post, R.id.title, title);
        type(post, R.id.content, content);
        Backend.click(post.findViewById(R.id.bt_commit));
        // Committing first shows a confirmation dialog; its positive button starts board search
        // for a result, whose two boards are awaited before the first is picked and returned.
        Backend.await(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog);
        Backend.click(ShadowDialog.getLatestDialog().findViewById(R.id.positive));
        SearchActivity boards = TopicBaseViewActivityTest.follow(post, SearchActivity.class);
        ListView list = (ListView) boards.findViewById(R.id.lv_search_result);
        Backend.await(() -> list.getAdapter().getCount() == 2);
        shadowOf(list).performItemClick(0);
        TopicBaseViewActivityTest.returnTo(boards, post);
        Backend.await(post::isFinishing);
    }

    /** Taps the forum tab's post button once its board's topics are shown; the post screen it starts. */
    public static ActivityController<TopicPostActivity> postButton(MainActivity main) throws Exception {
        // The post button is only tapped once the board's topics are shown; the controller comes
        // back unstarted so callers choose the lifecycle.
        Backend.await(() -> TopicFragmentTest.topics(main) != null);
        Backend.pastDebounce();
        Backend.click(main.findViewById(R.id.fb_base_float));
        return Robolectric.buildActivity(TopicPostActivity.class, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void anUnsentTopicIsKeptAsADraftForNextTime() throws Exception {
        TopicBaseViewActivityTest.signIn();
        MainActivity main = TopicFragmentTest.forumTab();
        ActivityController<TopicPostActivity> first = postButton(main).setup();
        type(first.get(), R.id.title, "未写完的问题");
        type(first.get(), R.id.content, "第一行\n第二行");
        // The full pause, stop and destroy sequence is what leaves the draft stored, as when the
        // screen is left for real.
        first.pause().stop().destroy();
        // A fresh post screen restores the draft's title and its two-line content, newline
        // included.
        ActivityController<TopicPostActivity> again = postButton(main).setup();
        assertEquals("未写完的问题", ((EditText) again.get().findViewById(R.id.title)).getText().toString());
        assertEquals("第一行\n第二行", ((EditText) again.get().findViewById(R.id.content)).getText().toString());
        type(again.get(), R.id.content, ""); // no draft text left for a later test
        again.pause().stop().destroy();
    }
}
