/*
 * Tests the forum tab, whose fragment in the main container is a TopicFragment holding board
 * fragments, each of which holds TopicListFragment pages. board and shownList walk that nesting to
 * reach the shown board and its visible, non-empty list; card, open and menu build on them so
 * other tests can scroll to a topic, open it or open a menu entry's list screen. Tests seed
 * topics, replies or sign-in through Backend, act through taps and popups, and check views, the
 * clipboard and the last params Backend received for topic/list.
 */
package com.zalsaro.ui.fragment;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zalsaro.AppTest;
import com.zalsaro.Backend;
import com.zalsaro.R;
import com.zalsaro.common.BaseRvMultiAdapter;
import com.zalsaro.network.JsonObject;
import com.zalsaro.ui.activity.MainActivity;
import com.zalsaro.ui.activity.general.SearchActivity;
import com.zalsaro.ui.activity.question.BoardManageActivity;
import com.zalsaro.ui.activity.study.course.SearchListActivity;
import com.zalsaro.ui.activity.topic.TopicBaseViewActivity;
import com.zalsaro.ui.activity.topic.TopicBaseViewActivityTest;
import com.zalsaro.ui.activity.topic.TopicPostActivity;
import com.zalsaro.ui.activity.topic.TopicPostActivityTest;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TopicFragmentTest extends AppTest {

    private static TopicContentFragment board(MainActivity activity) {
        Fragment forum = activity.getSupportFragmentManager().findFragmentById(R.id.fl_main_container);
        // Returns null while the container shows another tab or the forum has no child fragments
        // yet, so awaits can poll until the board is attached.
        if (!(forum instanceof TopicFragment) || forum.getChildFragmentManager().getFragments().isEmpty()) return null;
        for (Fragment f : forum.getChildFragmentManager().getFragments()) {
            // Returns the first TopicContentFragment whose view exists and skips the rest.
            if (f instanceof TopicContentFragment && f.getView() != null) return (TopicContentFragment) f;
        }
        return null;
    }

    /** Opens the main screen on its forum tab. */
    public static MainActivity forumTab() throws Exception {
        // Sticky events stay in the default EventBus between tests and are delivered to
        // subscribers when they register, so they are cleared before the forum tab opens.
        EventBus.getDefault().removeAllStickyEvents();
        return MineTabTest.tab(3);
    }

    /** The topic list the forum tab shows: the selected tab of the selected board. */
    public static RecyclerView topics(MainActivity main) {
        TopicListFragment list = shownList(main);
        // shownList only returns lists whose view exists, so getView() is not null here.
        return list == null ? null : (RecyclerView) list.getView().findViewById(R.id.rv_content_list);
    }

    private static TopicListFragment shownList(MainActivity main) {
        Fragment forum = main.getSupportFragmentManager().findFragmentById(R.id.fl_main_container);
        if (!(forum instanceof TopicFragment)) return null;
        for (Fragment board : forum.getChildFragmentManager().getFragments()) {
            // Skips null entries, which the support fragment manager's list can hold, and boards
            // that are not visible to the user.
            if (board == null || !board.getUserVisibleHint() || board.getView() == null) continue;
            for (Fragment list : board.getChildFragmentManager().getFragments()) {
                // A visible page whose list is still empty does not count, so topics() stays null
                // until rows load.
                if (list instanceof TopicListFragment && list.getUserVisibleHint() && list.getView() != null
                        && !((BaseRvMultiAdapter) ((RecyclerView) list.getView().findViewById(R.id.rv_content_list)).getAdapter()).getData().isEmpty()) {
                    return (TopicListFragment) list;
                }
            }
        }
        return null;
    }

    private static List<?> rows(RecyclerView cards) {
        return ((BaseRvMultiAdapter) cards.getAdapter()).getData();
    }

    /** Scrolls the shown topic list to the card with this title, once the list shows it. */
    public static View card(MainActivity main, String title) throws Exception {
        Backend.await(() -> topics(main) != null && indexOf(topics(main), title) >= 0);
        RecyclerView cards = topics(main);
        // Data index plus header count gives the adapter position: a title at index 2 with one
        // header is at position 3.
        int row = indexOf(cards, title) + ((BaseRvMultiAdapter) cards.getAdapter()).getHeaderLayoutCount();
        cards.scrollToPosition(row);
        Backend.await(() -> cards.findViewHolderForAdapterPosition(row) != null);
        return cards.findViewHolderForAdapterPosition(row).itemView;
    }

    /** Taps the card of the topic with this title in the shown list and opens the topic. */
    public static TopicBaseViewActivity open(MainActivity main, String title) throws Exception {
        Backend.click(card(main, title));
        // The card's tap starts TopicBaseViewActivity, which is built from that intent; a header
        // in its list marks the topic detail as loaded.
        TopicBaseViewActivity topic = Robolectric.buildActivity(TopicBaseViewActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Backend.await(() -> TopicBaseViewActivityTest.list(topic).getHeaderViewsCount() > 0);
        return topic;
    }

    /** Taps the forum tab's menu, then its entry at index, which shows title; the list screen it opens. */
    public static SearchListActivity menu(MainActivity main, int index, String title) throws Exception {
        Backend.await(() -> board(main) != null);
        // The menu icon belongs to the forum fragment's own title bar, so it is looked up in that
        // fragment's view.
        Backend.click(main.getSupportFragmentManager().findFragmentById(R.id.fl_main_container).getView().findViewById(R.id.iv_menu_common_title));
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The popup's content is either the ListView itself or a container whose first child is
        // the ListView.
        ListView menu = popup instanceof ListView ? (ListView) popup : (ListView) ((ViewGroup) popup).getChildAt(0);
        // Checks the entry's text before clicking, so a shift in the menu entries fails here
        // instead of opening a different screen.
        assertEquals(title, menu.getAdapter().getItem(index).toString());
        shadowOf(menu).performItemClick(index);
        return Robolectric.buildActivity(SearchListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** The row of the topic with this title in a topic list, or -1. */
    public static int indexOf(RecyclerView cards, String title) {
        for (int i = 0; i < rows(cards).size(); i++) {
            // Compares each row's title field exactly; every row is cast to JsonObject.
            if (title.equals(((JsonObject) rows(cards).get(i)).get("title"))) return i;
        }
        return -1;
    }

    @Test
    public void theForumTabShowsItsBoardAgainAfterOtherTabs() throws Exception {
        TopicBaseViewActivityTest.signIn();
        MainActivity activity = forumTab();
        TopicPostActivity post = TopicPostActivityTest.postButton(activity).setup().get();
        ((RadioButton) post.findViewById(R.id.rb_talk)).setChecked(true);
        TopicPostActivityTest.send(post, "发帖后回来", "再看版面");
        // Waits for the new card so the post is in the list before tabs are switched.
        card(activity, "发帖后回来");
        LinearLayout tabs = (LinearLayout) activity.findViewById(R.id.ll_main_tabs);
        // Leaves the forum for each of the three other tabs in turn and comes back, each time
        // first waiting for the board title to show.
        for (int i = 0; i < 3; i++) {
            Backend.await(() -> board(activity) != null && board(activity).getView().findViewById(R.id.tv_topic_board_title) != null);
            Backend.click(tabs.getChildAt(i));
            Backend.click(tabs.getChildAt(3));
        }
        Backend.await(() -> board(activity) != null && board(activity).getView().findViewById(R.id.tv_topic_board_title) != null);
    }

    @Test
    public void forumSearchFindsAPostedTopicByKeywordAndOpensIt() throws Exception {
        // Seeds a topic straight through Backend on board 2 for user 1001, with URL-encoded title
        // and content, before the forum opens.
        Backend.post("topic/post?board_id=2&title=%E6%B3%8A%E6%9D%BE%E5%88%86%E5%B8%83%E6%80%8E%E4%B9%88%E8%AE%B0&content=%E6%B1%82%E5%8F%A3%E8%AF%80&user_id=1001");
        MainActivity activity = forumTab();
        Backend.await(() -> board(activity) != null && board(activity).getView().findViewById(R.id.tv_topic_board_title) != null);
        // The second title-bar icon opens search.
        Backend.click(activity.findViewById(R.id.iv_menu_second_common_title));
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        EditText keyword = (EditText) search.findViewById(R.id.et_search_keyword);
        ListView results = (ListView) search.findViewById(R.id.lv_search_result);
        // Before any keyword is entered, the results list holds more than one row.
        Backend.await(() -> results.getAdapter().getCount() > 1);
        keyword.setText("泊松");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Backend.await(() -> results.getAdapter().getCount() == 1);
        // Only the posted topic matches the keyword, and its result item is the title string
        // itself.
        assertEquals("泊松分布怎么记", results.getAdapter().getItem(0));
        shadowOf(results).performItemClick(0);
        Intent topic = shadowOf(search).getNextStartedActivity();
        assertEquals(TopicBaseViewActivity.class.getName(), topic.getComponent().getClassName());
        // Posting the url extra to Backend returns the topic's data.
        assertTrue(Backend.post(topic.getStringExtra("url")).contains("泊松分布怎么记"));
    }

    @Test
    public void myRepliesInTheMenuListTheTopicsIRepliedTo() throws Exception {
        TopicBaseViewActivityTest.signIn();
        // Seeds a reply to topic 203 before the forum opens.
        Backend.post("topic/reply?topic_id=203&user_id=1001&content=%E5%90%8C%E9%97%AE");
        MainActivity activity = forumTab();
        SearchListActivity mine = menu(activity, 1, "我的回复");
        RecyclerView list = (RecyclerView) mine.findViewById(R.id.rv_content_list);
        Backend.await(() -> !((BaseRvMultiAdapter) list.getAdapter()).getData().isEmpty());
        assertEquals("topic/list?my_reply=1", mine.getIntent().getStringExtra("url"));
        // The data's toString holds topic_id=203, so the replied topic is listed.
        assertTrue(((BaseRvMultiAdapter) list.getAdapter()).getData().toString().contains("topic_id=203"));
    }

    @Test
    public void aTopicCardsShareSheetShowsTheTopicAndCopiesItsLink() throws Exception {
        Backend.start();
        MainActivity activity = forumTab();
        Backend.await(() -> board(activity) != null && !board(activity).getChildFragmentManager().getFragments().isEmpty()
                && board(activity).getChildFragmentManager().getFragments().get(0).getView() != null);
        // Takes the first page under the board; the share button needs a bound holder at position
        // 0.
        RecyclerView cards = (RecyclerView) board(activity).getChildFragmentManager().getFragments().get(0).getView().findViewById(R.id.rv_content_list);
        Backend.await(() -> cards.getAdapter() != null && !((BaseRvMultiAdapter) cards.getAdapter()).getData().isEmpty());
        // An explicit measure and a layout at 1000 by 4000 give the list room to create holders
        // for its top rows, which findViewHolderForAdapterPosition needs.
        cards.measure(0, 0);
        cards.layout(0, 0, 1000, 4000);
        // The tap goes to the share label's parent.
        Backend.click((View) cards.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_ques_share).getParent());
        Backend.await(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
                && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        View sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        JsonObject card = (JsonObject) ((BaseRvMultiAdapter) cards.getAdapter()).getData().get(0);
        assertEquals(card.get("title"), ((TextView) sheet.findViewById(R.id.tv_share_panel_title)).getText().toString());
        Backend.click(sheet.findViewById(R.id.tv_share_panel_copy));
        ClipboardManager clip = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied link is Backend's base url plus topic/detail with the card's uid.
        assertEquals(Backend.server.getBaseUrl() + "topic/detail?topic_id=" + card.get("uid"), clip.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void theTitleBarOpensBoardManagementListingTheBoards() throws Exception {
        Backend.start();
        MainActivity activity = forumTab();
        Backend.await(() -> board(activity) != null);
        // The forum's title-bar text opens board management, which must list two boards.
        Backend.click(activity.getSupportFragmentManager().findFragmentById(R.id.fl_main_container).getView().findViewById(R.id.tv_menu_text));
        BoardManageActivity boards = Robolectric.buildActivity(BoardManageActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        RecyclerView list = (RecyclerView) boards.findViewById(R.id.rv_content_list);
        Backend.await(() -> list.getAdapter() != null && ((BaseQuickAdapter) list.getAdapter()).getData().size() == 2);
    }

    @Test
    public void aTopicCardsLikeAddsOneToTheCountItShows() throws Exception {
        TopicBaseViewActivityTest.signIn();
        TextView likes = (TextView) card(forumTab(), "政治选择题技巧").findViewById(R.id.tv_ques_good);
        // A count of zero shows as 点赞, which is replaced by 0 before parsing: 点赞 gives an expected
        // 1, and 12 gives 13.
        String after = String.valueOf(Integer.parseInt(likes.getText().toString().replace("点赞", "0")) + 1);
        Backend.pastDebounce();
        // The tap goes to the count's parent.
        Backend.click((View) likes.getParent());
        Backend.await(() -> after.equals(likes.getText().toString()));
    }

    @Test
    public void theBoardsSortRowReloadsItsTopicListInTheChosenOrder() throws Exception {
        Backend.start();
        MainActivity activity = forumTab();
        Backend.await(() -> board(activity) != null && board(activity).getView().findViewById(R.id.tv_topic_board_title) != null);
        RecyclerView head = (RecyclerView) board(activity).getView().findViewById(R.id.rv_topic_head);
        head.measure(0, 0);
        // Laid out by hand, as the share test does, so the sort label inside the head list exists.
        head.layout(0, 0, 1000, 4000);
        Backend.pastDebounce();
        // The sort label opens a picker, and pick chooses 最新发布.
        Backend.click(head.findViewById(R.id.tv_sort_action));
        TopicBaseViewActivityTest.pick("最新发布");
        // The reload must carry sort=new for board 1, and the label then shows the chosen order.
        Backend.await(() -> "new".equals(Backend.server.lastParams("topic/list").get("sort")));
        assertEquals("1", Backend.server.lastParams("topic/list").get("board_id"));
        assertEquals("最新发布", ((TextView) head.findViewById(R.id.tv_sort_action)).getText().toString());
        // (?s) lets .* cross newlines; t4, t3 and t2 must appear in that order in the data's text,
        // with other rows allowed in between.
        Backend.await(() -> rows(topics(activity)).toString().matches("(?s).*\"uid\":\"t4\".*\"uid\":\"t3\".*\"uid\":\"t2\".*"));
        // the end of the list loads the next page in the same order, after the last row shown
        int shown = rows(topics(activity)).size();
        // The uid of the last row before paging is the cursor the next request must send.
        String last = ((JsonObject) rows(topics(activity)).get(shown - 1)).get("uid");
        RecyclerView cards = topics(activity);
        Backend.await(() -> {
            // Each poll scrolls to the last item again and ends once more rows than before are
            // held.
            cards.scrollToPosition(cards.getAdapter().getItemCount() - 1);
            return rows(cards).size() > shown;
        });
        // The next page keeps sort=new and sends last_id equal to the last uid shown.
        assertEquals("new", Backend.server.lastParams("topic/list").get("sort"));
        assertEquals(last, Backend.server.lastParams("topic/list").get("last_id"));
    }
}
