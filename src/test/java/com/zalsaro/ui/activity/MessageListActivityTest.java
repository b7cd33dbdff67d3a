/*
 * Follows messages, surveys, push history and alert settings through the screens the mine tab and
 * home feed open. The message test seeds a message from user 1004 to a new user and reads it. It
 * checks that a reply draft survives leaving the reply screen, rejects an empty reply and sends
 * one, then expects the dot gone and the reply on the sent tab. list and rows pick a pager tab's
 * page by the fragment's "type" argument. main keeps the MainActivity that messages last opened,
 * so dotShows can check its badge.
 */
package com.zalsaro.ui.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.suke.widget.SwitchButton;
import com.zalsaro.AppTest;
import com.zalsaro.Backend;
import com.zalsaro.R;
import com.zalsaro.ui.activity.mine.MineSettingTest;
import com.zalsaro.ui.fragment.MainListFragmentTest;
import com.zalsaro.ui.fragment.MineTabTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MessageListActivityTest extends AppTest {

    private static RecyclerView list(Activity activity, int tab) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager_common);
        // Switching the pager first lets it create that tab's fragment. The match then takes a
        // "read" fragment for tab 0 and any other type for other tabs, skipping fragments without
        // a view or arguments.
        pager.setCurrentItem(tab);
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (f.getView() != null && f.getArguments() != null && ((tab == 0) == "read".equals(f.getArguments().getString("type")))) {
                return (RecyclerView) f.getView().findViewById(R.id.rv_content_list);
            }
        }
        return null;
    }

    private static int rows(Activity activity, int tab) {
        RecyclerView list = list(activity, tab);
        // -1 means the page or its adapter is not there yet, so a wait on a row count keeps
        // polling instead of failing on null.
        return list == null || list.getAdapter() == null ? -1 : ((BaseQuickAdapter) list.getAdapter()).getData().size();
    }

    private static MainActivity main;

    /** Signs this test's user in and opens the mine tab's message icon. */
    private static MessageListActivity messages() throws Exception {
        main = MineTabTest.mineTab("13900000091");
        View icon = main.findViewById(R.id.iv_mine_msg_icon);
        // Waits until the icon has a click listener, so the tap in open reaches it.
        Backend.await(icon::hasOnClickListeners);
        return (MessageListActivity) MineTabTest.open(main, icon);
    }

    @Test
    public void aReceivedMessageIsReadAndAnsweredAndTheAnswerIsListedAsSent() throws Exception {
        Backend.register("13900000091");
        // Pulls user_id out of the raw login JSON; if the pattern misses, replaceAll returns the
        // whole body unchanged.
        String me = Backend.post("user/login?phone=13900000091&password=abc123").replaceAll(".*\"user_id\":\"(\\d+)\".*", "$1");
        // Title and content are percent-encoded because they travel inside the request URL.
        Backend.post("message/post?user_id=1004&user_read=" + me + "&title=%E8%B5%84%E6%96%99&content=%E8%83%BD%E5%88%86%E4%BA%AB%E5%90%97");
        MessageListActivity messages = messages();
        // The message is still unread here, so the mine tab is expected to show its dot.
        assertTrue(MainActivityTest.dotShows(main));
        Backend.await(() -> rows(messages, 0) == 1);
        RecyclerView received = list(messages, 0);
        // A fixed measure and layout make the RecyclerView bind rows; without them
        // findViewHolderForAdapterPosition returns null.
        received.measure(0, 0);
        received.layout(0, 0, 1000, 2000);
        MessageBaseViewActivity message = (MessageBaseViewActivity) MineTabTest.open(messages, received.findViewHolderForAdapterPosition(0).itemView);
        TextView content = (TextView) message.findViewById(R.id.message_content_data);
        Backend.await(() -> content.getText().toString().equals("能分享吗"));
        Backend.click(message.findViewById(R.id.tv_menu_text));
        // The reply screen is built from the intent the menu tap started, given a draft, and taken
        // through pause, stop and destroy; reopening it below expects that draft back.
        ActivityController<MessagePostActivity> unsent = Robolectric.buildActivity(MessagePostActivity.class, shadowOf(message).getNextStartedActivity()).setup();
        ((EditText) unsent.get().findViewById(R.id.content)).setText("周末一起复习吗");
        unsent.pause().stop().destroy();
        MessagePostActivity post = (MessagePostActivity) MineTabTest.open(message, message.findViewById(R.id.tv_menu_text));
        assertEquals("周末一起复习吗", ((EditText) post.findViewById(R.id.content)).getText().toString());
        // Only the end is checked, so any prefix the reply title gets does not matter.
        assertTrue(((EditText) post.findViewById(R.id.title)).getText().toString().endsWith("资料"));
        ((EditText) post.findViewById(R.id.content)).setText("");
        // With empty content the send is refused with a toast and the screen stays open.
        Backend.click(post.findViewById(R.id.btn_suggest_commit));
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        ((EditText) post.findViewById(R.id.content)).setText("已发你邮箱");
        Backend.click(post.findViewById(R.id.btn_suggest_commit));
        Backend.await(post::isFinishing);
        // Checked on the server: the sender's read list now holds the reply under the original
        // title.
        assertTrue(Backend.post("message/list?type=read&user_id=1004").contains("资料"));
        MessageListActivity again = messages();
        // After the message was read the dot is expected gone, and the reply is expected on tab 1.
        assertFalse(MainActivityTest.dotShows(main));
        Backend.await(() -> rows(again, 1) == 1);
    }

    @Test
    public void surveysFromTheHelpCentreListSystemOnesAndForASignedInUserTheirOwn() throws Exception {
        Activity surveys = MineSettingTest.fromHelpCentre("13800000000", "问卷调查");
        Backend.await(() -> rows(surveys, 0) == 1);
        Backend.await(() -> rows(surveys, 1) == 1);
        // Both tabs have loaded, and the last survey/list request asked for type send.
        assertEquals("send", Backend.server.lastParams("survey/list").get("type"));
        RecyclerView system = list(surveys, 0);
        Activity survey = MineTabTest.open(surveys, MineTabTest.withText(system, "课程满意度调查"));
        Backend.await(() -> "课程满意度调查".equals(((TextView) survey.findViewById(R.id.tv_title_common)).getText().toString()));
    }

    @Test
    public void pushHistoryOpensFromTheHomeFeedAndSaysWhenNoneArrived() throws Exception {
        MainActivity main = MainListFragmentTest.home();
        Activity pushes = MineTabTest.open(main, MainListFragmentTest.row(main, "推送消息"));
        assertTrue(MineTabTest.withText(pushes.findViewById(R.id.lv_pushList), "暂时没有推送记录！") != null);
    }

    @Test
    public void alertSettingsTurnTheRingerAndVibrationOff() throws Exception {
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // Silencing the ringer needs Do Not Disturb access on newer Android, so the shadow grants
        // notification policy access first.
        shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationPolicyAccessGranted(true);
        MainActivity main = MineTabTest.mineTab("13700000094");
        Activity setting = MineTabTest.open(main, main.findViewById(R.id.iv_mine_setting_icon));
        Activity settings = MineTabTest.open(setting, MineTabTest.withText(setting.getWindow().getDecorView(), "消息提醒"));
        ViewGroup rows = (ViewGroup) settings.findViewById(R.id.ll_msg_manager);
        ((SwitchButton) rows.getChildAt(0).findViewById(R.id.switch_image)).setChecked(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        ((SwitchButton) rows.getChildAt(1).findViewById(R.id.switch_image)).setChecked(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AudioManager.VIBRATE_SETTING_OFF, audio.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER));
    }
}
