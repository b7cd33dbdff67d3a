/*
 * Three-column grid of the user's material items, loaded from the "url" extra, with an edit mode
 * toggled by the menu text. In edit mode the footer with select-all and delete appears, items
 * become draggable and the back button is hidden. Leaving edit mode disables dragging, restores
 * the back button and asks MineMaterialPresenter to save the current order. setAllItemsChecked
 * writes "isCheck" and "type" into each item, with type 1 while the footer is visible. The list
 * reloads on every onResume and after a successful delete, and finish posts an EventBus event.
 */
package com.zalsaro.ui.activity;

import android.graphics.Color;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.blankj.utilcode.util.VibrateUtils;
import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback;
import com.chad.library.adapter.base.listener.OnItemDragListener;
import com.zalsaro.R;
import com.zalsaro.common.BaseRecyclerListActivity;
import com.zalsaro.contract.MineMaterialContract;
import com.zalsaro.controller.BaseController;
import com.zalsaro.controller.MineMaterialPresenter;
import com.zalsaro.event.CommenEvent;
import com.zalsaro.network.JsonObject;
import com.zalsaro.util.Utils;
import com.zalsaro.widget.CustomToast;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 我的资料activity
 */

public class MineMaterialActivity extends BaseRecyclerListActivity implements MineMaterialContract.MineMaterialView {
    /**
     * Cached by getUrl and returned by getLoadMoreUrl, so it stays null until getUrl has run.
     */
    private String url;
    private ItemTouchHelper itemTouchHelper;//item条目触摸帮助类
    private TextView selectAllView;
    /**
     * Tracks whether select-all is on; only setAllItemsChecked changes it, and the select-all
     * click flips it.
     */
    private boolean allSelected;
    /**
     * 返回列表
     *
     * @return 网络请求的地址拼接
     */
    @Override
    protected String getUrl() {
        url = getIntent().getStringExtra("url");
        return url;
    }

    /**
     * 获取菜单显示的文字
     *
     * @return 显示的文字
     */
    @Override
    protected String getMenuText() {
        return "资料管理";
    }

    /**
     * 设置titlebar的标题
     *
     * @return 标题文字
     */
    @Override
    protected String getTitleText() {
        return "我的资料";
    }

