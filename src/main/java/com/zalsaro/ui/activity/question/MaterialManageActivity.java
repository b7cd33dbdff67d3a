/*
 * Lets the user edit an ordered list of selected materials next to a list of suggested ones, and
 * save it to the server. A request to the intent's url fills both lists, and items already
 * selected are dropped from the suggestions. Rows then move between the two adapters through their
 * add and remove buttons, are reordered by dragging, or are put at the top from search results or
 * a code-53 EventBus event. Each such edit sets modified, which goBack checks before leaving.
 * Saving sends each selected id with its position as priority to the same url, sends two update
 * broadcasts and closes the screen.
 */
package com.zalsaro.ui.activity.question;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalsaro.R;
import com.zalsaro.adapter.DragListAdapter;
import com.zalsaro.common.CommonActivity;
import com.zalsaro.entity.SelectResult;
import com.zalsaro.event.CommenEvent;
import com.zalsaro.network.HttpHelper;
import com.zalsaro.network.JsonObject;
import com.zalsaro.network.UrlHelper;
import com.zalsaro.router.HsRouter;
import com.zalsaro.ui.activity.general.CustomCaptureActivity;
import com.zalsaro.ui.activity.general.SearchActivity;
import com.zalsaro.util.Utils;
import com.zalsaro.widget.CommonSearchView;
import com.zalsaro.widget.CustomDialog;
import com.zalsaro.widget.CustomToast;
import com.zalsaro.widget.DragListView;
import com.zalsaro.widget.ImageTextView;
import com.zalsaro.widget.MyScrollView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * 资料管理
 */

public class MaterialManageActivity extends CommonActivity implements HttpHelper.HttpListener {


    /**
     * Drag-reorderable list of the chosen materials; updateSelectedHeight sets its height so every
     * row fits.
     */
    private DragListView selectedList;
    private ListView suggestList;
    /**
     * Receives the drag state from DragMaterialAdapter.onDragStateChanged through setScroll, so
     * page scrolling can follow whether a row is being dragged.
     */
    private MyScrollView scrollView;
    /**
     * Null until the first non-empty response arrives. submitMaterials checks for that, while the
     * edit, scan and height methods expect it to be set.
     */
    private DragMaterialAdapter materialAdapter;
    private SuggestAdapter suggestAdapter;
    private Button addButton;
    /**
     * Intent extra 'url'. It is used both to load the lists and, with a 'list' parameter added, to
     * save them.
     */
    private String url;
    private String subjectId;
    private TextView selectedHint, suggestHint, noSelectHint;
    private UrlHelper urlHelper;
    /**
     * Copied from the response's 'has_more' flag. It decides whether the save button is visible
     * and whether tapping the empty hint opens search.
     */
    private boolean hasMore;
    /**
     * Type tag for the save request. onSuccess treats any response with this type as a save and
     * any other type as page data.
     */
    private int saveRequestType = 1;
    private LinearLayout dataLayout;
    /**
     * Set by every edit to either list, by a drag reorder, and by a scan or search insert.
     * goBack reads it to decide whether to ask before leaving.
     */
    private boolean modified = false;

    /**
     * 从推荐列表中把已添加的资料去掉
     */
    private void excludeSelected(List<JsonObject> selected,
                                 List<JsonObject> result) {
        // For each selected item, removes the first suggestion with the same material_id, changing
        // result in place and leaving selected as it is. The break right after the removal stops
        // the inner loop before it reads past the shortened list, and resultSize is read again for
        // each selected item for the same reason. Only one match is removed per selected item.
        // Example: selected ids [a, c] and suggestions [a, b, c] leave [b].
        int selectSize = selected.size();
        for (int i = 0; i < selectSize; i++) {
            JsonObject selectedItem = selected.get(i);
            int resultSize = result.size();
            for (int j = 0; j < resultSize; j++) {
                JsonObject suggestion = result.get(j);
                if (selectedItem.get("material_id")
                        .equals(suggestion.get("material_id"))) {
                    result.remove(suggestion);
                    break;
                }
            }
        }
    }

