/*
 * Lets the user tick which parts of a word's detail stay visible. onCreate sets up a
 * multiple-choice list over the shared names list and asks dict/wordDetail for the current book's
 * options. onSuccess fills names from the response and ticks each one that is not in the saved
 * "word_option_except" string. The confirm button gathers the unticked names, saves and posts
 * them, and closes. names is read by the adapter and by both handlers, so ticks can only be set
 * after onSuccess has filled it.
 */
package com.zalsaro.ui.activity.home.word;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zalsaro.R;
import com.zalsaro.common.CommonActivity;
import com.zalsaro.event.OptionSettingEvent;
import com.zalsaro.network.HttpHelper;
import com.zalsaro.network.JsonObject;
import com.zalsaro.network.UrlHelper;
import com.zalsaro.util.PrefHelper;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Chooses which word options (the tabs of a word's detail) show. The options are the list that
 * dict/wordDetail gives for the current word book; the unchecked ones are saved, comma-joined,
 * as "word_option_except" and posted in an OptionSettingEvent.
 */
public class OptionSelectActivity extends CommonActivity implements HttpHelper.HttpListener {
    /**
     * The adapter's backing list, cleared and refilled in place so the adapter keeps the same
     * reference.
     */
    private final List<String> names = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private ListView listView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_option_select;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_option_select);
        listView = (ListView) findViewById(R.id.lv_option_select);
        // Multiple choice mode is what makes getCheckedItemPositions track every ticked row.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names);
        listView.setAdapter(adapter);
        findViewById(R.id.btn_option_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> except = new ArrayList<>();
                SparseBooleanArray checked = listView.getCheckedItemPositions();
                for (int i = 0; i < names.size(); i++) {
                    // A position never recorded in the array reads as false, so it counts as
                    // unticked; e.g. names [a, b, c] with only b unticked gives except [b], saved
                    // as "b".
                    if (!checked.get(i)) {
                        except.add(names.get(i));
                    }
                }
                String options = TextUtils.join(",", except);
                PrefHelper.putString("word_option_except", options);
                EventBus.getDefault().post(new OptionSettingEvent(options));
                finish();
            }
        });

        UrlHelper url = new UrlHelper("dict/wordDetail");
        url.addParam("repo_id", PrefHelper.getString("repo_id"));
        showLoading();
        new HttpHelper(this).request(url, this);
    }

    @Override
    public void onSuccess(JsonObject response, int type) {
        // The saved names split on commas, e.g. "b,c" gives [b, c]; a name is ticked unless it
        // appears here.
        List<String> except = Arrays.asList(PrefHelper.getString("word_option_except").split(","));
        names.clear();
        for (JsonObject option : response.getList()) {
            names.add(option.get("name"));
        }
        // The adapter is refreshed first so the rows exist when setItemChecked marks them.
        adapter.notifyDataSetChanged();
        for (int i = 0; i < names.size(); i++) {
            listView.setItemChecked(i, !except.contains(names.get(i)));
        }
    }

    @Override
    public boolean onFinish(int type) {
        hideLoading();
        return false;
    }

    @Override
    public boolean onError(JsonObject response, int type, boolean netError) {
        return false;
    }
}
