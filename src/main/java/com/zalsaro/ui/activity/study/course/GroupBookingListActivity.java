/*
 * Lists group-buy courses from the endpoint passed in the launching intent's "url" extra, in a
 * swipe-refreshable RecyclerView backed by PinCourseAdapter. onCreate binds the views, builds the
 * title bar and the list, then loads the first page through refreshData. Paging appends results by
 * sending the current last item's "uid" as "last_id". A keyword search replaces the list and
 * switches paging off. All three requests are built from the same url field.
 */
package com.zalsaro.ui.activity.study.course;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zalsaro.HSApplication;
import com.zalsaro.R;
import com.zalsaro.adapter.PinCourseAdapter;
import com.zalsaro.common.CommonActivity;
import com.zalsaro.network.HttpHelper;
import com.zalsaro.network.JsonObject;
import com.zalsaro.network.UrlHelper;
import com.zalsaro.widget.CustomToast;

import java.util.List;

public class GroupBookingListActivity extends CommonActivity {

    private Unbinder unbinder;
    /**
     * Endpoint taken from the intent's "url" extra; refresh, paging and search all start from it,
     * so it must be set before refreshData runs in onCreate.
     */
    private String url;
    /**
     * Created in initRecyclerView; every request callback writes into it, so that must run before
     * any request is made.
     */
    private PinCourseAdapter adapter;

    /**
     * Replaces the list with results for keyword, sent as a "keyword" parameter on the base url.
     * Load-more is then turned off because loadMore rebuilds its request from url and last_id
     * alone and would page without the keyword.
     */
    private void search(String keyword) {
        showLoading();
        UrlHelper urlHelper = new UrlHelper(url);
        urlHelper.addParam("keyword", keyword);
        HttpHelper httpHelper = new HttpHelper(getActivity());
        httpHelper.request(urlHelper, new HttpHelper.HttpListener() {
            @Override
            public void onSuccess(JsonObject data, int id) {
                // Set only once results are in, so the empty-page view appears only when the
                // returned list is empty.
                adapter.setEmptyView(R.layout.view_empty_page);
                List<JsonObject> list = data.getList();
                adapter.setNewData(list);
                adapter.setEnableLoadMore(false);
            }

            @Override
            public boolean onFinish(int id) {
                hideLoading();
                return false;
            }

            @Override
            public boolean onError(JsonObject error, int id, boolean netError) {
                CustomToast.show(error.get("msg"));
                hideLoading();
                return false;
            }
        });
    }

