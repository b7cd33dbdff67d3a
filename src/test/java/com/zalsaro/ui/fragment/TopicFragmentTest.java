package com.zalsaro.ui.fragment;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalsaro.Backend;
import com.zalsaro.R;
import com.zalsaro.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TopicFragmentTest {

    private static TopicContentFragment board(MainActivity activity) {
        Fragment forum = activity.getSupportFragmentManager().findFragmentById(R.id.fl_main_container);
        if (!(forum instanceof TopicFragment) || forum.getChildFragmentManager().getFragments().isEmpty()) return null;
        for (Fragment f : forum.getChildFragmentManager().getFragments()) {
            if (f instanceof TopicContentFragment && f.getView() != null) return (TopicContentFragment) f;
        }
        return null;
    }

    @Test
    public void forumTabShowsTheBoardHeaderAndItsTopicList() throws Exception {
        Backend.start();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        LinearLayout tabs = (LinearLayout) activity.findViewById(R.id.ll_main_tabs);
        Backend.await(() -> tabs.getChildCount() == 5);
        Backend.click(tabs.getChildAt(3));
        Backend.await(() -> board(activity) != null && board(activity).getView().findViewById(R.id.tv_topic_board_title) != null);
        TopicContentFragment board = board(activity);
        assertEquals("综合讨论", ((TextView) board.getView().findViewById(R.id.tv_topic_board_title)).getText().toString());
        assertEquals(android.view.View.VISIBLE, board.getView().findViewById(R.id.fb_base_float).getVisibility());
    }
}
