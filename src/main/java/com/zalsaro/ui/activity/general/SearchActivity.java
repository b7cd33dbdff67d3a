/*
 * Runs a keyword search against the url extra and lists each answer row by its title, or by its
 * name when the title is empty. onCreate picks single or multiple choice from the search and
 * isSingle extras, wires the keyboard's search key and the confirm button, then searches once with
 * an empty keyword. results keeps the rows in the same order as the adapter's strings, so list
 * positions index it directly. finishWith turns the picked rows into SelectResult parcels for the
 * result.
 */
package com.zalsaro.ui.activity.general;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalsaro.R;
import com.zalsaro.common.CommonActivity;
import com.zalsaro.entity.SelectResult;
import com.zalsaro.network.HttpHelper;
import com.zalsaro.network.JsonObject;
import com.zalsaro.network.UrlHelper;
import com.zalsaro.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches its "url" extra with the typed "keyword" (empty at first) and lets the user pick from
 * the answer's list: one tap with "isSingle", else several and the confirm button. The picks go
 * back as RESULT_OK with "selectResult" (SelectResult: uid, title, name, url of each row). With
 * "search" (a search bar's target) a tap opens the row's action instead.
 */
public class SearchActivity extends CommonActivity implements HttpHelper.HttpListener {
    /**
     * Same order as the adapter: position i in the list is results.get(i).
     */
    private final List<JsonObject> results = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private ListView listView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_search;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("title"));
        final boolean search = getIntent().getBooleanExtra("search", false);
        // Search mode forces a single tap, since a tap opens the row instead of collecting picks.
        final boolean single = search || getIntent().getBooleanExtra("isSingle", false);

        final EditText keywordEdit = (EditText) findViewById(R.id.et_search_keyword);
        keywordEdit.setHint(getIntent().getStringExtra("hint"));
        keywordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search key runs a query; other actions return false and get
                // the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search(keywordEdit.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });

        listView = (ListView) findViewById(R.id.lv_search_result);
        adapter = new ArrayAdapter<>(this, single ? android.R.layout.simple_list_item_1
                : android.R.layout.simple_list_item_multiple_choice, new ArrayList<String>());
        listView.setAdapter(adapter);
        // In single mode no check state is kept and taps go to the item listener; in multiple mode
        // taps toggle checks for the confirm button.
        listView.setChoiceMode(single ? ListView.CHOICE_MODE_NONE : ListView.CHOICE_MODE_MULTIPLE);
        if (single) {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    JsonObject item = results.get(position);
                    if (search) {
                        // In search mode the row's action and action_url decide the next screen,
                        // and this screen stays open.
                        Utils.startAction(SearchActivity.this, item.get("action"), item.get("action_url"), null, item);
                        return;
                    }
                    List<JsonObject> picked = new ArrayList<>();
                    picked.add(item);
                    finishWith(picked);
                }
            });
        }

        View confirm = findViewById(R.id.btn_search_confirm);
        confirm.setVisibility(single ? View.GONE : View.VISIBLE);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<JsonObject> picked = new ArrayList<>();
                // A position never checked reads false from checked.get.
                SparseBooleanArray checked = listView.getCheckedItemPositions();
                // Looping over results, not over the checked keys, keeps the picks in list order.
                for (int i = 0; i < results.size(); i++) {
                    if (checked.get(i)) {
                        picked.add(results.get(i));
                    }
                }
                finishWith(picked);
            }
        });
        // An empty keyword fills the list before the user types anything.
        search("");
    }

    private void search(String keyword) {
        UrlHelper url = new UrlHelper(getIntent().getStringExtra("url"));
        url.addParam("keyword", keyword);
        showLoading();
        new HttpHelper(this).request(url, this);
    }

    private void finishWith(List<JsonObject> picked) {
        // An empty pick, such as confirming with nothing checked, still finishes with RESULT_OK
        // and an empty list.
        ArrayList<SelectResult> selectResult = new ArrayList<>();
        for (JsonObject item : picked) {
            selectResult.add(new SelectResult(item.get("uid"), item.get("name"), item.get("title"), item.get("url")));
        }
        Intent data = new Intent();
        data.putParcelableArrayListExtra("selectResult", selectResult);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onSuccess(JsonObject response, int type) {
        results.clear();
        results.addAll(response.getList());
        // Old checks are cleared because new rows take the old positions; a check on row 2 would
        // otherwise carry over to a different item.
        listView.clearChoices();
        adapter.clear();
        for (JsonObject item : results) {
            // Title first, name when the title is empty; a row with only a name A shows A.
            adapter.add(TextUtils.isEmpty(item.get("title")) ? item.get("name") : item.get("title"));
        }
    }

    @Override
    public boolean onFinish(int type) {
        // Closes the loading view that search showed before each request.
        hideLoading();
        return false;
    }

    @Override
    public boolean onError(JsonObject response, int type, boolean netError) {
        return false;
    }
}
