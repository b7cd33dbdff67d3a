/*
 * Shows a material screen: a collapsing app bar with a tag list, a search entry and a scan button
 * sits above a row of filter tabs, each tab opening a pop list of options, with a paged result
 * list below. Control starts at pull-to-refresh, which calls loadData; the presenter then calls
 * back showMaterialData, bindFilterHeader, showFilterItems, appendMaterialItems or the failure
 * methods. The shared state is selectedFilters, keyed by filter type. Tabs read it for their
 * titles, every presenter request carries it, and tab choices, EventBus events and the update
 * broadcast change it and reload. initViews must run after view binding and before autoRefresh,
 * because it creates selectedFilters and the adapters the callbacks use.
 */
package com.zalsaro.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.blankj.utilcode.util.FragmentUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zalsaro.R;
import com.zalsaro.common.BaseRvMultiAdapter;
import com.zalsaro.common.BaseRvNoTypeAdapter;
import com.zalsaro.common.CommonFragment;
import com.zalsaro.contract.MaterialContract;
import com.zalsaro.controller.BaseController;
import com.zalsaro.controller.MaterialPresenter;
import com.zalsaro.event.CommenEvent;
import com.zalsaro.network.JsonObject;
import com.zalsaro.router.HsRouter;
import com.zalsaro.ui.activity.general.CustomCaptureActivity;
import com.zalsaro.util.ScreenUtils;
import com.zalsaro.util.Utils;
import com.zalsaro.widget.CustomToast;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The bound view fields are set by MaterialNewFragment_ViewBinding when ButterKnife.bind runs in
 * onCreateView, and they are set back to null on unbind.
 */
public class MaterialNewFragment extends CommonFragment implements FragmentUtils.OnBackClickListener, MaterialContract.MaterialView {
    @BindView(R.id.rv_material_top_area)
    RecyclerView rvMaterialTopArea;//上方标签选项
    @BindView(R.id.tv_material_search_area)
    TextView tvMaterialSearchArea;//搜索区域
    @BindView(R.id.iv_material_scan)
    ImageView ivMaterialScan;//扫一扫
    @BindView(R.id.ll_material_top_title_area)
    LinearLayout llMaterialTopTitleArea;//最上方的标题区
    @BindView(R.id.app_bar_layout)
    AppBarLayout mAppBarLayout;
    @BindView(R.id.tv_material_filter_title)
    TextView tvMaterialFilterTitle;//过滤头部
    @BindView(R.id.rv_content_list)
    RecyclerView mFilterContentView;
    @BindView(R.id.ll_filter_tab_container)
    LinearLayout llFilterTabContainer;//过滤标签容器
    /**
     * Its visibility is checked together with selectedTabIndex to decide whether a tab click
     * closes the pop or loads it again.
     */
    @BindView(R.id.ll_pop_area)
    View llPopArea;//弹出区
    @BindView(R.id.rv_pop_content)
    RecyclerView rvPopContent;//弹出区内容
    @BindView(R.id.v_mark_pop)
    View vMarkPop;//pop收起
    @BindView(R.id.v_coordinator_view)
    CoordinatorLayout mCoordinatorLayout;
    @BindView(R.id.ll_appbar_childView)
    LinearLayout llAppbarChildView;
    /**
     * Enabled only while the app bar is fully expanded (see the offset listener in initViews).
     */
    @BindView(R.id.swipe_layout)
    PtrClassicFrameLayout ptrRefreshLayout;
    @BindView(R.id.v_fail_layout)
    View vFailLayout;

    private BroadcastReceiver updateReceiver;
    private Unbinder unbinder;
    private BaseRvNoTypeAdapter popAdapter;//弹出区的内容适配器
    private BaseQuickAdapter topAreaAdapter;//顶部标签栏的内容适配器
    /**
     * Index-aligned with the tab views in llFilterTabContainer; updateFilterTabs reads entry i for
     * child i.
     */
    private List<JsonObject> filterList;//过滤列表
    /**
     * Holds at most one option per type; choosing an option whose uid is "all" removes the key
     * instead of storing it.
     */
    private Map<String, JsonObject> selectedFilters;//被选择的筛选条件
    private BaseRvMultiAdapter filterContentAdapter;//过滤头部下的内容适配器
    /**
     * -1 means no tab is open.
     */
    private int selectedTabIndex = -1;//选择的当前标签下标