    /**
     * Opens SearchActivity for materials with request code 0; the picked items come back through
     * the default branch of onActivityResult.
     */
    private void openSearch() {
        Intent intent = new Intent(getActivity(), SearchActivity.class);
        intent.putExtra("title",
                getString(R.string.search_title_material));
        intent.putExtra("hint",
                getString(R.string.search_hint_material));
        intent.putExtra("url", "material/search");
        startActivityForResult(intent, 0);
    }

    /**
     * Saves the current order of the selected list. The loading indicator is shown first and
     * hidden again if no data was ever loaded. Otherwise the reply comes to onSuccess tagged with
     * saveRequestType, and that closes the screen.
     */
    private void submitMaterials() {
        showLoading();
        if (materialAdapter == null) {
            CustomToast.show(
                    "您还未选择任何资料！");
            hideLoading();
            return;
        }
        List<JsonObject> list = materialAdapter.getSelectedMaterials();
        // A new UrlHelper is built from url instead of reusing urlHelper, so the 'list' parameter
        // is not added to the helper that loadData sends again on reload.
        UrlHelper uh = new UrlHelper(url);
        uh.addParam("list", list);
        HttpHelper h = new HttpHelper(saveRequestType,
                MaterialManageActivity.this);
        h.request(uh, MaterialManageActivity.this);
    }

    /**
     * Adapter for the selected list. Its rows live in the inherited data list, and the order of
     * that list is the order that gets saved.
     */
    public class DragMaterialAdapter extends DragListAdapter {

        public DragMaterialAdapter(Context c, List<JsonObject> list) {
            super(list);
        }

        @Override
        public void onDragStateChanged(boolean isDraging) {
            super.onDragStateChanged(isDraging);
            scrollView.setScroll(isDraging);
        }

        /**
         * Builds the save payload with one object per row holding only material_id and priority,
         * where priority is the row index. Example: rows [x, y, z] become priorities 0, 1 and 2.
         */
        public List<JsonObject> getSelectedMaterials() {

            List<JsonObject> materials = new ArrayList<JsonObject>();
            for (int i = 0; i < getCount(); i++) {
                JsonObject material = getDataList().get(i);
                JsonObject jo = new JsonObject();
                jo.put("material_id", material.get("material_id"));
                jo.put("priority", materials.size());
                materials.add(jo);
            }
            return materials;
        }

