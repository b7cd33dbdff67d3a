/*
 * Lets the user edit an ordered list of followed courses. A server reply fills a draggable
 * selected list and a suggestion list shown in that list's footer. Courses move between the two
 * lists, aliases can be edited, and search results are merged in. loadData requests
 * "subject/select", and onSuccess routes each reply by request code. A list load goes to
 * onDataLoaded, which strips already-selected suggestions off the main thread before filling both
 * adapters. A save notifies other screens and closes the activity. The modified flag is set by
 * removal, addition, a changed alias and merged search results, and goBack reads it to offer
 * saving before leaving.
 */
package com.zalsaro.ui.activity.study.course;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback;
import com.zalsaro.R;
import com.zalsaro.common.CommonActivity;
import com.zalsaro.entity.SelectResult;
import com.zalsaro.event.CommenEvent;
import com.zalsaro.network.HttpHelper;
import com.zalsaro.network.JsonObject;
import com.zalsaro.network.UrlHelper;
import com.zalsaro.ui.activity.general.SearchActivity;
import com.zalsaro.util.PrefHelper;
import com.zalsaro.util.Utils;
import com.zalsaro.util.ViewUtils;
import com.zalsaro.widget.CommonSearchView;
import com.zalsaro.widget.CustomDialog;
import com.zalsaro.widget.CustomEditDialog;
import com.zalsaro.widget.CustomToast;
import com.zalsaro.widget.ImageTextView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class CourseManageActivity extends CommonActivity implements
        HttpHelper.HttpListener {

    /**
     * Preference key whose stored boolean decides whether the guide image overlay is shown. It
     * defaults to true, so the guide appears until the user taps it once.
     */
    private static final String KEY_COURSE_GUIDE_ACTIVITY = "key_courseManage_activity_guide";

    private ImageView guideImage;

    /**
     * Adapter for the selected courses. onCreate attaches it to an ItemTouchHelper so rows can be
     * dragged, and its current data order is what buildPayload turns into priorities.
     */
    public class DragCourseAdapter extends BaseItemDraggableAdapter {

        public DragCourseAdapter(List<JsonObject> data) {
            super(R.layout.list_line_board_selected, data);
        }

        /**
         * Builds the save payload from the adapter's current data, keeping only subject_id and
         * alias. Priority is the running list size, which equals the row index: rows A, B, C in
         * screen order get 0, 1, 2, and dragging C to the top saves C as 0.
         */
        public List<JsonObject> buildPayload() {
            List<JsonObject> jsonObjects = new ArrayList<>();
            for (int i = 0; i < getData().size(); i++) {
                JsonObject srcJson = (JsonObject) getData().get(i);
                JsonObject json = new JsonObject();
                json.put("subject_id", srcJson.get("subject_id"));
                json.put("alias", srcJson.get("alias"));
                json.put("priority", jsonObjects.size());
                jsonObjects.add(json);
            }
            return jsonObjects;
        }

        /**
         * Binds one selected row: the title is code and subject joined by a space. The alias shows
         * in blue, or a grey prompt appears when it is empty, and the delete and alias buttons get
         * their click handlers.
         */
        protected void bindSelectedItem(final BaseViewHolder helper, final JsonObject item) {
            helper.setText(R.id.name, item.get("code") + " "
                    + item.get("subject"));
            final TextView aliasView = (TextView) helper.getView(R.id.alias);
            final String alias = item.get("alias");
            if (TextUtils.isEmpty(alias)) {
                aliasView.setText(R.string.board_manage_set_alias_click);
                aliasView.setTextColor(Utils.getColor(R.color.text_color_note));
            } else {
                aliasView.setText(alias);
                aliasView.setTextColor(getResources().getColor(R.color.button_bg_blue_normal));
            }
            ImageTextView image = (ImageTextView) helper.getView(R.id.delete);
            image.setStyle(R.drawable.menu_normal_delete,
                    getString(R.string.image_text_normal_remove),
                    R.color.text_color_note,
                    0);
            ImageTextView imageAlais = (ImageTextView) helper.getView(R.id.edit);
            imageAlais.setStyle(R.drawable.menu_normal_edit,
                    getString(R.string.image_text_normal_alias),
                    R.color.text_color_note,
                    0);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Repeated fast taps are ignored so one delete cannot remove two rows.
                    if (ViewUtils.isFastClick()) {
                        return;
                    }
                    modified = true;
                    // The adapter has a header view, so the holder position is one ahead of the
                    // data index. The first data row sits at adapter position 1 and removes index
                    // 0.
                    remove(helper.getAdapterPosition() - 1);
                    List<String> suggests = suggestAdapter.getSuggestKeys();
                    // The removed course goes back into the suggestion list only when its string
                    // form matches a key recorded from the last server suggestions. A course added
                    // from search is therefore not re-added.
                    for (int i = 0; i < suggests.size(); i++) {
                        if (TextUtils.equals(suggests.get(i), item.toString())) {
                            suggestAdapter.addData(item);
                            suggestAdapter.notifyDataSetChanged();
                            return;
                        }
                    }
                }
            });
            // Opens an edit dialog prefilled with the alias captured when the row was bound.
            imageAlais.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CustomEditDialog.Builder.EditDialogListener aliasListener = new CustomEditDialog.Builder.EditDialogListener() {
                        @Override
                        public void onConfirm(String text) {
                            // An empty entry leaves the visible text unchanged but still stores
                            // the empty alias on the item. The row is rebound, and modified set,
                            // only when the text differs from the bound alias.
                            if (text.length() != 0) {
                                aliasView.setText(text);
                            }
                            item.put("alias", text);
                            if (!alias.equals(text)) {
                                modified = true;
                                notifyDataSetChanged();
                            }
                        }
                    };

                    CustomEditDialog dialog = new CustomEditDialog.Builder(CourseManageActivity.this.getActivity(), alias)
                            .setListener(aliasListener)
                            .create();
                    dialog.show();
                }
            });
        }

        @Override
        protected void convert(BaseViewHolder helper, Object object) {
            bindSelectedItem(helper, (JsonObject) object);
        }
    }

    /**
     * Adapter for the suggestion rows inside the selected list's footer. It also keeps the string
     * forms of the server's suggestions so deleted selections can be matched back.
     */
    public class SuggestAdapter extends BaseQuickAdapter {

        public List<String> getSuggestKeys() {
            return suggestKeys;
        }

        /**
         * String forms of the suggestions last passed to setSuggestKeys; this is null until that
         * method first runs.
         */
        private List<String> suggestKeys;

        public SuggestAdapter(List<JsonObject> data) {
            super(R.layout.list_line_board_suggest, data);
        }

        /**
         * Binds a suggestion row and its add button, and refreshes the footer section's visibility
         * from this adapter's item count.
         */
        protected void bindSuggestItem(final BaseViewHolder helper, final JsonObject item) {
            helper.setText(R.id.suggest,
                    item.get("code") + " " + item.get("subject"));
            ImageTextView image = (ImageTextView) helper.getView(R.id.suggest_add);

            image.setStyle(R.drawable.suggest_item_add,
                    getString(R.string.board_manage_suggest_add),
                    R.color.text_color_default,
                    2);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A course whose string form equals that of any selected item is rejected with
                    // a toast instead of being added twice.
                    List<JsonObject> datas = selectedAdapter.getData();
                    for (int i = 0; i < datas.size(); i++) {
                        if (TextUtils.equals(datas.get(i).toString(), item.toString())) {
                            CustomToast.show("已添加");
                            return;
                        }
                    }

                    modified = true;
                    // This adapter has no header, so the holder position is the data index. The
                    // item moves to the end of the selected list, and the suggestion section hides
                    // once none remain.
                    remove(helper.getAdapterPosition());
                    selectedAdapter.addData(item);
                    selectedAdapter.notifyDataSetChanged();
                    notifyDataSetChanged();
                    suggestLayout.setVisibility(getItemCount() > 0 ? View.VISIBLE : View.GONE);
                }
            });
            suggestLayout.setVisibility(getItemCount() > 0 ? View.VISIBLE : View.GONE);
        }

        /**
         * Records each suggestion's toString; null input leaves an empty key list.
         */
        public void setSuggestKeys(List<JsonObject> suggests) {
            suggestKeys = new ArrayList<>();
            if (suggests != null) {
                for (int i = 0; i < suggests.size(); i++) {
                    JsonObject json = suggests.get(i);
                    suggestKeys.add(json.toString());
                }
            }
        }

        @Override
        protected void convert(BaseViewHolder helper, Object object) {
            bindSuggestItem(helper, (JsonObject) object);
        }
    }

    private DragCourseAdapter selectedAdapter;
    private SuggestAdapter suggestAdapter;

    private RecyclerView selectedList;
    private RecyclerView suggestList;

    private Button addButton;

    private LinearLayout suggestLayout;

    private LinearLayout dataLayout;

    private UrlHelper selectUrlHelper;

    private TextView suggestHint;

    /**
     * Copied from the response's has_more flag. It controls the add button's visibility and
     * whether tapping the empty view opens search.
     */
    private boolean hasMore;

    /**
     * This code tags the save request, so onSuccess can tell a save from a list load.
     */
    private int saveRequestCode = 1;

    /**
     * goBack reads this to decide between closing at once and asking whether to save. Reordering
     * by drag does not set it.
     */
    private boolean modified = false;

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void onDataLoaded(JsonObject response) {
        // A null or empty response changes nothing, so the lists and layouts keep their previous
        // state.
        if (response == null || response.length() == 0) {
            return;
        }
        hasMore = response.getBool("has_more");
        if (hasMore) {
            addButton.setVisibility(View.VISIBLE);
        } else {
            addButton.setVisibility(View.GONE);
        }
        dataLayout.setVisibility(View.VISIBLE);
        // The main list holds the selected courses and "option" holds the suggestions.
        updateLists(response.getList(), response.getList("option"));
    }

    /**
     * On an io thread, removes from suggests each entry whose subject_id matches a selected one,
     * then fills both adapters on the main thread. Selected ids 1, 2 and suggested ids 2, 3 leave
     * only 3 as a suggestion.
     */
    private void updateLists(final List<JsonObject> selected, final List<JsonObject> suggests) {
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                for (JsonObject selectJson : selected) {
                    for (JsonObject suggestJson : suggests) {
                        if (selectJson.get("subject_id").equals(suggestJson.get("subject_id"))) {
                            suggests.remove(suggestJson);
                            // Breaking right after the removal stops the inner for-each from
                            // advancing over the list it just changed, and removes only the first
                            // match per selected item.
                            break;
                        }
                    }
                }
                subscriber.onNext(new Object());
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe((new Action1<Object>() {

            @Override
            public void call(Object obj) {
                selectedAdapter.setNewData(selected);
                suggestAdapter.setNewData(suggests);
                // Keys come from the already filtered list, so only courses still suggested are
                // counted as suggestion keys.
                suggestAdapter.setSuggestKeys(suggests);
                suggestLayout.setVisibility(suggestAdapter.getItemCount() > 0 ? View.VISIBLE : View.GONE);
            }
        }));

    }

    @Override
    public void loadData(boolean isFirst) {
        super.loadData(isFirst);
        new HttpHelper(getActivity()).request(selectUrlHelper, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result that is not OK is ignored.
        if (resultCode != RESULT_OK) {
            return;
        }

        // Request code 100 reloads everything from the server. Any other OK result is treated as
        // search results to merge.
        if (requestCode == 100) {
            loadData(true);
        } else if (data != null) {
            // 搜索结果合并到已关注列表
            ArrayList<SelectResult> selectResults = data.getParcelableArrayListExtra("selectResult");
            if (selectedAdapter != null) {
                // 判断界面中列表是否已有这门课程
                List<JsonObject> datas = selectedAdapter.getData();
                // Holds the count before merging, so modified is set only when at least one entry
                // was actually appended.
                int preAddSize = 0;
                if (datas != null) {
                    preAddSize = datas.size();
                    // 判断列表是否超过限定数量
                    if (datas.size() + (selectResults == null ? 0 : selectResults.size()) > 20) {
                        // The limit counts every incoming result, duplicates included. With 18
                        // selected and 3 results, 21 > 20 shows the toast and returns without
                        // adding any.
                        CustomToast.show("关注超过20个");
                        return;
                    }
                }
                if (selectResults != null && selectResults.size() > 0) {
                    for (SelectResult result : selectResults) {
                        String subjectId = result.getId();
                        String subjectName = result.getName();
                        // Each result becomes an entry holding only subject and subject_id.
                        JsonObject json = new JsonObject();
                        json.put("subject", subjectName);
                        json.put("subject_id", subjectId);
                        if (datas != null) {
                            boolean hasAdd = false;
                            for (int j = 0; j < datas.size(); j++) {
                                JsonObject localJson = datas.get(j);
                                // An existing entry blocks the result only when its id matches and
                                // its alias is empty.
                                if (TextUtils.equals(localJson.get("subject_id"), subjectId)
                                        && TextUtils.isEmpty(localJson.get("alias"))) {
                                    hasAdd = true;
                                    break;
                                }
                            }
                            if (!hasAdd) {
                                // Entries are appended straight into the adapter's data list, and
                                // the single notifyDataSetChanged below refreshes the rows.
                                datas.add(json);
                            }
                        }
                    }
                }

                if (datas != null && preAddSize != datas.size()) {
                    modified = true;
                }
                selectedAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.content_manage_view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The overlay is brought in front of the content until tapped. The tap stores false so the
        // overlay is not shown on later visits.
        guideImage = (ImageView) findViewById(R.id.imageee);
        if (PrefHelper.getBoolean(KEY_COURSE_GUIDE_ACTIVITY, true)) {
            guideImage.setVisibility(View.VISIBLE);
            guideImage.bringToFront();
            guideImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    guideImage.setVisibility(View.GONE);
                    PrefHelper.putBoolean(KEY_COURSE_GUIDE_ACTIVITY, false);
                }
            });
        }
        setTitle(R.string.title_manage_course);
        showNotice(getString(R.string.notice_course_manage), true);

        CommonSearchView searchView = (CommonSearchView) findViewById(R.id.search_view);
        searchView.setHint(R.string.btn_search_course);
        searchView.setClickMode(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSearch();
            }
        });

        addButton = (Button) findViewById(R.id.btn_add);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitSelection();
            }
        });
        dataLayout = (LinearLayout) findViewById(R.id.data_layout);

        selectedList = (RecyclerView) findViewById(R.id.selected_list);
        selectedList.setFocusableInTouchMode(false);
        selectedList.setLayoutManager(new LinearLayoutManager(this));
        selectedAdapter = new DragCourseAdapter(null);
        // The callback wraps the adapter and the helper is attached to the list; enableDragItem
        // hands the helper to the adapter so rows can start drags.
        ItemDragAndSwipeCallback callback = new ItemDragAndSwipeCallback(selectedAdapter);
        ItemTouchHelper helper = new ItemTouchHelper(callback);
        helper.attachToRecyclerView(selectedList);
        selectedAdapter.enableDragItem(helper);
        selectedAdapter.bindToRecyclerView(selectedList);
        // Keeps the header and footer visible while the empty view shows, so the footer's
        // suggestions stay reachable when no course is selected.
        selectedAdapter.setHeaderFooterEmpty(true, true);

        View header = LayoutInflater.from(this).inflate(R.layout.layout_subject_head, null);
        ((TextView) header.findViewById(R.id.selected_hint))
                .setText(R.string.hint_selected_course);
        selectedAdapter.addHeaderView(header);

        View footView = LayoutInflater.from(this).inflate(R.layout.layout_subject_foot, null);
        // The suggestion list sits inside the selected list's footer, so it scrolls together with
        // the selected rows.
        suggestList = (RecyclerView) footView.findViewById(R.id.suggest_list);
        suggestList.setLayoutManager(new LinearLayoutManager(this));
        suggestAdapter = new SuggestAdapter(null);
        suggestList.setAdapter(suggestAdapter);
        suggestHint = (TextView) footView.findViewById(R.id.suggest_hint);
        suggestHint.setText(R.string.hint_suggest_course);
        suggestLayout = (LinearLayout) footView.findViewById(R.id.suggest_layout);
        selectedAdapter.addFooterView(footView);

        // 若列表为空，显示提示
        selectedAdapter.setEmptyView(R.layout.layout_subject_empty);
        // Tapping the empty view opens search only when the last load reported has_more.
        selectedAdapter.getEmptyView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!hasMore) {
                    return;
                }
                openSearch();
            }
        });

        selectedList.setAdapter(selectedAdapter);
        // The same endpoint serves the load, without params, and the save, with a "list" param.
        selectUrlHelper = new UrlHelper("subject/select");
        loadData(true);
    }

    private void openSearch() {
        Intent intent = new Intent(getActivity(), SearchActivity.class);
        intent.putExtra("title", getString(R.string.search_title_course));
        intent.putExtra("hint", getString(R.string.search_hint_course));
        intent.putExtra("url", "subject/search");
        // Request code 0 makes an OK result merge into the selected list in onActivityResult,
        // rather than reloading from the server as code 100 does.
        startActivityForResult(intent, 0);
    }

    private void submitSelection() {
        showLoading();
        // selectedAdapter is assigned in onCreate, so the save branch is the usual path. It posts
        // the payload under saveRequestCode so onSuccess can tell its reply apart.
        if (selectedAdapter == null) {
            CustomToast.show("您还未选择任何！");
            hideLoading();
        } else {
            List<JsonObject> curData = selectedAdapter.buildPayload();
            UrlHelper helper = new UrlHelper("subject/select");
            helper.addParam("list", curData);
            new HttpHelper(saveRequestCode, this).request(helper, this);
        }

    }

    @Override
    public void onSuccess(JsonObject object, int requestCode) {
        if (requestCode == saveRequestCode) {
            if (selectedAdapter != null) {
                // Collects the saved subject ids. If the "uid" intent extra is not among them, an
                // event with code 50 is posted on EventBus; the empty second action absorbs
                // errors.
                Observable.from(selectedAdapter.buildPayload())
                        .map(new Func1<JsonObject, Object>() {
                            @Override
                            public Object call(JsonObject jsonObject) {
                                return jsonObject.get("subject_id");
                            }
                        })
                        .toList().subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        List<String> datas = (List<String>) o;
                        if (!datas.contains(getIntent().getStringExtra("uid"))) {
                            EventBus.getDefault().post(new CommenEvent<>(50));
                        }
                    }
                }, new Action1() {
                    @Override
                    public void call(Object o) {
                    }
                });
            }
            // After a save, broadcasts the update action, shows the server's "msg", returns
            // RESULT_OK and closes.
            sendBroadcast(new Intent("com.zalsaro.anim_broadcast.update_material_top"));
            CustomToast.show(object.get("msg"));
            setResult(RESULT_OK);
            finish();
        } else {
            // Any other request code is treated as a list load.
            onDataLoaded(object);
        }
    }

    @Override
    public boolean onFinish(int taskType) {
        // Shows the load-error state for any task type.
        showLoadError();
        return false;
    }

    @Override
    public boolean onError(JsonObject data, int taskType, boolean netError) {
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("CourseManageActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("CourseManageActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    public void goBack() {
        // With unsaved changes, a dialog offers to discard and close, or to save. Saving closes
        // only after onSuccess handles the save reply; without changes the screen closes at once.
        if (modified) {
            CustomDialog.Builder builder = new CustomDialog.Builder(getActivity());
            builder.setMessage(R.string.board_manage_change_confirm);
            builder.setNegativeButton(R.string.board_manage_change_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            builder.setPositiveButton(R.string.board_manage_change_save, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    submitSelection();
                }
            });
            builder.create().show();
        } else {
            finish();
        }
    }
}
