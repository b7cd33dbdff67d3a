/*
 * Exercises the materials tab and the screens reached from it against Backend, with a default
 * phone signed in before each test. Helpers open the tab (materialTab), open the 查看全部 screen once
 * it holds a given row count (myMaterials(int)), build the management screen from a scanned intent
 * (manage()), and read titles from adapters, backend pages or the strip's laid-out rows. Tests
 * that check saved state register and sign in their own phone, act through the UI, then post
 * material/mine for that user and compare the returned titles in order.
 */
package com.zalsaro.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zalsaro.AppTest;
import com.zalsaro.Backend;
import com.zalsaro.R;
import com.zalsaro.network.JsonObject;
import com.zalsaro.ui.activity.MainActivity;
import com.zalsaro.ui.activity.MineMaterialActivity;
import com.zalsaro.ui.activity.general.CustomCaptureActivityTest;
import com.zalsaro.ui.activity.question.MaterialManageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MaterialScreensTest extends AppTest {

    @Before
    public void setUp() throws Exception {
        Backend.start();
        Backend.signIn("13800000000");
    }

    /**
     * Reads the adapter's data, so rows that are not laid out yet still count.
     */
    private static List<String> titles(RecyclerView list) {
        return titles(((BaseQuickAdapter<JsonObject, ?>) list.getAdapter()).getData());
    }

    private static List<String> titles(JsonObject page) {
        return titles(page.getList());
    }

    /**
     * The rows' order is kept, which the ordered assertions on saved materials rely on.
     */
    private static List<String> titles(List<JsonObject> rows) {
        List<String> titles = new ArrayList<>();
        for (JsonObject row : rows) {
            titles.add(row.get("title"));
        }
        return titles;
    }

    /** The titles of the tab's "my materials" strip, its add tile last. */
    private static List<String> myMaterials(MainActivity main) {
        List<String> shown = new ArrayList<>();
        // Unlike titles(), this reads the strip's attached child views, so only rows already laid
        // out count; if the strip is absent, the null check in the loop yields an empty list.
        RecyclerView strip = (RecyclerView) main.findViewById(R.id.rv_material_top_area).findViewById(R.id.rv_mine_material_content);
        for (int i = 0; strip != null && i < strip.getChildCount(); i++) {
            shown.add(((TextView) strip.getChildAt(i).findViewById(R.id.tv_mine_material_title)).getText().toString());
        }
        return shown;
    }

    /** Opens the main screen and switches to the materials tab, once its filter tabs show. */
    public static MainActivity materialTab() throws Exception {
        MainActivity main = MineTabTest.tab(2);
        // The null check comes first because the container may not exist yet when polling starts;
        // two filter tabs mark the header as built.
        Backend.await(() -> main.findViewById(R.id.ll_filter_tab_container) != null
                && ((ViewGroup) main.findViewById(R.id.ll_filter_tab_container)).getChildCount() == 2);
        return main;
    }

    @Test
    public void materialTabFiltersAndPagesItsList() throws Exception {
        MainActivity main = materialTab();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.rv_content_list);
        // The first page yields five rows.
        Backend.await(() -> titles(list).size() == 5);
        // Each poll scrolls far down toward the list end and ends once eight rows are held, the
        // five of the first page plus the next page.
        Backend.await(() -> { list.scrollBy(0, 10000); return titles(list).size() == 8; });
        Backend.click(((ViewGroup) main.findViewById(R.id.ll_filter_tab_container)).getChildAt(0));
        RecyclerView choices = (RecyclerView) main.findViewById(R.id.rv_pop_content);
        // The first filter tab opens a popup whose list holds one row with a chip flow layout.
        Backend.await(() -> choices.getChildCount() == 1 && choices.getChildAt(0).findViewById(R.id.flow_layout) != null);
        ViewGroup chips = (ViewGroup) choices.getChildAt(0).findViewById(R.id.flow_layout);
        // Lets Backend's debounce interval pass so the chip tap is not taken as a repeat of the
        // filter-tab tap.
        Backend.pastDebounce();
        Backend.click(chips.getChildAt(1));
        // Choosing the second chip narrows the list to four rows without 英语高频词汇, and the filter
        // header then shows 数学.
        Backend.await(() -> titles(list).size() == 4 && !titles(list).contains("英语高频词汇"));
        assertEquals("数学", ((TextView) main.findViewById(R.id.tv_filter_title)).getText().toString());
        // MineTabTest.open taps the search area and builds the activity it started; the IME search
        // action submits the keyword as the keyboard would.
        Activity search = MineTabTest.open(main, main.findViewById(R.id.tv_material_search_area));
        ((EditText) search.findViewById(R.id.et_search_keyword)).setText("英语");
        ((EditText) search.findViewById(R.id.et_search_keyword)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView results = (ListView) search.findViewById(R.id.lv_search_result);
        Backend.await(() -> results.getCount() == 2);
        shadowOf(results).performItemClick(0);
        // Tapping the first of the two results starts a screen whose url extra names material 402.
        assertEquals("question/chapter?material_id=402", shadowOf(search).getNextStartedActivity().getStringExtra("url"));
    }

    /** The materials tab's 我的资料 查看全部, showing my materials once it has rows. */
    private static MineMaterialActivity myMaterials(int rows) throws Exception {
        // Waits for the 查看全部 link because the top area fills after the tab loads; rows is the
        // count the grid's adapter data must reach.
        MainActivity main = materialTab();
        View top = main.findViewById(R.id.rv_material_top_area);
        Backend.await(() -> MineTabTest.withText(top, "查看全部") != null);
        MineMaterialActivity mine = (MineMaterialActivity) MineTabTest.open(main, MineTabTest.withText(top, "查看全部"));
        Backend.await(() -> titles((RecyclerView) mine.findViewById(R.id.rv_content_list)).size() == rows);
        return mine;
    }

    @Test
    public void aFollowedMaterialShowsInMyMaterialsUntilDeleted() throws Exception {
        // A freshly registered phone follows no materials, so the strip holds only its add tile.
        Backend.register("13800001102");
        JsonObject user = Backend.signIn("13800001102");
        MainActivity main = materialTab();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.rv_content_list);
        // Waiting for the status mark on the first row means rows are bound; tapping it yields the
        // 已添加到我的资料 toast.
        Backend.await(() -> list.getChildCount() > 0 && list.getChildAt(0).findViewById(R.id.ll_status_mark) != null);
        assertEquals(Collections.singletonList("添加资料"), myMaterials(main));
        Backend.click(list.getChildAt(0).findViewById(R.id.ll_status_mark));
        Backend.await(() -> "已添加到我的资料".equals(ShadowToast.getTextOfLatestToast()));
        // The followed material is inserted before the add tile, which stays last.
        Backend.await(() -> Arrays.asList("数学真题汇编", "添加资料").equals(myMaterials(main)));

        MineMaterialActivity mine = myMaterials(1);
        RecyclerView grid = (RecyclerView) mine.findViewById(R.id.rv_content_list);
        assertEquals("数学真题汇编", titles(grid).get(0));
        // The menu text is tapped before selecting and again after the delete, bracketing the row
        // selection and the delete tap.
        Backend.click(mine.findViewById(R.id.tv_menu_text));
        Backend.click(grid.getChildAt(0));
        Backend.click(mine.findViewById(R.id.tv_select_delete));
        Backend.await(() -> titles(grid).isEmpty());
        Backend.click(mine.findViewById(R.id.tv_menu_text));
        Backend.click(mine.findViewById(R.id.iv_back_common));
        Backend.await(() -> Collections.singletonList("添加资料").equals(myMaterials(main)));
        // The backend, not only the UI, must have dropped the follow: material/mine returns an
        // empty list for this user.
        assertEquals(0, new JsonObject(Backend.post("material/mine?user_id=" + user.get("user_id"))).getList().size());
    }

    /** The screen a scan of a material's code opens from the materials tab. */
    private static MaterialManageActivity manage() throws Exception {
        // CustomCaptureActivityTest.scan turns the scanned text into the intent the management
        // screen is built from; setup() takes the activity through create, start and resume.
        Intent scanned = CustomCaptureActivityTest.scan("https://m.example.com/q#9787040000001");
        return Robolectric.buildActivity(MaterialManageActivity.class, scanned).setup().get();
    }

    @Test
    public void managedMaterialsAreSavedInTheirOrder() throws Exception {
        Backend.register("13800001103");
        JsonObject user = Backend.signIn("13800001103");
        MaterialManageActivity manage = manage();
        ListView suggested = (ListView) manage.findViewById(R.id.suggest_list);
        Backend.await(() -> suggested.getAdapter() != null && suggested.getAdapter().getCount() == 8);
        // getView with a null convertView builds a fresh row, and clicking its add button runs the
        // listener the adapter attached there; position 2 is added before position 0.
        Backend.click(suggested.getAdapter().getView(2, null, suggested).findViewById(R.id.suggest_add));
        Backend.click(suggested.getAdapter().getView(0, null, suggested).findViewById(R.id.suggest_add));
        // Both picks move to the selected list, and once something is selected the add button
        // shows.
        assertEquals(2, ((ListView) manage.findViewById(R.id.selected_list)).getAdapter().getCount());
        assertEquals(View.VISIBLE, manage.findViewById(R.id.btn_add).getVisibility());
        Backend.click(manage.findViewById(R.id.btn_add));
        // Saving finishes the screen, and the backend is queried only after that.
        Backend.await(manage::isFinishing);
        // The comparison is ordered, so the backend must return the two titles exactly in this
        // sequence.
        assertEquals(Arrays.asList("数学分类练习", "数学真题汇编"), titles(new JsonObject(Backend.post("material/mine?user_id=" + user.get("user_id")))));
    }

    @Test
    public void manageOffersNoMoreOnceEveryMaterialIsFollowed() throws Exception {
        Backend.register("13800001108");
        JsonObject user = Backend.signIn("13800001108");
        // Follows ids 401 through 408, eight materials, directly through the backend before the
        // screen opens.
        for (int id = 401; id <= 408; id++) {
            Backend.post("material/setAttention?material_id=" + id + "&user_id=" + user.get("user_id"));
        }
        MaterialManageActivity manage = manage();
        ListView selected = (ListView) manage.findViewById(R.id.selected_list);
        // All eight appear in the selected list, and the add button is then GONE.
        Backend.await(() -> selected.getAdapter() != null && selected.getAdapter().getCount() == 8);
        assertEquals(View.GONE, manage.findViewById(R.id.btn_add).getVisibility());
    }

    @Test
    public void myMaterialsDraggedIntoANewOrderAreSavedSo() throws Exception {
        Backend.register("13800001107");
        JsonObject user = Backend.signIn("13800001107");
        Backend.post("material/setAttention?material_id=401&user_id=" + user.get("user_id"));
        Backend.post("material/setAttention?material_id=402&user_id=" + user.get("user_id"));
        MineMaterialActivity mine = myMaterials(2);
        RecyclerView grid = (RecyclerView) mine.findViewById(R.id.rv_content_list);
        Backend.click(mine.findViewById(R.id.tv_menu_text));
        // what the item touch helper does on a drag of the first onto the second
        BaseItemDraggableAdapter<?, ?> adapter = (BaseItemDraggableAdapter<?, ?>) grid.getAdapter();
        // Both holders exist because the grid already showed two rows; start, moving and end are
        // called in the order the touch helper uses, moving the first row's data onto the second
        // position.
        RecyclerView.ViewHolder first = grid.findViewHolderForAdapterPosition(0), second = grid.findViewHolderForAdapterPosition(1);
        adapter.onItemDragStart(first);
        adapter.onItemDragMoving(first, second);
        adapter.onItemDragEnd(first);
        // After the second menu tap, the backend is polled until its order puts 英语高频词汇 before
        // 数学真题汇编.
        Backend.click(mine.findViewById(R.id.tv_menu_text));
        Backend.await(() -> Arrays.asList("英语高频词汇", "数学真题汇编")
                .equals(titles(new JsonObject(Backend.post("material/mine?user_id=" + user.get("user_id"))))));
    }
}
