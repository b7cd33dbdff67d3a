/*
 * Tests the subject management screen, opened from the materials tab's subject filter popup. The
 * signed-in user's chosen subjects sit in selected_list; new ones come from the suggestion list or
 * from a search screen returned for a result. Each test starts from 20 chosen subjects. Saving
 * with btn_add must refuse more than 20, and when the count is allowed it must finish with
 * RESULT_OK and store the list on the server.
 */
package com.zalsaro.ui.activity.study.course;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.support.v7.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zalsaro.AppTest;
import com.zalsaro.Backend;
import com.zalsaro.R;
import com.zalsaro.network.JsonObject;
import com.zalsaro.ui.activity.MainActivity;
import com.zalsaro.ui.fragment.MaterialScreensTest;
import com.zalsaro.ui.fragment.MineTabTest;

import com.zalsaro.ui.activity.general.SearchActivity;
import com.zalsaro.ui.activity.topic.TopicBaseViewActivityTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CourseManageActivityTest extends AppTest {

    /**
     * Signs in before every test because the chosen subjects belong to the user, and they are read
     * back for user 1001.
     */
    @Before
    public void setUp() throws Exception {
        Backend.start();
        Backend.signIn("13800000000");
    }

    /**
     * Scrolls until the RecyclerView has bound a holder for the position, since only laid-out rows
     * have one. The holder is fetched again after the wait, and the click goes to the child with
     * id inside that row.
     */
    private static void tap(RecyclerView list, int position, int id) throws Exception {
        Backend.await(() -> {
            list.scrollToPosition(position);
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        Backend.pastDebounce();
        Backend.click(list.findViewHolderForAdapterPosition(position).itemView.findViewById(id));
    }

    /** The materials tab's subject filter, then its 管理科目. */
    private static CourseManageActivity open() throws Exception {
        MainActivity main = MaterialScreensTest.materialTab();
        // Child 0 of the filter bar is the subject filter; its popup fills asynchronously, so 管理科目
        // is waited for before it is tapped.
        Backend.click(((ViewGroup) main.findViewById(R.id.ll_filter_tab_container)).getChildAt(0));
        View choices = main.findViewById(R.id.rv_pop_content);
        Backend.await(() -> MineTabTest.withText(choices, "管理科目") != null);
        return (CourseManageActivity) MineTabTest.open(main, MineTabTest.withText(choices, "管理科目"));
    }

    @Test
    public void moreThanTwentySubjectsAreRefusedAndARemovalMakesRoom() throws Exception {
        CourseManageActivity activity = open();
        RecyclerView selected = (RecyclerView) activity.findViewById(R.id.selected_list);
        BaseQuickAdapter chosen = (BaseQuickAdapter) selected.getAdapter();
        Backend.await(() -> chosen.getData().size() == 20);
        // suggest_list is looked up again on each poll because it may not exist yet; scrolling the
        // chosen list to its end comes first. The wait holds until there are two suggestions and a
        // bound holder for the first.
        Backend.await(() -> {
            selected.scrollToPosition(chosen.getItemCount() - 1);
            RecyclerView suggested = (RecyclerView) activity.findViewById(R.id.suggest_list);
            return suggested != null && suggested.getAdapter().getItemCount() == 2 && suggested.findViewHolderForAdapterPosition(0) != null;
        });
        tap((RecyclerView) activity.findViewById(R.id.suggest_list), 0, R.id.suggest_add);
        // Adding is not capped locally: 20 + 1 = 21 items, and only the save refuses the count.
        assertEquals(21, chosen.getData().size());
        Backend.click(activity.findViewById(R.id.btn_add));
        Backend.await(() -> "关注超过20个".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        // Deleting row 1 brings the list back to 20, so the second save is accepted; the server's
        // stored order is then checked at its first and last entries.
        tap(selected, 1, R.id.delete);
        Backend.click(activity.findViewById(R.id.btn_add));
        Backend.await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        JsonObject saved = new JsonObject(Backend.post("subject/select?user_id=1001"));
        assertEquals(20, saved.getList().size());
        assertEquals("s2", saved.getList().get(0).get("subject_id"));
        assertEquals("s21", saved.getList().get(19).get("subject_id"));
    }

    @Test
    public void aSubjectPickedInTheSearchJoinsTheList() throws Exception {
        CourseManageActivity activity = open();
        RecyclerView selected = (RecyclerView) activity.findViewById(R.id.selected_list);
        BaseQuickAdapter chosen = (BaseQuickAdapter) selected.getAdapter();
        Backend.await(() -> chosen.getData().size() == 20);
        tap(selected, 1, R.id.delete);
        Backend.click(activity.findViewById(R.id.search_view));
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(0, asked.requestCode);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, asked.intent).setup().get();
        ListView results = (ListView) search.findViewById(R.id.lv_search_result);
        Backend.await(() -> results.getAdapter().getCount() == 2);
        shadowOf(results).performItemClick(0);
        Backend.click(search.findViewById(R.id.btn_search_confirm));
        TopicBaseViewActivityTest.returnTo(search, activity);
        assertEquals(20, chosen.getData().size());
        assertEquals("11", ((JsonObject) chosen.getData().get(19)).get("subject_id"));
    }
}