        /**
         * Gives null for a position past the end instead of throwing.
         */
        public JsonObject getItemAt(int position) {
            return position >= dataList.size() ? null : dataList.get(position);
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        @SuppressLint("InflateParams")
        public View getView(final int position, View v, ViewGroup parent) {
            // A new row is inflated on every call and the passed-in view is ignored, so
            // updateSelectedHeight can call getView with null to get a view to measure.
            v = getInflater().inflate(R.layout.list_line_board_selected, null);

            final JsonObject item = getItemAt(position);

            // 资料名称
            TextView name = (TextView) v.findViewById(R.id.name);
            name.setText(item.get("title"));
            // 别名
            TextView alias = (TextView) v.findViewById(R.id.alias);
            alias.setVisibility(View.GONE);
            // 编辑
            ImageTextView edit = (ImageTextView) v
                    .findViewById(R.id.edit);
            edit.setVisibility(View.GONE);
            // 删除
            ImageTextView delete = (ImageTextView) v
                    .findViewById(R.id.delete);
            delete.setStyle(R.drawable.menu_normal_delete,
                    getString(R.string.image_text_normal_remove),
                    R.color.text_color_note, 0);
            // Removing moves the row's item to the end of the suggestions. Both lists are then
            // refreshed and both heights and the empty hint recomputed, since both list sizes
            // changed. The position is the one bound when this row was built.
            delete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 改变修改标识
                    modified = true;

                    // 从已添加中删除
                    getDataList().remove(position);
                    // 添加到备用列表中
                    suggestAdapter.getItems().add(item);
                    // 刷新备用
                    suggestAdapter.notifyDataSetChanged();
                    // 刷新已添加
                    notifyDataSetChanged();
                    // 计算页面高度
                    updateSelectedHeight();
                    updateEmptyHint();
                    updateSuggestHeight();
                }
            });
            // The inherited changed flag marks the page as modified once it is true; this code
            // only ever sets modified and never clears it.
            if (changed) {
                modified = changed;
            }
            // 如果被拖动元素的位置在当前处理项位置，并且该元素没有曾经被显示过的话，隐藏该View
            if (position == hiddenPosition && !hiddenItemShown) {
                ((LinearLayout) v.findViewById(R.id.container))
                        .setVisibility(View.INVISIBLE);
            } else {
                ((LinearLayout) v.findViewById(R.id.container))
                        .setVisibility(View.VISIBLE);
            }
            // 设置动画，与拖动手势的滑动同步
            if (dragDirection == 1) {
                // With dragDirection 1, each row after hiddenPosition starts a move of one
                // itemHeight upward.
                if (position > hiddenPosition) {
                    v.startAnimation(createMoveAnimation(0, -itemHeight));
                }
            } else if (dragDirection == 0) {
                // With dragDirection 0, each row before hiddenPosition moves one itemHeight
                // downward; any other direction starts no animation.
                if (position < hiddenPosition) {
                    v.startAnimation(createMoveAnimation(0, itemHeight));
                }
            }
            return v;
        }
    }

    /**
     * Adapter for suggested materials. It keeps a reference to the list it is given, so
     * excludeSelected and the selected list's remove button change its rows directly and then call
     * notifyDataSetChanged.
     */
    public class SuggestAdapter extends BaseAdapter {

        private List<JsonObject> items;

        public SuggestAdapter(List<JsonObject> items) {
            setItems(items);
        }

        public JsonObject getItemAt(int position) {
            return items.get(position);
        }

        public List<JsonObject> getItems() {
            return items;
        }

        /**
         * A null list is replaced by an empty one, so getCount and getItemAt need no null checks.
         */
        public void setItems(List<JsonObject> items) {
            if (items != null) {
                this.items = items;
            } else {
                this.items = new ArrayList<JsonObject>();
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View v, ViewGroup parent) {

            View view = v;
            // Reuses the given view when there is one; updateSuggestHeight passes null, so it
            // always gets a fresh view to measure.
            if (view == null) {
                view = getInflater().inflate(
                        R.layout.list_line_board_suggest, parent, false);
            }

            final JsonObject item = getItemAt(position);

            TextView suggest = (TextView) view
                    .findViewById(R.id.suggest);
            suggest.setText(item.get("title"));

            ImageTextView add = (ImageTextView) view
                    .findViewById(R.id.suggest_add);
            add.setStyle(R.drawable.suggest_item_add,
                    getString(R.string.board_manage_suggest_add),
                    R.color.text_color_default, 2);
            // Adding takes the suggestion out at its bound position and appends it to the end of
            // the selected list, then refreshes both lists, both heights and the empty hint.
            add.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 设置已编辑标识
                    modified = true;
                    // 从备用中移除
                    items.remove(position);
                    // 添加到已添加列表
                    materialAdapter.getDataList().add(item);
                    // 刷新已添加列表
                    materialAdapter.notifyDataSetChanged();
                    // 刷新备用列表
                    notifyDataSetChanged();
                    // 重新计算页面高度
                    updateSelectedHeight();
                    updateEmptyHint();
                    updateSuggestHeight();
                }
            });

            return view;
        }

    }

    /**
     * Sets suggestList's height to the sum of each row's measured height plus one divider per gap
     * between rows, so the whole list is laid out inside the page's scroll view. Example: three
     * rows of 120 px with a 2 px divider give 360 + 2 × 2 = 364. When no suggestions are left, the
     * hint and the whole suggestion section are hidden.
     */
    private void updateSuggestHeight() {
        // 计算建议列表高度
        int suggestTotal = 0;
        for (int i = 0, len = suggestAdapter.getCount(); i < len; i++) {
            View view = suggestAdapter.getView(i, null, suggestList);
            // measure(0, 0) passes unspecified width and height specs, so each row reports its
            // natural size.
            view.measure(0, 0);
            suggestTotal += view.getMeasuredHeight();

        }
        // 设置参数
        android.view.ViewGroup.LayoutParams params = suggestList
                .getLayoutParams();
        int dividerHeight = suggestList.getDividerHeight()
                * (suggestList.getCount() - 1);
        params.height = suggestTotal + dividerHeight;
        suggestList.setLayoutParams(params);
        // 设置是否空
        suggestHint
                .setVisibility(suggestAdapter.getCount() > 0 ? View.VISIBLE
                        : View.GONE);
        findViewById(R.id.suggest_layout).setVisibility(
                suggestAdapter.getCount() > 0 ? View.VISIBLE : View.GONE);

    }

    private void updateEmptyHint() {
        // 是否显示空白提示信息
        if (materialAdapter.getDataList().size() > 0) {
            noSelectHint.setVisibility(View.GONE);
        } else {
            noSelectHint.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.layout_content_manager;
    }

    @Override
    public void onSuccess(JsonObject json, int type) {
        // subject_id is read from every response but is only used in the save branch's broadcast.
        subjectId = json.get("subject_id");
        // A save reply tells other screens to refresh through two broadcasts, the first carrying
        // subject_id. It then shows the server's msg and closes. Any other reply is treated as
        // list data.
        if (type == saveRequestType) {
            // 更改顶部资料
            Intent intent = new Intent(
                    "com.zalsaro.anim_broadcast.update_material_top");
            intent.putExtra("subject_id", subjectId);
            sendBroadcast(intent);
            // 更改最下方资料
            sendBroadcast(new Intent(
                    "com.zalsaro.anim_broadcast.update_material"));

            CustomToast.show(json.get("msg"));

            finish();
        } else {
            onDataLoaded(json);
        }
    }

    @Override
    public boolean onFinish(int type) {
        showLoadError();
        return false;
    }

    @Override
    public boolean onError(JsonObject json, int type, boolean netError) {
        return false;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void onDataLoaded(JsonObject json) {

        // A null or empty response changes nothing, so whatever lists are already on screen stay
        // as they are.
        if (json != null && json.length() != 0) {
            hasMore = json.getBool("has_more");
            if (hasMore) {
                // The button shown or hidden here is the save button that onCreate wires to
                // submitMaterials.
                addButton.setVisibility(View.VISIBLE);
            } else {
                addButton.setVisibility(View.GONE);
            }
            // 显示全部元素
            dataLayout.setVisibility(View.VISIBLE);
            // 已选资料
            List<JsonObject> selectMaterials = json.getList();
            // 推荐资料
            List<JsonObject> suggestMaterials = json.getList("materials");
            // 从推荐资料中将已有资料去掉
            excludeSelected(selectMaterials, suggestMaterials);
            // The selected rows come from the response's default list and the suggestions from
            // 'materials'. Both adapters are replaced on each load, so a reload brings back the
            // server's lists in place of any unsaved rows.
            materialAdapter = new DragMaterialAdapter(this, selectMaterials);
            selectedList.setAdapter(materialAdapter);
            suggestAdapter = new SuggestAdapter(suggestMaterials);
            suggestList.setAdapter(suggestAdapter);
            // 计算已选高度
            updateSelectedHeight();
            // 计算建议高度
            updateSuggestHeight();
            // 刷新空白提示信息
            updateEmptyHint();

            scrollView.smoothScrollTo(0, 20);
        }
    }

    /**
     * 计算页面高度
     */
    public void updateSelectedHeight() {
        // 计算已选列表高度

        int selectTotal = 0;
        // Sizes the selected list the same way as updateSuggestHeight: each row comes from a fresh
        // getView call, is measured with no constraints and added up, then a divider is added for
        // each of the count − 1 gaps. It needs materialAdapter to be set.
        for (int i = 0, len = materialAdapter.getCount(); i < len; i++) {
            View view = materialAdapter.getView(i, null, selectedList);
            view.measure(0, 0);
            selectTotal += view.getMeasuredHeight();

        }
        // 设置参数
        android.view.ViewGroup.LayoutParams params = selectedList
                .getLayoutParams();
        int dividerHeight = selectedList.getDividerHeight()
                * (selectedList.getCount() - 1);
        params.height = selectTotal + dividerHeight;
        selectedList.setLayoutParams(params);
    }

    @Override
    public void loadData(boolean force) {
        // The base load runs first, then the page request is sent to urlHelper with a helper built
        // without a type argument. Its reply comes back through onSuccess.
        super.loadData(force);
        new HttpHelper(this).request(urlHelper,
                MaterialManageActivity.this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getScanResult(CommenEvent commenEvent) {
        // Only events with code 53 are handled. Their data is cast to a SelectResult list, and a
        // null or empty list is ignored.
        if (commenEvent.getCode() == 53) {
            final ArrayList<SelectResult> selected = (ArrayList<SelectResult>) commenEvent
                    .getData();
            if (selected == null || selected.size() <= 0) {
                return;
            }
            // Collects the material_id of each selected row, keeps only the scanned results whose
            // id is not among them, and turns each kept result into a title/material_id object;
            // toList then hands them over as a single list. No scheduler is set, so the chain runs
            // synchronously on the main thread that delivered the event.
            Observable
                    .from(materialAdapter.getDataList())
                    .map(new Func1<JsonObject, String>() {

                        @Override
                        public String call(JsonObject json) {
                            return json.get("material_id");
                        }
                    }).toList()
                    .flatMap(new Func1<List<String>, Observable<SelectResult>>() {

                        @Override
                        public Observable<SelectResult> call(final List<String> existIds) {
                            return Observable
                                    .from(selected)
                                    .filter(new Func1<SelectResult, Boolean>() {

                                        @Override
                                        public Boolean call(SelectResult result) {
                                            return !existIds.contains(result
                                                    .getId());
                                        }

                                    });
                        }
                    }).map(new Func1<SelectResult, JsonObject>() {

                @Override
                public JsonObject call(SelectResult selectResult) {
                    String materialId = selectResult.getId();
                    String materialTitle = selectResult.getTitle();
                    JsonObject jo = new JsonObject();
                    jo.put("title", materialTitle);
                    jo.put("material_id", materialId);
                    return jo;
                }
            }).toList().subscribe(new Action1<List<JsonObject>>() {

                @Override
                public void call(List<JsonObject> list) {

                    // 添加到已选列表第一个位置
                    materialAdapter.getDataList().addAll(0, list);
                    // 从推荐列表中去掉已添加的资料
                    excludeSelected(list, suggestAdapter.getItems());
                    suggestAdapter.notifyDataSetChanged();
                    // 刷新列表
                    materialAdapter.notifyDataSetChanged();

                    CustomToast.show("已添加");
                    // 修改标识
                    modified = true;
                    // 刷新页面
                    updateEmptyHint();
                    updateSelectedHeight();
                    updateSuggestHeight();

                    // 设置已修改标记
                    modified = true;
                }

            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {

                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled. Request code 100 reloads both lists. Any other code,
        // including 0 from openSearch, reads a 'selectResult' list and inserts it.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 100:
                    loadData(true);
                    break;
                default:
                    if (data != null) {
                        ArrayList<SelectResult> selected = data
                                .getParcelableArrayListExtra("selectResult");
                        if (selected != null && selected.size() > 0) {
                            for (SelectResult result : selected) {
                                String materialId = result.getId();
                                String materialTitle = result.getTitle();
                                JsonObject jo = new JsonObject();
                                jo.put("title", materialTitle);
                                jo.put("material_id", materialId);
                                // 添加到已选列表第一个位置
                                materialAdapter.getDataList().add(0, jo);
                            }
                            // 从推荐列表中去掉已添加的资料
                            excludeSelected(materialAdapter.getDataList(),
                                    suggestAdapter.getItems());
                            suggestAdapter.notifyDataSetChanged();
                            // 刷新列表
                            materialAdapter.notifyDataSetChanged();

                            // 修改标识
                            modified = true;
                            // 刷新页面
                            updateEmptyHint();
                            updateSelectedHeight();
                            updateSuggestHeight();

                            // 设置已修改标记
                            modified = true;
                        }
                    }
                    break;
            }
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_manage_material);
        // Registered here and unregistered in onDestroy, so getScanResult only gets events between
        // those two calls.
        EventBus.getDefault().register(this);
        // The title's right button opens CustomCaptureActivity with type 'add_material', and its
        // scan icon is drawn above the button text.
        setRightButton("扫码关注资料", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HsRouter.with(getActivity())
                        .putExtra("type", "add_material")
                        .to(CustomCaptureActivity.class)
                        .start();
            }
        });
        menuTextView.setTextSize(Utils.pxToSp(getActivity(), 26));
        Drawable drawable = getResources().getDrawable(R.drawable.ic_material_scan_icon);
        if (drawable != null) {
            // The bounds are inset 2 dp on the left and right and start 4 dp down at the top,
            // while the bottom stays at the intrinsic height, so the icon is drawn smaller than
            // its natural size; setCompoundDrawables uses these bounds as given.
            drawable.setBounds(Utils.dp2px(getActivity(),2), Utils.dp2px(getActivity(),4), drawable.getIntrinsicWidth() - Utils.dp2px(getActivity(),2), drawable.getIntrinsicHeight());
        }
        menuTextView.setCompoundDrawables(null, drawable, null, null);

        showNotice(getString(R.string.notice_course_manage), true);

        // Read before urlHelper is built, and read again by every submitMaterials call.
        url = getIntent().getStringExtra("url");

        // 搜索资料
        CommonSearchView searchView = (CommonSearchView) findViewById(R.id.search_view);
        searchView.setHint(R.string.btn_search_material);
        searchView.setClickMode(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                openSearch();
            }
        });

        // 保存
        addButton = (Button) findViewById(R.id.btn_add);
        addButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                submitMaterials();
            }
        });

        selectedHint = (TextView) findViewById(R.id.selected_hint);
        suggestHint = (TextView) findViewById(R.id.suggest_hint);
        selectedHint.setText(R.string.hint_selected_material);
        suggestHint.setText(R.string.hint_suggest_material);

        // 无选中元素提示
        noSelectHint = (TextView) findViewById(R.id.noselect);
        noSelectHint.setText("您还没有添加资料");
        // Tapping the empty-list hint opens search only while hasMore is true.
        noSelectHint.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 是否更多
                if (hasMore) {
                    // 搜索
                    openSearch();
                }
            }
        });

        // 滚动视图
        scrollView = (MyScrollView) findViewById(R.id.scroll);
        // 数据元素
        dataLayout = (LinearLayout) findViewById(R.id.data_layout);
        // 已选列表
        selectedList = (DragListView) findViewById(R.id.selected_list);
        selectedList.setFocusable(false);
        // 建议列表
        suggestList = (ListView) findViewById(R.id.suggest_list);

        // 数据url
        urlHelper = new UrlHelper(url);
        // 开始加载数据
        loadData(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Page and session tracking: onPageEnd and onPause here pair with onPageStart and onResume
        // in onResume under the same page name.
        MobclickAgent.onPageEnd("MaterialManageActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("MaterialManageActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    public void goBack() {
        // Unsaved edits bring up a dialog. Its negative button leaves without saving. Its positive
        // button starts submitMaterials, which closes the screen only after the save reply
        // arrives. With no edits the screen closes at once.
        if (modified) {
            CustomDialog.Builder cb = new CustomDialog.Builder(
                    getActivity());
            cb.setMessage(R.string.board_manage_change_confirm);
            cb.setNegativeButton(R.string.board_manage_change_cancel,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {

                            finish();
                        }
                    });
            cb.setPositiveButton(R.string.board_manage_change_save,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            submitMaterials();
                        }
                    });
            // 弹出对话框
            cb.create().show();
        } else {
            finish();
        }
    }
}