    @Override
    protected void loadInitData() {
        // Every item takes a span of 1, so each cell fills exactly one of the three grid columns.
        adapter.setSpanSizeLookup(new BaseQuickAdapter.SpanSizeLookup() {
            @Override
            public int getSpanSize(GridLayoutManager gridLayoutManager, int i) {
                return 1;
            }
        });
        mRvContentList.setPadding(0, Utils.dp2px(this, 10.0F), 0, Utils.dp2px(this, 10.0F));
        mRvContentList.setBackgroundColor(Color.WHITE);
        mTvMenuText.setVisibility(View.VISIBLE);
        // The footer is inflated without a parent, which is why explicit full-width, wrap-height
        // layout params are set before adding it.
        View deleteRoot = LayoutInflater.from(this).inflate(R.layout.layout_bottom_delete, null);
        selectAllView = (TextView) deleteRoot.findViewById(R.id.tv_select_all);
        TextView deleteSelectView = (TextView) deleteRoot.findViewById(R.id.tv_select_delete);
        deleteRoot.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        llFootContainer.addView(deleteRoot);

        selectAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The footer is only visible in edit mode, so type is 1 here, and isCheck flips:
                // if not everything is selected, every item becomes checked; otherwise every item
                // is unchecked.
                setAllItemsChecked(1, !allSelected ? 1 : 0);
            }
        });
        // The presenter receives the whole adapter list, with each item's isCheck flag, rather
        // than a pre-filtered selection.
        deleteSelectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MineMaterialPresenter) getController()).deleteSelected(adapter.getData());
            }
        });
        // The footer starts hidden, so the first data load marks the items with type 0, meaning
        // not in edit mode.
        llFootContainer.setVisibility(View.GONE);

        // The touch helper is created here but attached to the list only when edit mode is
        // entered.
        ItemDragAndSwipeCallback itemDragAndSwipeCallback = new ItemDragAndSwipeCallback(((BaseItemDraggableAdapter) adapter));
        itemTouchHelper = new ItemTouchHelper(itemDragAndSwipeCallback);
        ((BaseItemDraggableAdapter) adapter).setOnItemDragListener(new OnItemDragListener() {
            @Override
            public void onItemDragStart(RecyclerView.ViewHolder viewHolder, int pos) {
                // Gives a 100 ms vibration as drag feedback, and turns off pull-to-refresh until
                // onItemDragEnd turns it back on, so the vertical drag is not taken as a refresh
                // gesture.
                VibrateUtils.vibrate(100L);
                refreshLayout.setEnabled(false);
                // setElevation and setTranslationZ exist only from API 21, so older devices skip
                // the raised look while dragging.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // 拖拽的时候，给item一个默认的背景
                    viewHolder.itemView.setBackgroundResource(R.drawable.bg_gray_selected);
                    viewHolder.itemView.setElevation(8.0F);
                    viewHolder.itemView.setTranslationZ(100.0F);
                }
            }

            @Override
            public void onItemDragMoving(RecyclerView.ViewHolder viewHolder, int i, RecyclerView.ViewHolder viewHolder1, int i1) {

            }

            @Override
            public void onItemDragEnd(RecyclerView.ViewHolder viewHolder, int i) {
                refreshLayout.setEnabled(true);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // 拖拽结束，恢复item的背景
                    viewHolder.itemView.setBackgroundColor(Color.WHITE);
                    viewHolder.itemView.setElevation(0.0F);
                    viewHolder.itemView.setTranslationZ(0.0F);
                }
            }
        });
    }

    /**
     * 处理条目的全选与不全选
     */
    private void setAllItemsChecked(int type, int isCheck) {
        // Each element is cast to JsonObject, so the adapter data must hold only JsonObject items.
        List list = adapter.getData();
        // For example, setAllItemsChecked(1, 1) sets allSelected to true, changes the label to
        // "取消全选" and writes isCheck 1 and type 1 into every item.
        allSelected = isCheck == 1;
        selectAllView.setText(allSelected ? "取消全选" : "全选");
        for (int i = 0; i < list.size(); i++) {
            ((JsonObject) list.get(i)).put("isCheck", isCheck);
            ((JsonObject) list.get(i)).put("type", type);
        }

        // A full refresh is used because every item's flags may have changed.
        adapter.notifyDataSetChanged();
    }


    @Override
    protected void onResume() {
        super.onResume();
        //刷新页面
        loadData(true);
    }

    /**
     * 获取到控制器
     *
     * @return 返回控制器
     */
    @Override
    protected BaseController createController() {
        return createMaterialPresenter();
    }

    /**
     * 获取到LayoutManager
     *
     * @return 返回布局管理者
     */
    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new GridLayoutManager(this, 3);
    }

    /**
     * 获取控制器
     *
     * @return MineMaterialPresenter
     */
    protected MineMaterialPresenter createMaterialPresenter() {
        return new MineMaterialPresenter();
    }


    @Override
    public void finish() {
        super.finish();
        // Posts a CommenEvent with code 49 on the default EventBus every time this screen
        // finishes, including after a back press.
        EventBus.getDefault().post(new CommenEvent<>(49));
    }

    @Override
    public void onDataLoaded(JsonObject page) {
        super.onDataLoaded(page);
        // After each load all checks are cleared, and type follows the current mode, so a reload
        // after a delete keeps the edit layout but drops the old selection. The menu click handler
        // is re-set on every load.
        setAllItemsChecked(llFootContainer.getVisibility() == View.VISIBLE ? 1 : 0, 0);
        mTvMenuText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The footer's visibility is the single source of the mode; every check below
                // reads it after this toggle.
                llFootContainer.setVisibility(llFootContainer.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                mTvMenuText.setText(llFootContainer.getVisibility() == View.VISIBLE ? "完成" : "资料管理");
                if (llFootContainer.getVisibility() == View.VISIBLE) {
                    // Attaching is repeated on each entry into edit mode, and the adapter's drag
                    // is enabled with this same helper.
                    itemTouchHelper.attachToRecyclerView(mRvContentList);
                    ((BaseItemDraggableAdapter) adapter).enableDragItem(itemTouchHelper);// 让Item可以拖拽
                    setBackVisible(false);
                } else {
                    ((BaseItemDraggableAdapter) adapter).disableDragItem();// 让Item不可以拖拽
                    setBackVisible(true);
                    ((MineMaterialPresenter) getController()).saveOrder(adapter.getData());
                }
                // Every toggle clears all checks and resets allSelected, so a selection never
                // carries across modes.
                setAllItemsChecked(llFootContainer.getVisibility() == View.VISIBLE ? 1 : 0, 0);
            }
        });
    }

    @Override
    public void onDeleteSuccess(JsonObject page) {
        CustomToast.show(page.get("msg"));
        // A successful delete reloads from the first page, so removed items disappear and the
        // checks reset through onDataLoaded.
        loadData(true);
    }

    @Override
    public void onDeleteError(JsonObject data) {
        CustomToast.show(data.get("msg"));
    }

    @Override
    protected void fillLoadMoreParams(Map params, JsonObject lastData) {
        super.fillLoadMoreParams(params, lastData);
        // Paging sends the last item's uid as last_id, on top of whatever the base class already
        // put into params.
        params.put("last_id", lastData.get("uid"));
    }

    @Override
    protected boolean isMultiType() {
        return false;
    }

    @Override
    protected boolean isLoadMoreEnabled() {
        return true;
    }

    @Override
    protected String getEmptyTypeName() {
        return "mine_material";
    }

    @Override
    protected String getLoadMoreUrl() {
        return url;
    }
}
