/*
 * Checks screens that load lists from a URL. It covers the empty and failed pages of
 * SearchListActivity's adapter, and the two-pane LeftTabActivity switching its right pane or
 * showing a retry page. It also covers the study centre reloading when task settings come back
 * saved, and Utils.startAction ignoring unknown or empty actions. Backend.server.fail is called
 * before a screen opens, so that screen's first request to that path fails.
 */
package com.zalsaro.ui.activity;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalsaro.AppTest;
import com.zalsaro.Backend;
import com.zalsaro.R;
import com.zalsaro.common.BaseRvMultiAdapter;
import com.zalsaro.ui.activity.MainActivity;
import com.zalsaro.ui.activity.study.course.SearchListActivity;
import com.zalsaro.ui.activity.study.studycenter.StudyCenterActivity;
import com.zalsaro.ui.fragment.MainListFragmentTest;
import com.zalsaro.ui.fragment.MineTabTest;
import com.zalsaro.ui.fragment.TopicFragmentTest;
import com.zalsaro.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UrlListScreensTest extends AppTest {

    @Before
    public void setUp() {
        Backend.start();
    }

    private static BaseRvMultiAdapter listOf(SearchListActivity activity) {
        return (BaseRvMultiAdapter) ((RecyclerView) activity.findViewById(R.id.rv_content_list)).getAdapter();
    }

    private static String emptyTip(SearchListActivity activity) {
        // Returns "" when there is no empty view or tip yet, so the waits compare strings without
        // a null check and keep polling.
        TextView tip = listOf(activity).getEmptyView() == null ? null : (TextView) listOf(activity).getEmptyView().findViewById(R.id.tv_empty_tip);
        return tip == null ? "" : tip.getText().toString();
    }

    /** Mine tab, then its tile 我的课程. */
    private static SearchListActivity myCourses(String phone) throws Exception {
        MainActivity main = MineTabTest.mineTab(phone);
        return (SearchListActivity) MineTabTest.open(main, MineTabTest.withText(main.findViewById(R.id.ll_mine_study_content), "我的课程"));
    }

    /** The home feed's tile 分类. */
    private static LeftTabActivity categories() throws Exception {
        MainActivity main = MainListFragmentTest.home();
        return (LeftTabActivity) MineTabTest.open(main, MainListFragmentTest.row(main, "分类"));
    }

    @Test
    public void anEmptyListShowsTheEmptyPage() throws Exception {
        // A newly registered user is signed in, so the collected-posts list has nothing to show.
        Backend.register("13700000302");
        Backend.signIn("13700000302");
        SearchListActivity marked = TopicFragmentTest.menu(TopicFragmentTest.forumTab(), 2, "我收藏的帖子");
        Backend.await(() -> "暂无数据".equals(emptyTip(marked)));
    }

    @Test
    public void aListThatFailsToLoadShowsTheRetryPage() throws Exception {
        Backend.server.fail("course/mycourse");
        SearchListActivity failed = myCourses("13700000303");
        Backend.await(() -> "加载失败，点击重试".equals(emptyTip(failed)));
    }

    @Test
    public void twoPaneCategoryPageSwitchesTheRightPane() throws Exception {
        LeftTabActivity activity = categories();
        ListView left = (ListView) activity.findViewById(R.id.tab_left);
        RecyclerView right = (RecyclerView) activity.findViewById(R.id.tab_right);
        // Waits for the left list to hold more than one entry and the right pane to get an adapter
        // before counts are compared.
        Backend.await(() -> left.getAdapter() != null && left.getAdapter().getCount() > 1 && right.getAdapter() != null);
        // The first category fills the right pane with two items; tapping the entry at position 2
        // is expected to leave one.
        assertEquals(2, right.getAdapter().getItemCount());
        left.performItemClick(left.getChildAt(2), 2, 2);
        Backend.await(() -> right.getAdapter().getItemCount() == 1);
        // After a good switch the load error view stays hidden.
        assertFalse(activity.findViewById(R.id.load_error_common).isShown());
    }

    @Test
    public void twoPanePageThatFailsToLoadShowsTheRetryPage() throws Exception {
        Backend.server.fail("category/index");
        LeftTabActivity activity = categories();
        TextView tip = (TextView) activity.findViewById(R.id.tv_empty_tip);
        Backend.await(tip::isShown);
        assertEquals("加载失败，点击重试", tip.getText().toString());
        assertFalse(activity.findViewById(R.id.tab_left).isShown());
    }

    @Test
    public void studyCentreShowsTodaysTasksAndReloadsAfterTheTaskSettingsAreSaved() throws Exception {
        MainActivity main = MainListFragmentTest.home();
        StudyCenterActivity activity = (StudyCenterActivity) MineTabTest.open(main, MainListFragmentTest.row(main, "学习中心"));
        RecyclerView tasks = (RecyclerView) activity.findViewById(R.id.rv_study_center_task);
        // Tasks load asynchronously; at least two are awaited before the header texts are read.
        Backend.await(() -> tasks.getAdapter().getItemCount() >= 2);
        assertEquals("学习中心", ((TextView) activity.findViewById(R.id.tv_title_common)).getText().toString());
        assertEquals("本周已学 3 小时", ((TextView) activity.findViewById(R.id.tv_study_center_week)).getText().toString());
        Activity settings = MineTabTest.open(activity, MineTabTest.withText(activity.getWindow().getDecorView(), "任务设置"));
        // The save item is found by its string resource text, so the tap follows the label the
        // user sees.
        Backend.click(MineTabTest.withText(settings.getWindow().getDecorView(), settings.getString(R.string.menu_save)));
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        ((TextView) activity.findViewById(R.id.tv_study_center_week)).setText("");
        // Robolectric does not pass results back between activities, so the OK result is fed to
        // the study centre with the intent it started for result.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        Backend.await(() -> "本周已学 3 小时".equals(((TextView) activity.findViewById(R.id.tv_study_center_week)).getText().toString()));
    }

    @Test
    public void unknownActionsDoNothing() throws Exception {
        MainActivity activity = MainListFragmentTest.home();
        // An unknown action name and an empty one are both expected to start nothing.
        Utils.startAction(activity, "no_such_action", "course/list");
        Utils.startAction(activity, "", "course/list");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