    /**
     * Factory behind createController; every later getController() call is cast to
     * MaterialPresenter, so an override must keep returning one.
     */
    protected MaterialPresenter newPresenter() {
        return new MaterialPresenter();
    }

    @Override
    protected BaseController createController() {
        return newPresenter();
    }

    /**
     * Builds a full-size layout with centred grey text; it is set as the pop adapter's empty view,
     * so it shows only while that adapter has no items.
     */
    private LinearLayout createMessageLayout(String msg) {
        LinearLayout llHintView = new LinearLayout(getActivity());
        llHintView.setGravity(Gravity.CENTER);
        TextView tvPop = new TextView(getActivity());
        tvPop.setText(msg);
        ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tvPop.setLayoutParams(param);
        tvPop.setTextColor(Utils.getColor(R.color.color_999999));
        LinearLayout.LayoutParams llParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        llHintView.addView(tvPop);
        llHintView.setLayoutParams(llParam);
        return llHintView;
    }

    /**
     * 过滤标签变化
     *
     * @param index 当前内容的index
     */
    private void updateFilterTabs(int index) {
        // Tabs left of index, or all tabs when index is -1, show their stored choice in blue, or
        // grey with their text unchanged if nothing is chosen. The tab at index gets a blue up
        // arrow. Tabs right of index reset to their default title and lose their stored choice.
        // Example with 3 tabs and index 1: tab 0 keeps its choice, tab 1 is marked open, and tab 2
        // is reset with its type removed from selectedFilters.
        for (int i = 0; i < llFilterTabContainer.getChildCount(); i++) {
            View tabView = llFilterTabContainer.getChildAt(i);

            TextView tvTitle = (TextView) tabView.findViewById(R.id.tv_filter_title);
            ImageView ivArrow = (ImageView) tabView.findViewById(R.id.iv_arrow_state);

            if (index > i || index == -1) {
                //获取当前标签栏的类型
                String type = filterList.get(i).get("type");
                if (selectedFilters.containsKey(type)) {
                    tvTitle.setTextColor(Utils.getColor(R.color.color_00ccff));
                    ivArrow.setImageResource(R.drawable.ic_triangle_icon_blue_down);
                    tvTitle.setText(selectedFilters.get(type).get("title"));
                } else {
                    tvTitle.setTextColor(Utils.getColor(R.color.color_737373));
                    ivArrow.setImageResource(R.drawable.ic_triangle_icon_gray_down);
                }
                continue;
            }
            if (index == i) {
                tvTitle.setTextColor(Utils.getColor(R.color.color_00ccff));
                ivArrow.setImageResource(R.drawable.ic_triangle_icon_blue_up);
            } else {
                tvTitle.setTextColor(Utils.getColor(R.color.color_737373));
                ivArrow.setImageResource(R.drawable.ic_triangle_icon_gray_down);

                tvTitle.setText(filterList.get(i).get("title"));
                if (i > index && filterList != null) {//之后的取消掉选择状态
                    selectedFilters.remove(filterList.get(i).get("type"));
                }
            }
        }
    }

    /**
     * 添加标签的方法
     *
     * @param filterItem 筛选的JsonObject
     * @param index      标签下标
     */
    private void addFilterTab(final JsonObject filterItem, final int index, int count) {
        // The tab starts with the chosen option's title if its type already has a choice, else the
        // filter's own title; the index stored as the tag is what the click handler reads back.
        final String filterTitle = filterItem.get("title");
        LinearLayout filterTab = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.layout_filter_text, null);
        final TextView tvFilterTitle = (TextView) filterTab.findViewById(R.id.tv_filter_title);
        ImageView ivArrow = (ImageView) filterTab.findViewById(R.id.iv_arrow_state);

