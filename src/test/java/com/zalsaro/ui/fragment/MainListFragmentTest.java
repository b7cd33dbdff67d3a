/*
 * Drives the home feed through Robolectric. home() starts Backend, builds MainActivity and waits
 * until the fragment in the main container shows a RecyclerView whose adapter holds data. row()
 * and the test then read that adapter's data and scroll to its rows. Adapter positions are data
 * indices plus the adapter's header count, so each scroll adds getHeaderLayoutCount() before it
 * asks for a view holder.
 */
package com.zalsaro.ui.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zalsaro.AppTest;
import com.zalsaro.Backend;
import com.zalsaro.R;
import com.zalsaro.common.BaseRvMultiAdapter;
import com.zalsaro.network.JsonObject;
import com.zalsaro.ui.activity.MainActivity;
import com.zalsaro.util.UIShowType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MainListFragmentTest extends AppTest {
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        list = feed(home());
    }

    private static RecyclerView feed(MainActivity main) {
        MainListFragment home = (MainListFragment) main.getSupportFragmentManager().findFragmentById(R.id.fl_main_container);
        // Returns null when the container holds no MainListFragment or its view is not created
        // yet, so the await in home() can keep polling instead of throwing.
        return home == null || home.getView() == null ? null : (RecyclerView) home.getView().findViewById(R.id.rv_content_list);
    }

    /** Opens the main screen as the launcher does, once its home feed has loaded. */
    public static MainActivity home() throws Exception {
        Backend.start();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        Backend.await(() -> feed(main) != null && feed(main).getAdapter() != null && ((BaseRvMultiAdapter) feed(main).getAdapter()).getData().size() > 0);
        return main;
    }

    /** Scrolls the home feed to the first row that holds text and returns the shown view with that text. */
    public static View row(MainActivity main, String text) throws Exception {
        RecyclerView list = feed(main);
        BaseRvMultiAdapter adapter = (BaseRvMultiAdapter) list.getAdapter();
        int position = 0;
        // Matches on each data item's toString(), so text may hit any field of a row; with no
        // match the index runs past the end and get() throws.
        while (!adapter.getData().get(position).toString().contains(text)) {
            position++;
        }
        int row = position + adapter.getHeaderLayoutCount();
        list.scrollToPosition(row);
        // scrollToPosition only requests the scroll; the holder exists once layout has run, which
        // is what this await waits for.
        Backend.await(() -> list.findViewHolderForAdapterPosition(row) != null);
        return MineTabTest.withText(list.findViewHolderForAdapterPosition(row).itemView, text);
    }

    private BaseRvMultiAdapter adapter() {
        return (BaseRvMultiAdapter) list.getAdapter();
    }

    @Test
    public void everyShowTypeOfTheHomeFeedIsBound() throws Exception {
        Set<Integer> types = new HashSet<>();
        int headers = adapter().getHeaderLayoutCount();
        for (int i = 0; i < adapter().getData().size(); i++) {
            JsonObject item = (JsonObject) adapter().getData().get(i);
            // Each item's show_type is parsed and collected; duplicates collapse in the set, so
            // the assertion counts distinct types, not rows.
            types.add(UIShowType.parse(item.get("show_type")));
            int row = i + headers;
            // Scrolling every row into view makes the list create and bind a holder for it, so
            // each show type's view is built on the way.
            list.scrollToPosition(row);
            Backend.await(() -> list.findViewHolderForAdapterPosition(row) != null);
        }
        assertEquals(37, types.size());
    }
}
