package com.zalsaro.ui.fragment;

import com.zalsaro.Backend;
import com.zalsaro.ui.activity.general.SuggestionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TopicListFragmentTest {
    private static int items(TopicListFragment fragment) {
        android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) fragment.getView().findViewById(com.zalsaro.R.id.rv_content_list);
        return ((com.chad.library.adapter.base.BaseQuickAdapter) list.getAdapter()).getData().size();
    }

    private static String uid(TopicListFragment fragment, int row) {
        android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) fragment.getView().findViewById(com.zalsaro.R.id.rv_content_list);
        return ((com.zalsaro.network.JsonObject) ((com.chad.library.adapter.base.BaseQuickAdapter) list.getAdapter()).getData().get(row)).get("uid");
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
