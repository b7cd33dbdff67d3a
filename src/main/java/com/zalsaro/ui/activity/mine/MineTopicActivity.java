package com.zalsaro.ui.activity.mine;

import android.net.Uri;
import android.text.TextUtils;

import com.zalsaro.R;
import com.zalsaro.common.CommonFragment;
import com.zalsaro.common.CommonPagerActivity;
import com.zalsaro.ui.fragment.TopicListFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * My topics, replies and collected topics, one tab each with the count its caller passes
 * ("topic_count", "reply_count", "collect_count"). Each tab lists the "url" extra with "type"
 * topic, reply or collect; the title comes from the "title" extra.
 */
public class MineTopicActivity extends CommonPagerActivity {

    @Override
    public int getLayoutId() {
        return R.layout.common_pager_activity_view;
    }

    @Override
    public CommonFragment createFragment(String type) {
        String url = Uri.parse(getIntent().getStringExtra("url")).buildUpon().appendQueryParameter("type", type).toString();
        return TopicListFragment.newInstance(url);
    }

    @Override
    protected void initTabs() {
        setTitle(getIntent().getStringExtra("title"));
        List<PagerItem> items = new ArrayList<>();
        items.add(new PagerItem(tabTitle(R.string.mine_topic_tab_topic, "topic_count"), "topic"));
        items.add(new PagerItem(tabTitle(R.string.mine_topic_tab_reply, "reply_count"), "reply"));
        items.add(new PagerItem(tabTitle(R.string.mine_topic_tab_collect, "collect_count"), "collect"));
        setPagerItems(items);
    }

    /** The tab name, with the count after it when the caller had one. */
    private String tabTitle(int nameRes, String countExtra) {
        String count = getIntent().getStringExtra(countExtra);
        return TextUtils.isEmpty(count) ? getString(nameRes) : getString(R.string.mine_topic_tab_count, getString(nameRes), count);
    }
}