        if (selectedFilters.containsKey(filterItem.get("type"))) {
            tvFilterTitle.setText(selectedFilters.get(filterItem.get("type")).get("title"));
        } else {
            tvFilterTitle.setText(filterTitle);
        }

        filterTab.setTag(index);
        filterTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A second click on the tab that is already open closes the pop and shows every
                // tab's choice state. Any other click collapses the app bar, marks this tab open
                // and requests its options.
                if (selectedTabIndex == (int) v.getTag() && llPopArea.getVisibility() != View.GONE) {
                    selectedTabIndex = -1;
                    llPopArea.setVisibility(View.GONE);
                    updateFilterTabs(selectedTabIndex);
                } else {
                    selectedTabIndex = (int) v.getTag();

                    mAppBarLayout.setExpanded(false, true);//先收起到顶部

                    updateFilterTabs(selectedTabIndex);

                    if (llPopArea.getVisibility() == View.GONE) {
                        llPopArea.setVisibility(View.VISIBLE);
                    }

                    // Clearing the data first stops the previous tab's options from showing while
                    // loading; the spinner set as the empty view stays until showFilterItems or
                    // showFilterError replaces it.
                    popAdapter.setNewData(null);//设置加载前更新布局不能显示之前数据
                    LinearLayout llHintView = new LinearLayout(getActivity());
                    llHintView.setGravity(Gravity.CENTER);
                    ProgressBar pbView = new ProgressBar(getActivity());
                    pbView.setLayoutParams(new ViewGroup.LayoutParams(Utils.dp2px(getActivity(), 30), Utils.dp2px(getActivity(), 30)));
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    llHintView.addView(pbView);
                    llHintView.setLayoutParams(params);
                    popAdapter.setEmptyView(llHintView);
                    ((MaterialPresenter) getController()).loadFilterItems(filterItem.get("action_url"));
                }
            }
        });

        // Zero width with weight 1 makes all tabs share the row equally.
        LinearLayout.LayoutParams tabParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
        filterTab.setLayoutParams(tabParams);
        llFilterTabContainer.addView(filterTab);

        // Passing -1 refreshes the tab colours without clearing any stored choice.
        updateFilterTabs(-1);
    }

    /**
     * 自动刷新
     */
    private void autoRefresh() {
        ptrRefreshLayout.autoRefresh();
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        selectedFilters = new HashMap<>();
        rvMaterialTopArea.setLayoutManager(new LinearLayoutManager(getActivity()));
        topAreaAdapter = new BaseRvMultiAdapter(null);
        topAreaAdapter.bindToRecyclerView(rvMaterialTopArea);//前者初始化然后进行绑定
        rvMaterialTopArea.setAdapter(topAreaAdapter);
        // Nested scrolling is turned off so this list does not take part in the app bar's nested
        // scrolling.
        rvMaterialTopArea.setNestedScrollingEnabled(false);

        mAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                int totalScrollRange = mAppBarLayout.getTotalScrollRange();
                // verticalOffset is 0 when the bar is fully expanded and negative while it
                // collapses, so refresh can only start from full expansion.
                if (verticalOffset >= 0) {
                    ptrRefreshLayout.setEnabled(true);
                } else {
                    ptrRefreshLayout.setEnabled(false);
                }

                // The title background fades in linearly between offsets 150 and 300. Example:
                // offset -225 gives alpha (75 / 150) * 255 = 127, about half opaque; at 300 or
                // more it becomes the solid colour.
                if (Math.abs(verticalOffset) <= 150) {
                    llMaterialTopTitleArea.setBackgroundColor(Utils.getColor(android.R.color.transparent));//设置背景颜色
                    ivMaterialScan.setBackgroundResource(R.drawable.shape_bg_transparent);//设置背景样式
                } else if (Math.abs(verticalOffset) > 150 && Math.abs(verticalOffset) < 300) {
                    int alpha = (int) ((Math.abs(verticalOffset) - 150) / 150f * 255);
                    llMaterialTopTitleArea.setBackground(new ColorDrawable(Color.argb(alpha, 106, 217, 253)));
                    ivMaterialScan.setBackgroundResource(R.drawable.shape_bg_transparent);
                } else if (Math.abs(verticalOffset) >= 300) {
                    llMaterialTopTitleArea.setBackgroundColor(Utils.getColor(R.color.color_00ccff));
                    ivMaterialScan.setBackground(new ColorDrawable(Color.TRANSPARENT));
                }
            }
        });

        rvPopContent.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The pop list is single-select; the item type string chooses how its rows are laid out.
        popAdapter = new BaseRvNoTypeAdapter<>(null);
        popAdapter.setMultiSelect(false);
        popAdapter.setItemType("material_filter_item");
        rvPopContent.setAdapter(popAdapter);
        popAdapter.bindToRecyclerView(rvPopContent);

        vMarkPop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // selectedTabIndex is left unchanged here; because the tab click handler also
                // checks visibility, clicking that tab again reopens the pop.
                llPopArea.setVisibility(View.GONE);//隐藏掉Pop
                updateFilterTabs(-1);
            }
        });

        ptrRefreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Every refresh, including the one started by autoRefresh, goes through loadData.
                loadData(false);
            }
        });

        ptrRefreshLayout.addPtrUIHandler(new PtrUIHandler() {
            @Override
            public void onUIReset(PtrFrameLayout frame) {
                llMaterialTopTitleArea.setTranslationY(0);
            }

            @Override
            public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status,
                                           PtrIndicator ptrIndicator) {
            }

            @Override
            public void onUIRefreshPrepare(PtrFrameLayout frame) {
                // While a refresh runs, the title bar is moved up by its own height; reset and
                // complete move it back to 0.
                llMaterialTopTitleArea.setTranslationY(-llMaterialTopTitleArea.getHeight());
            }

            @Override
            public void onUIRefreshBegin(PtrFrameLayout frame) {

            }

            @Override
            public void onUIRefreshComplete(PtrFrameLayout frame) {
                llMaterialTopTitleArea.setTranslationY(0);
            }
        });
    }

    @Override
    public boolean onBackClick() {
        // Returns false, so the back press is not consumed here.
        return false;
    }

    /**
     * 显示加载失败布局
     */
    @Override
    public void showLoadFailure() {
        // showMaterialData makes the app bar visible, so once content has been shown, a later
        // failure leaves it in place instead of covering it.
        if (mAppBarLayout.getVisibility() == View.GONE) {
            vFailLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示顶部场景标签 上方筛选栏显示
     */
    @Override
    public void showMaterialData(final JsonObject obj, boolean isFinish) {
        vFailLayout.setVisibility(View.GONE);
        // The top tag list is replaced by the response's list on every call.
        topAreaAdapter.setNewData(obj.getList());
        mAppBarLayout.setVisibility(View.VISIBLE);

        // The search object is captured by the click listener, so each response replaces what the
        // search entry opens.
        final JsonObject search = obj.getJsonObject("search");
        tvMaterialSearchArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("search", true);
                bundle.putBoolean("search_feedback", true);
                bundle.putString("title", search.get("title"));//获取页面标题
                bundle.putBoolean("is_get_key_list", true);
                Utils.startAction(getActivity(), search.get("action"), search.get("action_url"), bundle, null);
            }
        });

        // Only when isFinish is set is the result list loaded, using the current filters.
        if (isFinish) {
            ((MaterialPresenter) getController()).loadMaterialList("material/new_list", selectedFilters);
        }
    }

    /**
     * 显示过滤内容
     */
    @Override
    public void bindFilterHeader(JsonObject obj) {
        tvMaterialFilterTitle.setText(obj.get("header"));
        mFilterContentView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Each call builds a new adapter, so earlier result pages are dropped.
        filterContentAdapter = new BaseRvMultiAdapter(obj.getList());
        filterContentAdapter.bindToRecyclerView(mFilterContentView);
        mFilterContentView.setAdapter(filterContentAdapter);
        //内容不满一页时,不让上拉加载更多
        filterContentAdapter.disableLoadMoreIfNotFullPage();
        filterContentAdapter.enableLoadMoreEndClick(true);

        View emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_mine_exam_empty, null);
        filterContentAdapter.setEmptyView(emptyView);
        // The empty-view button is shown only when the response has a "hint"; the hint gives its
        // text and target.
        Button btnEmpty = (Button) emptyView.findViewById(R.id.btn_action_empty);
        btnEmpty.setVisibility(View.VISIBLE);
        final JsonObject hint = obj.getJsonObject("hint");
        if (hint != null) {
            btnEmpty.setText(hint.get("title"));
            btnEmpty.setVisibility(View.VISIBLE);
            btnEmpty.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.startAction(getActivity(), hint.get("action"), hint.get("action_url"));
                }
            });
        } else {
            btnEmpty.setVisibility(View.GONE);
        }

        filterContentAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The uid of the last loaded item is sent as the paging cursor; for example, with
                // 20 items ending in uid "abc" the next page is asked for after "abc". An empty
                // list sends no request.
                List<JsonObject> list = filterContentAdapter.getData();
                if (list.size() > 0) {
                    String lastUid = list.get(list.size() - 1).get("uid");
                    ((MaterialPresenter) getController()).loadMoreFilterResult("material/filterResult", lastUid, selectedFilters);
                }
            }
        });

        //添加过滤titel
        filterList = obj.getList("filter");
        // Old tabs are removed first so that rebinding does not add duplicates and the tabs stay
        // index-aligned with filterList.
        llFilterTabContainer.removeAllViews();
        for (int i = 0; i < filterList.size(); i++) {
            addFilterTab(filterList.get(i), i, filterList.size());
        }
    }

    /**
     * 显示过滤详细的数据
     */
    @Override
    public void appendMaterialItems(JsonObject obj) {
        // An empty page ends load-more; a non-empty page is appended and the adapter is told the
        // load finished.
        if (obj.getList().size() > 0) {
            filterContentAdapter.addData(obj.getList());
            filterContentAdapter.loadMoreComplete();
        } else {
            filterContentAdapter.loadMoreEnd();
        }
    }

    @Override
    public void showFilterItems(JsonObject obj) {
        // The empty view is set after the data, so "空空如也" shows only when the list has no groups.
        LinearLayout llHintView = createMessageLayout("空空如也");
        List<JsonObject> list = obj.getList();
        if (list.size() > 0) {
            // Only the first group carries the "more_*" fields and the current choice's uid.
            list.get(0).put("more_url", obj.get("more_url"));
            list.get(0).put("more_action", obj.get("more_action"));
            list.get(0).put("more_title", obj.get("more_title"));

            JsonObject selected = selectedFilters.get(obj.get("type"));
            if (selected != null) {
                list.get(0).put("uid", selected.get("uid"));
            }

            // Every group gets the filter type, so a tapped option can be traced back to its key
            // in selectedFilters. In each group's data_list, the option whose uid equals the
            // stored choice is checked; with no stored choice, the option with uid "all" is
            // checked.
            for (JsonObject js : list) {
                js.put("type", obj.get("type"));//给js对象设置类型(分类)
                JsonObject filterValue = selectedFilters.get(obj.get("type"));//获取选择的过滤数值
                List<JsonObject> jsonObjects = js.getList("data_list");
                for (int i = 0; i < jsonObjects.size(); i++) {
                    if (filterValue == null && TextUtils.equals(jsonObjects.get(i).get("uid"), "all")) {
                        jsonObjects.get(i).put("isCheck", true);//当没有筛选条件默认选中最上面的
                    }
                    if (filterValue != null && TextUtils.equals(jsonObjects.get(i).get("uid"), filterValue.get("uid"))) {
                        jsonObjects.get(i).put("isCheck", true);
                    }
                }
            }
        }

        popAdapter.setNewData(list);
        popAdapter.setEmptyView(llHintView);
    }


    @Override
    public void showFilterError(JsonObject obj) {
        // Shows the server message, then replaces the loading spinner with a failure message.
        CustomToast.show(obj.get("msg"));
        LinearLayout llHintView = createMessageLayout("加载失败");
        popAdapter.setEmptyView(llHintView);
    }


    @Override
    public void loadData(boolean cleanCache) {
        super.loadData(cleanCache);
        ((MaterialPresenter) getController()).loadMaterialTab("material/new_tab", selectedFilters, true);
    }


    /**
     * 扫一扫页面
     */
    @OnClick(R.id.iv_material_scan)
    public void toScanMaterial(View view) {
        // Opens the scan screen; the click is wired by the view binding, not in this class.
        HsRouter.with(getActivity())
                .to(CustomCaptureActivity.class)
                .start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_material_new, container, false);
        // Status bar height is added as top padding so the title sits below the status bar. The
        // collapsed app bar keeps at least 40dp plus that height, so the title row stays visible.
        int barHeight = ScreenUtils.getSystemDimension(getActivity(), "status_bar_height");
        // Binding must come before anything below touches the view fields.
        unbinder = ButterKnife.bind(this, rootView);
        EventBus.getDefault().register(this);
        initView(rootView);
        llMaterialTopTitleArea.setPadding(0, barHeight, 0, 0);//设置填充
        llAppbarChildView.setMinimumHeight(Utils.dp2px(getActivity(), 40) + barHeight);//设置高度

        updateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Any broadcast with the update action reloads with cleanCache set.
                loadData(true);
            }
        };
        getActivity().registerReceiver(updateReceiver, new IntentFilter("com.zalsaro.anim_broadcast.update_material_top"));

        initViews();
        // Starts a refresh at once, which goes through onRefreshBegin to loadData(false).
        autoRefresh();
        return rootView;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Balances the registration in onCreateView, so each created view registers the receiver
        // once.
        if (updateReceiver != null) {
            getActivity().unregisterReceiver(updateReceiver);
        }
        // After unbind all bound view fields are null, which is why onHiddenChanged checks
        // ptrRefreshLayout.
        unbinder.unbind();
        // Paired with the registration in onCreateView; EventBus throws if the same subscriber is
        // registered twice, so a recreated view needs this call.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // onHiddenChanged can be called after the view has been destroyed and unbound.
        if (hidden && ptrRefreshLayout != null) {
            // Ends any running refresh animation when the fragment is hidden.
            ptrRefreshLayout.refreshComplete();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void toFilterItem(CommenEvent event) {
        // Event 33 carries the option picked in the pop. Null data closes the pop with no change;
        // otherwise the choice is stored, or removed for uid "all", and the data is reloaded.
        // Events 41, 48, 49 and 50 collapse the app bar, reload the tabs with false, reload, or
        // clear every filter and reload, in that order.
        if (event.getCode() == 33) {
            if (event.getData() == null) {
                //无返回数据
                llPopArea.setVisibility(View.GONE);
                updateFilterTabs(-1);
            } else {
                JsonObject filterValue = (JsonObject) event.getData();//点击条目成功返回
                if (TextUtils.equals(filterValue.get("uid"), "all")) {
                    selectedFilters.remove(filterValue.get("type"));
                } else {
                    selectedFilters.put(filterValue.get("type"), filterValue);
                }
                loadData(true);
                llPopArea.setVisibility(View.GONE);
            }
        } else if (event.getCode() == 41) {
            mAppBarLayout.setExpanded(false, true);//移动到指定位置  (顶部)
        } else if (event.getCode() == 48) {
            ((MaterialPresenter) getController()).loadMaterialTab("material/new_tab", selectedFilters, false);
        } else if (event.getCode() == 49) {
            loadData(true);
        } else if (event.getCode() == 50) {
            selectedFilters.clear();
            loadData(true);
        }
    }
}
