/*
 * Lets the user choose the storage root. The device's storage paths from Utils.getStoragePaths are
 * shown as single-choice rows, and the currently saved path is ticked. A tap saves that root,
 * shows a toast and closes the screen.
 */
package com.zalsaro.ui.activity.mine;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zalsaro.R;
import com.zalsaro.common.CommonActivity;
import com.zalsaro.util.PrefHelper;
import com.zalsaro.util.Utils;
import com.zalsaro.widget.CustomToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the storage root for caches and downloads from the device's volumes; the pick is saved
 * as "key_storage_path".
 */
public class StorageSelectActivity extends CommonActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_storage_select;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_storage_select);
        SparseArray<String> paths = Utils.getStoragePaths();
        final List<String> roots = new ArrayList<>();
        // Values are copied in the SparseArray's index order, so a row position indexes roots
        // rather than the array's keys.
        for (int i = 0; i < paths.size(); i++) {
            roots.add(paths.valueAt(i));
        }
        ListView listView = (ListView) findViewById(R.id.lv_storage_select);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, roots));
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // indexOf gives -1 when the saved path is not among the current volumes, for example a
        // removed card, and then no row is ticked.
        int current = roots.indexOf(PrefHelper.getString("key_storage_path"));
        if (current >= 0) {
            listView.setItemChecked(current, true);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The final roots list is captured by the listener, so the tapped position maps
                // straight back to its path.
                PrefHelper.putString("key_storage_path", roots.get(position));
                CustomToast.show(R.string.toast_storage_selected);
                finish();
            }
        });
    }
}
