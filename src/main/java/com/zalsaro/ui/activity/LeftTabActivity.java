/*
 * Shows a two-pane catalogue screen: a list of tabs on the left and a grid of cells for the
 * selected tab on the right. The URL and title come from the launching intent, and the response is
 * routed through onSuccess. Ordinary data clears leftItems and goes to onDataLoaded, which calls
 * parseTabs to fill leftItems and then builds both adapters with the first tab selected. The
 * grid's column count follows the selected tab's columns field, with 0 treated as 1, and tapping a
 * left tab changes it along with the right-hand data.
 */
package com.zalsaro.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalsaro.R;
import com.zalsaro.adapter.LeftListAdapter;
import com.zalsaro.adapter.RightListAdapter;
import com.zalsaro.common.CommonActivity;
import com.zalsaro.entity.LeftTabeEntity;
import com.zalsaro.network.HttpHelper;
import com.zalsaro.network.JsonObject;
import com.zalsaro.network.UrlHelper;
import com.zalsaro.util.Utils;
import com.zalsaro.widget.CustomToast;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class LeftTabActivity extends CommonActivity implements HttpHelper.HttpListener {
    private ListView leftListView;
    private RecyclerView rightRecyclerView;
    private LeftListAdapter leftAdapter = null;
    private RightListAdapter rightAdapter = null;
    private ArrayList<LeftTabeEntity.LeftListEntity> leftItems;
    /**
     * The SpanSizeLookup reads this field each time it is asked, so a change made by a tab tap
     * reaches the lookup without recreating it.
     */
    int spanCount = 0;
    private int selectedIndex = 0;
    private String sourceName;
    private UrlHelper urlHelper;
    private View contentView;
    private GridLayoutManager gridLayoutManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String titleText = getIntent().getStringExtra("title");
        setTitle(TextUtils.isEmpty(titleText) ? "" : titleText);
        initViews();
        // Kept as a field so that loadData(boolean) reuses the same UrlHelper and its parameters
        // on later reloads.
        urlHelper = new UrlHelper(getIntent().getStringExtra("url"));
        loadData(urlHelper);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_left_tab;
    }

    private void initViews() {
        leftListView = (ListView) findViewById(R.id.tab_left);
        rightRecyclerView = (RecyclerView) findViewById(R.id.tab_right);
        leftItems = new ArrayList<>();
    }

    @Override
    public void onSuccess(JsonObject jsonObject, int responseCode) {
        // Cleared only before tabs are rebuilt, so a reload does not append duplicate tabs
        // and the special codes 7 and 123456 keep the tabs already shown.
        if (responseCode == 7) {
            // Code 7 opens the share dialog and passes this activity as its listener, so share
            // results come back through onSuccess too.
            Utils.showShareDialog(getActivity(), contentView, jsonObject, this, "app", sourceName);
        } else if (responseCode == Utils.TYPE_SHARE_REPORT) {

            CustomToast.show(jsonObject.get("msg"));
        } else {
            leftItems.clear();
            onDataLoaded(jsonObject);
        }
    }

    @Override
    public boolean onFinish(int responseCode) {
        // Runs on every finish the helper reports, whatever the response code, and returns false.
        showLoadError();
        return false;
    }

    @Override
    public boolean onError(JsonObject jsonObject, int responseCode, boolean netError) {
        return false;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void onDataLoaded(JsonObject jsonObject) {
        super.onDataLoaded(jsonObject);

        // leftItems must hold at least one tab: index 0 is read below for the span and for the
        // right-hand data, and an empty list makes get(0) throw.
        parseTabs(jsonObject);
        leftAdapter = new LeftListAdapter(leftItems, this);
        leftAdapter.setSelectedPosition(0);
        // Every load resets the selection to the first tab, even if another tab was chosen before
        // the reload.
        selectedIndex = 0;

        // Example: a first tab with columns 3 gives a three-column grid, while columns 0 gives one
        // column, because GridLayoutManager needs a span of at least 1.
        if (leftItems.get(selectedIndex).getColumns() == 0) {
            spanCount = 1;
        } else
            spanCount = leftItems.get(selectedIndex).getColumns();

        rightAdapter = new RightListAdapter(leftItems.get(0).getDataList(), this);
        rightRecyclerView.setAdapter(rightAdapter);
        rightAdapter.setOnRecyclerItemClickListener(new RightListAdapter.OnRecyclerItemClickListener() {
            @Override
            public void onItemClick(View v, int position, String action, String link) {
                // Tapping a cell without an action does nothing; otherwise Utils.startAction
                // receives the action and the link.
                if (!TextUtils.isEmpty(action)) {
                    Utils.startAction(LeftTabActivity.this, action, link);
                }

            }
        });
        Log.d("columnssss", spanCount + "");
        gridLayoutManager = new GridLayoutManager(this, spanCount);

        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The adapter decides how many of the current spanCount columns each cell takes.
                return rightAdapter.getSpanSize(position, spanCount);
            }
        });
        rightRecyclerView.setLayoutManager(gridLayoutManager);
        leftListView.setAdapter(leftAdapter);
        leftListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (leftItems.get(position).getColumns() == 0) {
                    spanCount = 1;
                } else {
                    spanCount = leftItems.get(position).getColumns();
                }
                // The span is changed on the existing layout manager before the new data is set,
                // so the new cells are laid out with the new column count.
                gridLayoutManager.setSpanCount(spanCount);
                leftAdapter.setSelectedPosition(position);
                selectedIndex = position;
                rightAdapter.setData(leftItems.get(selectedIndex).getDataList());
            }
        });
    }

    /**
     * Appends one tab per top-level entry, each with its data_list items as right-hand cells;
     * relies on onSuccess having cleared leftItems first.
     */
    private void parseTabs(JsonObject jsonObject) {

        //一级目录数据轮询
        for (JsonObject jo : jsonObject.getList()) {
            LeftTabeEntity.LeftListEntity entity = new LeftTabeEntity.LeftListEntity();
            entity.setColumns(jo.getInt("columns"));
            entity.setEditTime(jo.getInt("edit_time"));
            entity.setHeader(jo.get("header"));
            entity.setImgRatio(jo.getFloat("img_ratio"));
            entity.setUid(jo.get("uid"));

            entity.setTabId(jo.get("tab_id"));
            entity.setStatus(jo.getInt("status"));
            entity.setSpaceType(jo.getInt("space_type"));
            entity.setShowType(jo.get("show_type"));
            entity.setRemark(jo.get("remark"));
            entity.setPriority(jo.getInt("priority"));
            entity.setNextPos(jo.getInt("next_pos"));
            entity.setMoreUrl(jo.get("more_url"));
            entity.setMoreAction(jo.get("more_action"));
            //二级目录数据轮询
            ArrayList<LeftTabeEntity.LeftListEntity.RightListEntity> temp = new ArrayList<>();

            // Each tab's cells come from its own data_list and are copied field by field into
            // RightListEntity objects in server order.
            List<JsonObject> dataList = jo.getList("data_list");
            for (JsonObject item : dataList) {
                LeftTabeEntity.LeftListEntity.RightListEntity right = new LeftTabeEntity.LeftListEntity.RightListEntity();
                right.setAction(item.get("action"));
                right.setValue2(item.get("value2"));
                right.setValue1(item.get("value1"));
                right.setTitle(item.get("title"));
                right.setTimeSpan(item.getInt("time_span"));
                right.setMessage(item.get("message"));
                right.setImage(item.get("image"));
                right.setColor(item.get("color"));
                right.setActionUrl(item.get("action_url"));
                temp.add(right);
            }
            entity.setDataList(temp);

            // Tabs are appended in the order the server lists them, which is also their position
            // in the left list.
            leftItems.add(entity);
        }
    }

    @Override
    public void loadData(boolean showLoading) {
        super.loadData(showLoading);
        if (showLoading) {
            // A reload that shows loading adds data_ver 0 to the shared urlHelper before the
            // request is sent.
            urlHelper.addParam("data_ver", 0);
        }
        new HttpHelper(this).request(urlHelper, this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Page start and page end use the same name, so analytics can pair them.
        MobclickAgent.onPageEnd("LeftTabActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("LeftTabActivity");
        MobclickAgent.onResume(this);
    }
}
