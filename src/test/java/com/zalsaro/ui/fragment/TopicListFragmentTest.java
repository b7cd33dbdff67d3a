package com.zalsaro.ui.fragment;

import android.support.v7.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zalsaro.Backend;
import com.zalsaro.R;
import com.zalsaro.network.JsonObject;
import com.zalsaro.ui.activity.general.SuggestionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TopicListFragmentTest {
    private static int items(TopicListFragment fragment) {
        RecyclerView list = (RecyclerView) fragment.getView().findViewById(R.id.rv_content_list);
        return ((BaseQuickAdapter) list.getAdapter()).getData().size();
    }

    private static String uid(TopicListFragment fragment, int row) {
        RecyclerView list = (RecyclerView) fragment.getView().findViewById(R.id.rv_content_list);
        return ((JsonObject) ((BaseQuickAdapter) list.getAdapter()).getData().get(row)).get("uid");
    }

    @Test
    public void sortReloadsTheFirstPageAndLoadMoreSendsTheLastRowsId() throws Exception {
        Backend.start();
        SuggestionActivity host = Robolectric.setupActivity(SuggestionActivity.class);
        TopicListFragment fragment = TopicListFragment.newInstance("topic/list");
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        Backend.await(() -> items(fragment) == 2);
        assertEquals("t1", uid(fragment, 0));
        fragment.setSort("new");
        Backend.await(() -> items(fragment) == 2 && "t4".equals(uid(fragment, 0)));
        assertEquals("t3", uid(fragment, 1));
        fragment.onLoadMoreRequested();
        Backend.await(() -> items(fragment) == 4);
        assertEquals("t3", Backend.server.lastParams("topic/list").get("last_id"));
        assertEquals("t1", uid(fragment, 3));
    }
}
