/*
 * Shows a study-center screen with a grid of category tabs, a list of the selected category's
 * tasks, a title, a subtitle and up to four footer entries, all filled from one request to the URL
 * in the launching intent's "url" extra. onCreate binds the views, sets up the title bar and both
 * lists, then calls loadData, which needs the adapters and url that initViews creates. loadData
 * runs again on every visibility change, on a RESULT_OK activity result and on each
 * DefaultNullEvent from the EventBus. Tapping a category swaps the task list to that category's
 * "data" list without a new request.
 */
package com.zalsaro.ui.activity.study.studycenter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zalsaro.HSApplication;
import com.zalsaro.R;
import com.zalsaro.adapter.StudyCenterCategoryAdapter;
import com.zalsaro.adapter.TodayStudayCenterAdapter;
import com.zalsaro.common.CommonActivity;
import com.zalsaro.event.DefaultNullEvent;
import com.zalsaro.network.HttpHelper;
import com.zalsaro.network.JsonObject;
import com.zalsaro.network.UrlHelper;
import com.zalsaro.ui.activity.general.LoginActivity;
import com.zalsaro.util.Utils;
import com.zalsaro.widget.CustomToast;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StudyCenterActivity extends CommonActivity {

    @BindView(R.id.common_title)
    View commonTitle;
    @BindView(R.id.iv_back_common)
    ImageView mIvBackCommon;
    @BindView(R.id.tv_title_common)
    TextView mTvTitleCommon;
    @BindView(R.id.iv_menu_common_title)
    ImageView mIvMenuCommonTitle;
    @BindView(R.id.tv_menu_text)
    TextView mTvMenuText;
    @BindView(R.id.swipe_container)
    SwipeRefreshLayout mSwipeContainer;
    @BindView(R.id.tv_study_center_week)
    TextView mTvStudyCenterWeek;
    @BindView(R.id.tv_study_center_this_week)
    TextView mTvStudyCenterThisWeek;
    @BindView(R.id.tv_study_center_task)
    TextView mTvStudyCenterTask;
    @BindView(R.id.tv_study_center_my_course)
    TextView mTvStudyCenterMyCourse;
    @BindView(R.id.tv_study_center_toady)
    TextView mTvStudyCenterToday;
    @BindView(R.id.tv_study_center_data)
    TextView mTvStudyCenterData;
    @BindView(R.id.rv_study_center_category_title)
    RecyclerView mRvStudyCenterCategoryTitle;
    @BindView(R.id.rv_study_center_task)
    RecyclerView mRvStudyCenterTask;

    /**
     * Holds the ButterKnife binding made in onCreate and released in onDestroy; after that the
     * bound view fields may be null, which is why the response handler checks them before use.
     */
    private Unbinder unbinder;

    /**
     * Both adapters are created in initViews, so setCategoryClickListener and loadData must run
     * after it.
     */
    private StudyCenterCategoryAdapter categoryAdapter;
    private TodayStudayCenterAdapter todayAdapter;
    /**
     * The "no tasks" view is inflated once in initViews and set back as the empty view after each
     * successful load, because loadData swaps in a loading layout and onError a failure layout.
     */
    private View emptyTaskView;

    /**
     * Read from the "url" intent extra in initViews; every loadData request goes to it.
     */
    private String url;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding must come first because initTitleBar and initViews dereference the bound fields.
        unbinder = ButterKnife.bind(this);
        // Registration lets refreshPage receive events; it is undone in onDestroy.
        EventBus.getDefault().register(this);

        initTitleBar();
        initViews();

        loadData();

        setCategoryClickListener();

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_study_center;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    /**
     * isVisible is ignored, so the page reloads whenever visibility changes in either direction.
     */
    @Override
    public void onVisibleChanged(boolean isVisible) {
        super.onVisibleChanged(isVisible);
        loadData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK reloads, whatever the request code; the settings screen is started with
        // request code 0.
        if (resultCode == RESULT_OK) {
            loadData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbinder.unbind();
        EventBus.getDefault().unregister(this);
    }

    /**
     * MAIN thread mode keeps loadData and its view updates on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshPage(DefaultNullEvent event) {
        loadData();
    }

    /**
     * Marks the tapped tab selected, then treats the tapped item as the category JsonObject and
     * shows its "data" list; tapping position 2, for example, highlights the third tab and lists
     * that category's tasks.
     */
    private void setCategoryClickListener() {
        categoryAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                view.setSelected(true);

                JsonObject jsonObject = (JsonObject) adapter.getItem(position);
                if (jsonObject != null) {
                    categoryAdapter.setSelectedPosition(position);
                    todayAdapter.setNewData(jsonObject.getList("data"));
                } else {
                    CustomToast.show("获取数据失败");
                }
            }
        });
    }

    private void loadData() {

        UrlHelper urlHelper = new UrlHelper(url);

        HttpHelper httpHelper = new HttpHelper(getActivity());
        showLoading();

        // The loading layout stays as the empty view until the request reaches onSuccess or
        // onError.
        todayAdapter.setEmptyView(R.layout.view_loading_page);
        httpHelper.request(urlHelper, new HttpHelper.HttpListener() {
            @Override
            public void onSuccess(JsonObject jsonObject, int rcode) {

                // The first tab is selected because the task list below is filled from the first
                // category.
                categoryAdapter.setSelectedPosition(0);

                todayAdapter.setEmptyView(emptyTaskView);

                // When the response list is empty neither adapter gets new data, so the previous
                // categories and tasks stay on screen.
                if (jsonObject.getList().size() > 0) {
                    JsonObject categoryJsonObject = jsonObject.getList().get(0);

                    todayAdapter.setNewData(categoryJsonObject.getList("data"));
                    categoryAdapter.setNewData(jsonObject.getList());
                }

                // An empty page_title or sub_title falls back to a fixed label; task_title is
                // shown as given.
                String page_title = jsonObject.get("page_title");
                String task_title = jsonObject.get("task_title");
                String sub_title = jsonObject.get("sub_title");

                if (mTvTitleCommon != null) {
                    mTvTitleCommon.setText(TextUtils.isEmpty(page_title) ? "学习中心" : page_title);
                }

                // A response that arrives while the screen is finishing, or after its views were
                // unbound, leaves the remaining views untouched.
                if (!isFinishing() && mTvStudyCenterWeek != null) {
                    mTvStudyCenterWeek.setText(task_title);
                    mTvStudyCenterTask.setText(TextUtils.isEmpty(sub_title) ? "今日任务" : sub_title);

                    // Footer entries are matched by position: index 0 is the weekly task entry, 1
                    // my courses, 2 the sign-in, 3 study data, and entries past index 3 are
                    // ignored. A two-entry list updates only the first two views and leaves the
                    // others with their earlier text and listeners.
                    List<JsonObject> footList = jsonObject.getList("foot");
                    if (footList != null) {
                        for (int i = 0; i < footList.size(); i++) {
                            JsonObject object = footList.get(i);

                            String text = object.get("text");
                            String action = object.get("action");
                            String actionUrl = object.get("action_url");

                            // This entry ignores the server's action and action_url and always
                            // opens WeekStudyActivity, or login when logged out.
                            if (i == 0) { // 本周任务
                                mTvStudyCenterThisWeek.setText(TextUtils.isEmpty(text) ? "本周任务" : text);
                                mTvStudyCenterThisWeek.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // 跳转学习中心业务线：本周学习单
                                        if (HSApplication.isLogin()) {
                                            Intent intent = new Intent(getActivity(), WeekStudyActivity.class);
                                            startActivity(intent);
                                        } else {
                                            LoginActivity.start(getActivity());
                                        }
                                    }
                                });
                            } else if (i == 1) { // 我的课程
                                bindTextAction(mTvStudyCenterMyCourse, "我的课程", text, action, actionUrl);
                            } else if (i == 2) { // 今日签到
                                // The sign-in entry opens SignCalendarActivity with a
                                // "study_center" extra, again only when logged in.
                                mTvStudyCenterToday.setText(TextUtils.isEmpty(text) ? "今日签到" : text);

                                mTvStudyCenterToday.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (HSApplication.isLogin()) {
                                            Intent intent = new Intent(getActivity(), SignCalendarActivity.class);
                                            intent.putExtra("study_center", "study_center");
                                            startActivity(intent);
                                        } else {
                                            LoginActivity.start(getActivity());
                                        }
                                    }
                                });
                            } else if (i == 3) { // 学习数据
                                // Uses the entry's action but passes the fixed value "1" instead
                                // of its action_url.
                                bindTextAction(mTvStudyCenterData, "学习数据", text, action, "1");
                            }
                        }
                    } else {
                        // Without a "foot" list only the labels reset to defaults; click listeners
                        // set by an earlier response stay attached.
                        mTvStudyCenterThisWeek.setText("本周任务");
                        mTvStudyCenterMyCourse.setText("我的课程");
                        mTvStudyCenterToday.setText("今日签到");
                        mTvStudyCenterData.setText("学习数据");
                    }
                }
            }

            @Override
            public boolean onFinish(int rcode) {

                // Hides the loading indicator after either outcome.
                hideLoading();
                return false;
            }

            @Override
            public boolean onError(JsonObject jsonObject, int rcode, boolean netError) {
                // The failure layout replaces the loading layout as the task list's empty view,
                // and the server's "msg" text is shown as a toast.
                showLoadError();

                todayAdapter.setEmptyView(R.layout.view_failed_page);

                CustomToast.show(jsonObject.get("msg"));
                return false;
            }
        });
    }

    /**
     * Shows content, or defStr when content is empty; the click handler checks login at tap time
     * and, when logged in, runs Utils.startAction with the action and URL captured when bound.
     */
    private void bindTextAction(TextView entryView, String defStr, String content, final String action,
                                final String actionUrl) {
        entryView.setText(TextUtils.isEmpty(content) ? defStr : content);
        entryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (HSApplication.isLogin()) {
                    Utils.startAction(getActivity(), action, actionUrl);
                } else {
                    LoginActivity.start(getActivity());
                }
            }
        });
    }

    private void initViews() {

        // url is read here, so loadData must not run before initViews.
        url = getIntent().getStringExtra("url");

        mSwipeContainer.setColorSchemeResources(R.color.color_05c0fd);

        mRvStudyCenterTask.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRvStudyCenterTask.setHasFixedSize(true);
        todayAdapter = new TodayStudayCenterAdapter(R.layout.item_study_center_today);
        mRvStudyCenterTask.setAdapter(todayAdapter);
        todayAdapter.bindToRecyclerView(mRvStudyCenterTask);
        // Called after bindToRecyclerView so the adapter has its RecyclerView to check for a full
        // page.
        todayAdapter.disableLoadMoreIfNotFullPage();

        View empty = LayoutInflater.from(this).inflate(R.layout.view_empty_page, null);
        TextView emptyTip = (TextView) empty.findViewById(R.id.tv_empty_tip);
        emptyTip.setText("亲，暂无学习任务哦！");
        // This empty view is also kept in emptyTaskView so onSuccess can restore it.
        todayAdapter.setEmptyView(empty);
        emptyTaskView = empty;

        final DisplayMetrics displayMetrics = this.getActivity().getResources().getDisplayMetrics();
        RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Adds 7dp below each task row; on a display with density 2.0 that is 14 pixels.
                outRect.bottom = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, displayMetrics);
            }
        };
        mRvStudyCenterTask.addItemDecoration(itemDecoration);

        mRvStudyCenterCategoryTitle.setHasFixedSize(true);
        // Four categories per row; the decoration below adds 7dp to the bottom and right of each
        // cell.
        mRvStudyCenterCategoryTitle.setLayoutManager(new GridLayoutManager(getActivity(), 4));

        RecyclerView.ItemDecoration categoryDecoration = new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.bottom = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, displayMetrics);
                outRect.right = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7, displayMetrics);
            }
        };
        mRvStudyCenterCategoryTitle.addItemDecoration(categoryDecoration);

        categoryAdapter = new StudyCenterCategoryAdapter(R.layout.item_study_center_category);
        mRvStudyCenterCategoryTitle.setAdapter(categoryAdapter);
        // Binding to the RecyclerView lets the adapter manage its empty view and item clicks.
        categoryAdapter.bindToRecyclerView(mRvStudyCenterCategoryTitle);
    }

    private void initTitleBar() {
        // Default title; a non-empty page_title from the response replaces it.
        mTvTitleCommon.setText("学习中心");

        mIvBackCommon.setVisibility(View.VISIBLE);
        mIvMenuCommonTitle.setVisibility(View.GONE);
        mTvMenuText.setVisibility(View.VISIBLE);
        mTvMenuText.setText("任务设置");

        mIvBackCommon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        commonTitle.setBackgroundColor(getResources().getColor(android.R.color.transparent));

        // The settings screen starts with request code 0; its RESULT_OK makes onActivityResult
        // reload the page.
        mTvMenuText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), StudySettingActivity.class);
                startActivityForResult(intent, 0);
            }
        });
    }
}
