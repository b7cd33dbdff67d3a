/*
 * Lists the user's saved sections on top of BaseRecyclerListActivity, with a
 * SectionMarkListController as the controller. The menu text toggles edit mode, which writes
 * show_mode and selected flags into each row's JsonObject and shows a footer with select-all and
 * delete; the adapter redraws from those flags. Delete goes through the controller with the
 * section type taken from the type parameter of the page URL. onSuccess then reloads, and
 * onDataLoaded reapplies the current edit mode to the fresh rows.
 */
package com.zalsaro.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalsaro.R;
import com.zalsaro.common.BaseRecyclerListActivity;
import com.zalsaro.contract.MarkSectionContract;
import com.zalsaro.controller.BaseController;
import com.zalsaro.controller.SectionMarkListController;
import com.zalsaro.event.CommenEvent;
import com.zalsaro.network.JsonObject;
import com.zalsaro.network.UrlHelper;
import com.zalsaro.util.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 自选分栏列表页
 */

public class MarkSectionListActivity extends BaseRecyclerListActivity implements MarkSectionContract.MarkSectionView {
    private boolean editMode;
    private String sourceUrl;
    private Intent intent;
    private String sectionType;

    protected SectionMarkListController createMarkListController() {
        return new SectionMarkListController();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This fixed event is posted on every destroy, whether or not anything was deleted.
        EventBus.getDefault().post(new CommenEvent<>(38));
    }

    @Override
    protected String getMenuText() {
        return "编辑";
    }

    /**
     * 切换编辑状态，编辑时在底部显示全选和删除操作
     */
    public void toggleEditMode() {
        editMode = !editMode;
        // allSelected is reset on each toggle, so entering edit mode always starts with the
        // select-all state off.
        allSelected = false;
        // items is the adapter's own list, captured once. The footer buttons below act on this
        // list, so after a reload they rely on onDataLoaded calling this method again to capture
        // the new one.
        final List<JsonObject> items = adapter.getData();
        if (editMode) {
            // Old footer views are removed first, so repeated entries into edit mode do not stack
            // footers.
            llFootContainer.removeAllViews();
            llFootContainer.setVisibility(View.VISIBLE);
            for (int i = 0; i < items.size(); i++)
                items.get(i).put("show_mode", editMode);
            adapter.notifyDataSetChanged();
            View actionViewGroup = LayoutInflater.from(getActivity()).inflate(R.layout.layout_edit_material, null);
            llFootContainer.addView(actionViewGroup, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            final TextView selectAllButton = (TextView) actionViewGroup.findViewById(R.id.tv_select_all);
            TextView deleteButton = (TextView) actionViewGroup.findViewById(R.id.tv_delete_select);
            selectAllButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    allSelected = !allSelected;
                    for (int i = 0; i < items.size(); i++)
                        items.get(i).put("selected", allSelected);
                    // Example: with 5 rows, selecting all changes the label to "取消全选(5)"; tapping
                    // again clears every row and restores "全选".
                    String tipStr = allSelected ? "取消全选(" + items.size() + ")" : "全选";
                    selectAllButton.setText(tipStr);
                    adapter.notifyDataSetChanged();
                }
            });
            // Delete passes the whole list, with its selected flags, together with the section
            // type to the controller.
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((SectionMarkListController) getController()).deleteMarks(items, sectionType);
                }
            });
        } else {
            // Leaving edit mode also clears every selected flag, so nothing stays marked for the
            // next time edit mode is entered.
            llFootContainer.setVisibility(View.GONE);
            for (int i = 0; i < items.size(); i++) {
                items.get(i).put("show_mode", editMode);
                items.get(i).put("selected", false);
            }
            adapter.notifyDataSetChanged();
        }
        mTvMenuText.setText(editMode ? "取消" : "编辑");
    }

    private boolean allSelected;

    @Override
    protected boolean isMultiType() {
        return false;
    }

    @Override
    protected String getEmptyTypeName() {
        return "define_section_list_type";
    }

    @Override
    protected String getUrl() {
        // Besides returning the URL, this assigns intent and sourceUrl, and loadInitData reads
        // both, so getUrl must run before loadInitData.
        intent = getIntent();
        sourceUrl = intent.getStringExtra("url");
        return sourceUrl;
    }

    @Override
    protected void loadInitData() {
        setTitle(intent.getStringExtra("title"));
        mRvContentList.setBackgroundColor(Utils.getColor(R.color.white));
        // Removes the first item decoration, so the list must already have at least one.
        mRvContentList.removeItemDecoration(mRvContentList.getItemDecorationAt(0));
        mTvMenuText.setVisibility(View.VISIBLE);
        mTvMenuText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleEditMode();
            }
        });
        // The type query parameter of the page URL is the section type that delete sends.
        sectionType = new UrlHelper(sourceUrl).getParams().get("type");
        loadData(true);
    }

    @Override
    public void onSuccess(JsonObject response) {
        // Reloads the list with loadData(true).
        loadData(true);
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void onDataLoaded(JsonObject response) {
        super.onDataLoaded(response);
        // Example: if edit mode was on before a reload, this line turns it off and toggleEditMode
        // turns it back on, rebuilding the footer and flags for the new rows. If it was off, the
        // rows just get show_mode and selected cleared.
        editMode = !editMode;
        toggleEditMode();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MarkSectionListActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("MarkSectionListActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    protected BaseController createController() {
        return createMarkListController();
    }
}
