/*
 * Shows one forum board: a header list with the board's image, name and user count, a set of
 * swipeable topic-list tabs, a floating post button, and loading or retry placeholders. Loading is
 * lazy: onActivityCreated marks the view as created, and lazyLoad fetches the argument URL once,
 * when the page is also visible and flagged as needing a load. The HTTP callbacks send a success
 * through onDataLoaded into renderData and a failure into showRetry, whose tap starts another
 * load. Views are bound and the header adapter is created in onCreateView, which must come before
 * any data arrives; the EventBus registration made there is undone in onDestroyView.
 */
package com.zalsaro.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.flyco.tablayout.SlidingTabLayout;
import com.zalsaro.R;
import com.zalsaro.adapter.CustomFragmentStateAdapter;
import com.zalsaro.common.BaseRvMultiAdapter;
import com.zalsaro.common.CommonFragment;
import com.zalsaro.common.CommonLazyLoadFragment;
import com.zalsaro.common.wrapper.AppImageLoader;
import com.zalsaro.event.CommenEvent;
import com.zalsaro.network.HttpHelper;
import com.zalsaro.network.JsonObject;
import com.zalsaro.network.UrlHelper;
import com.zalsaro.ui.activity.topic.TopicPostActivity;
import com.zalsaro.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TopicContentFragment extends CommonLazyLoadFragment implements AppBarLayout.OnOffsetChangedListener, HttpHelper.HttpListener {
    @BindView(R.id.rv_topic_head)
    RecyclerView rvTopicHead;
    @BindView(R.id.tb_topic_layout)
    SlidingTabLayout tbTopicLayout;
    @BindView(R.id.vp_topic_container)
    ViewPager vpTopicContainer;
    @BindView(R.id.appbar_layout)
    AppBarLayout appBarLayout;
    @BindView(R.id.tv_topic_filter)
    TextView tvTopicFilter;
    private int verticalOffset;
    @BindView(R.id.fb_base_float)
    View fbBaseFloat;
    /**
     * Header list adapter; created empty in initViews and filled by renderData, which also sets
     * its header view.
     */
    private BaseRvMultiAdapter adapter;
    /**
     * Tab pages in pager order, built in renderData; it stays null until the first successful
     * load, which refresList checks for.
     */
    private List<CommonFragment> fragments;
    private Unbinder unbinder;

    @BindView(R.id.v_topic_content)
    View vTopicContent;
    @BindView(R.id.fl_empty_container)
    FrameLayout flEmptyContainer;
    /**
     * Search target taken from the response's search_data block; these fields stay null until
     * renderData runs, so openSearch before a load passes nulls.
     */
    private String searchAction;
    private String searchActionUrl;
    private String searchTitle;
    private String title;

    public static TopicContentFragment newInstance(String url, String title) {
        TopicContentFragment topicContentFragment = new TopicContentFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("title", title);
        topicContentFragment.setArguments(bundle);
        return topicContentFragment;
    }


    /**
     * Expects initViews to have run, since it uses adapter. Each slide_data entry yields one tab:
     * its title goes to the tab strip and its action_url to a new TopicListFragment. Both are
     * added at the same index, so a pager position maps straight back into fragments.
     */
    private void renderData(JsonObject data) {
        title = getArguments().getString("title");
        showContent();
        List<JsonObject> headList = data.getList();
        View headView = LayoutInflater.from(getHostContext()).inflate(R.layout.layout_topic_head, null);
        ImageView rivAvatar = (ImageView) headView.findViewById(R.id.riv_topic_board);
        AppImageLoader.loadImage(getHostContext(), rivAvatar, data.getStrTwoKey("board_info", "board_image"));
        TextView tvTitle = (TextView) headView.findViewById(R.id.tv_topic_board_title);
        tvTitle.setText(data.getStrTwoKey("board_info", "board_name"));
        TextView tvSubtitle = (TextView) headView.findViewById(R.id.tv_topic_board_subtitle);
        tvSubtitle.setText(data.getStrTwoKey("board_info", "user_count"));
        adapter.setHeaderView(headView);
        searchAction = data.getStrTwoKey("search_data", "action");
        searchActionUrl = data.getStrTwoKey("search_data", "action_url");
        searchTitle = data.getStrTwoKey("search_data", "title");
        adapter.setNewData(headList);

        List<JsonObject> tabList = data.getList("slide_data");
        fragments = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabList.size(); i++) {
            JsonObject entity = tabList.get(i);
            titles.add(entity.get("title"));
            fragments.add(TopicListFragment.newInstance(entity.get("action_url")));
        }
        CustomFragmentStateAdapter fragmentStateAdapter = new CustomFragmentStateAdapter(getChildFragmentManager(), fragments);
        fragmentStateAdapter.setTitles(titles);
        vpTopicContainer.setAdapter(fragmentStateAdapter);
        // With an empty slide_data the tab strip is left unbound to the pager.
        if (titles.size() != 0) {
            tbTopicLayout.setViewPager(vpTopicContainer, titles.toArray(new String[]{}));
        }
    }


    /**
     * Starts in the loading state; the app bar listener registered here drives the parent's title
     * bar offset.
     */
    private void initViews() {
        showLoading();
        appBarLayout.addOnOffsetChangedListener(this);
        rvTopicHead.setLayoutManager(new LinearLayoutManager(getHostContext()));
        adapter = new BaseRvMultiAdapter(null);
        rvTopicHead.setAdapter(adapter);

    }


    /**
     * 显示加载空状态布局
     */
    private void showLoading() {
        vTopicContent.setVisibility(View.GONE);
        flEmptyContainer.setVisibility(View.VISIBLE);
        // Clearing first keeps only one placeholder in the container when the loading and retry
        // states alternate.
        flEmptyContainer.removeAllViews();
        View loadingView = LayoutInflater.from(getHostContext()).inflate(R.layout.view_loading_page, null);
        flEmptyContainer.addView(loadingView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }


    /**
     * 显示内容布局
     */
    private void showContent() {
        vTopicContent.setVisibility(View.VISIBLE);
        flEmptyContainer.setVisibility(View.GONE);
    }

    /**
     * 显示失败空状态布局
     */
    private void showRetry() {
        vTopicContent.setVisibility(View.GONE);
        flEmptyContainer.setVisibility(View.VISIBLE);
        flEmptyContainer.removeAllViews();
        View failedView = LayoutInflater.from(getHostContext()).inflate(R.layout.view_failed_page, null);
        TextView textView = (TextView) failedView.findViewById(R.id.tv_empty_tip);
        textView.setText("点击加载");
        flEmptyContainer.addView(failedView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Tapping the failure view switches back to the loading view and forces a new request.
        failedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
                loadData(true);
            }
        });
    }

    /**
     * Opens the search target described by the last loaded search_data. The bundle is flagged as a
     * search and titled with searchTitle.
     */
    public void openSearch() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("search", true);
        bundle.putString("title", searchTitle);
        Utils.startAction(getHostContext(), searchAction, searchActionUrl, bundle, null);
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        View view = ((TopicFragment) getParentFragment()).titleBarView;
        int totalScrollRange = appBarLayout.getTotalScrollRange();
        int offsetPx = (int) ((getResources().getDimension(R.dimen.px_88) * verticalOffset) / totalScrollRange);
        float maxOffsetPx = getResources().getDimension(R.dimen.px_100);
        this.verticalOffset = verticalOffset;
        if (Math.abs(verticalOffset) > maxOffsetPx) {
            view.setTranslationY(-maxOffsetPx);
        } else {
            view.setTranslationY(0);
        }
    }

    @Override
    public void onDataLoaded(final JsonObject data) {
        super.onDataLoaded(data);
        final JsonObject postInfo = data.getJsonObject("post_info");
        if (postInfo != null) {
            fbBaseFloat.setVisibility(View.VISIBLE);
            fbBaseFloat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), TopicPostActivity.class);
                    intent.putExtra("post_info", postInfo.toString());
                    startActivity(intent);
                }
            });
        } else {
            fbBaseFloat.setVisibility(View.GONE);
        }
        renderData(data);
    }

    @Override
    public void onSuccess(JsonObject data, int what) {
        onDataLoaded(data);
    }

    @Override
    public boolean onFinish(int what) {
        hideLoading();
        return false;
    }

    @Override
    public boolean onError(JsonObject data, int what, boolean netError) {
        // Any failure, network or not, replaces the page with the tap-to-retry view.
        showRetry();
        return false;
    }

    @Override
    protected void lazyLoad() {
        // All three inherited flags must hold. Clearing needLoad afterwards stops later visibility
        // changes from fetching again.
        if (viewCreated && needLoad && visible) {
            loadData(true);
            needLoad = false;
        }
    }


    @Override
    public void loadData(boolean isForce) {
        super.loadData(isForce);
        String url = getArguments().getString("url");
        UrlHelper helper = new UrlHelper(url);
        HttpHelper httpHelper = new HttpHelper(getHostContext());
        httpHelper.request(helper, this);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        viewCreated = true;
        lazyLoad();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = LayoutInflater.from(getHostContext()).inflate(R.layout.fragment_topic_content, container, false);
        EventBus.getDefault().register(this);
        unbinder = ButterKnife.bind(this, rootView);
        initViews();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refresList(CommenEvent event) {
        if (event.getCode() == 40 && fragments != null && !fragments.isEmpty()) {
            TopicListFragment fragment = (TopicListFragment) fragments.get(vpTopicContainer.getCurrentItem());
            fragment.setSort(event.getData().toString());
        }
    }
}