    /**
     * Pull-to-refresh goes to refreshData; the search button sends the field's text trimmed, so
     * surrounding spaces never reach the server.
     */
    private void setupListeners() {
        mSwipeRefreshLayout.setColorSchemeResources(R.color.color_05c0fd);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });
        mSeachBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search(mSeachVideo.getText().toString().trim());
            }
        });
    }

    /**
     * Fetches the page after the current last item by sending its "uid" as "last_id", then appends
     * it. An empty page calls loadMoreEnd so the adapter stops asking for more. A non-empty page
     * calls loadMoreComplete so the next scroll to the end can ask again. A failed request, or no
     * last item, marks the load as failed.
     */
    private void loadMore() {
        UrlHelper urlHelper = new UrlHelper(url);
        JsonObject lastItem = (JsonObject) adapter.getItem(adapter.getData().size() - 1);
        if (lastItem != null) {
            urlHelper.addParam("last_id", lastItem.get("uid"));
            HttpHelper httpHelper = new HttpHelper(this);
            httpHelper.request(urlHelper, new HttpHelper.HttpListener() {
                @Override
                public void onSuccess(JsonObject data, int id) {
                    List<JsonObject> list = data.getList();
                    adapter.addData(list);
                    if (list.size() <= 0) {
                        adapter.loadMoreEnd();
                    } else {
                        adapter.loadMoreComplete();
                    }
                }

                @Override
                public boolean onFinish(int id) {
                    return false;
                }

                @Override
                public boolean onError(JsonObject error, int id, boolean netError) {
                    adapter.loadMoreFail();
                    return false;
                }
            });
        } else {
            adapter.loadMoreFail();
        }
    }

    /**
     * Reloads the first page from url. Load-more is off while the request runs so that a paging
     * request cannot append to the list being replaced. The loading view stands in as the empty
     * view until the response arrives.
     */
    private void refreshData() {
        adapter.setEnableLoadMore(false);
        adapter.setEmptyView(R.layout.view_loading_page);
        UrlHelper urlHelper = new UrlHelper(url);
        HttpHelper httpHelper = new HttpHelper(this);
        httpHelper.request(urlHelper, new HttpHelper.HttpListener() {
            @Override
            public void onSuccess(JsonObject data, int id) {
                // The empty view becomes the no-data page, which shows only if the new list is
                // empty.
                adapter.setEmptyView(R.layout.view_empty_page);
                List<JsonObject> list = data.getList();
                adapter.setNewData(list);
                adapter.setEnableLoadMore(true);
            }

            @Override
            public boolean onFinish(int id) {
                // Null check because the callback can arrive after onDestroy has unbound the
                // views, which clears the bound fields.
                if (mSwipeRefreshLayout != null) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
                return false;
            }

            @Override
            public boolean onError(JsonObject error, int id, boolean netError) {
                CustomToast.show(error.get("msg"));
                // On failure the failed page replaces the loading view, and load-more is turned
                // back on just as on success.
                adapter.setEmptyView(R.layout.view_failed_page);
                adapter.setEnableLoadMore(true);
                return false;
            }
        });
    }

    /**
     * Vertical, fixed-size list with nested scrolling off; paging is driven by the adapter's
     * load-more listener calling loadMore.
     */
    private void initRecyclerView() {
        mRvCoursePin.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRvCoursePin.setHasFixedSize(true);
        mRvCoursePin.setNestedScrollingEnabled(false);
        mRvCoursePin.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // 2dp converted to pixels for this display, e.g. 6px at a density of 3.0, used as
                // a gap above every item.
                int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, HSApplication.getInstance().getResources().getDisplayMetrics());
                outRect.top = height;
            }
        });
        adapter = new PinCourseAdapter(R.layout.layout_course_pin);
        adapter.bindToRecyclerView(mRvCoursePin);
        adapter.disableLoadMoreIfNotFullPage();
        mRvCoursePin.setAdapter(adapter);
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadMore();
            }
        }, mRvCoursePin);
    }

    /**
     * Back finishes the activity; the text menu opens MineGroupBookingActivity, and the image menu
     * is hidden.
     */
    private void initTitleBar() {
        mTvTitleCommon.setText("课程拼购");
        mIvBackCommon.setVisibility(View.VISIBLE);
        mTvMenuText.setVisibility(View.VISIBLE);
        mTvMenuText.setText("我的拼购");
        mIvMenuCommonTitle.setVisibility(View.GONE);
        mIvBackCommon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTvMenuText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GroupBookingListActivity.this, MineGroupBookingActivity.class);
                startActivity(intent);
            }
        });
    }

    //--------------------------------------------------
    // 基础方法
    //--------------------------------------------------

    @Override
    public int getLayoutId() {
        return R.layout.activity_group_booking_list;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @BindView(R.id.iv_back_common)
    ImageView mIvBackCommon;
    @BindView(R.id.tv_title_common)
    TextView mTvTitleCommon;
    @BindView(R.id.iv_menu_common_title)
    ImageView mIvMenuCommonTitle;
    @BindView(R.id.tv_menu_text)
    TextView mTvMenuText;
    @BindView(R.id.seach_video)
    EditText mSeachVideo;
    @BindView(R.id.seach_but)
    ImageView mSeachBut;
    @BindView(R.id.rv_course_pin)
    RecyclerView mRvCoursePin;
    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are bound first because every init step below uses them.
        unbinder = ButterKnife.bind(this);
        Intent intent = getIntent();
        // Without an intent there is no url, so the screen closes before anything is loaded.
        if (intent == null) {
            finish();
            return;
        }
        url = intent.getStringExtra("url");
        initTitleBar();
        // Must come before refreshData, whose callbacks use adapter.
        initRecyclerView();
        refreshData();
        setupListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the ButterKnife bindings made in onCreate.
        unbinder.unbind();
    }
}
