/*
 * Builds a bottom-anchored dialog around a RecyclerView whose quick adapter binds each item's
 * "title" to a row; setItems() swaps the rows, and setOnItemClickListener() hands taps to the
 * caller, who has to dismiss the dialog.
 */
package com.zalsaro.widget;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.Window;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zalsaro.R;
import com.zalsaro.network.JsonObject;

import java.util.List;

/**
 * A list of choices at the bottom of the screen, one row per item's "title"; the listener gets
 * the tapped position and closes the dialog itself.
 */
public class BottomListDialog extends Dialog {
    private final BaseQuickAdapter<JsonObject, BaseViewHolder> adapter;

    public BottomListDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.widget_bottom_list_dialog);
        Window window = getWindow();
        // getWindow() can return null, so the gravity is set only when there is a window.
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
        }
        RecyclerView list = (RecyclerView) findViewById(R.id.rv_bottom_list_dialog);
        list.setLayoutManager(new LinearLayoutManager(context));
        // Created with no data; the list stays empty until setItems() is called.
        adapter = new BaseQuickAdapter<JsonObject, BaseViewHolder>(R.layout.widget_bottom_list_dialog_item, null) {
            @Override
            protected void convert(BaseViewHolder helper, JsonObject item) {
                helper.setText(R.id.tv_bottom_list_dialog_item, item.get("title"));
            }
        };
        list.setAdapter(adapter);
    }

    public void setItems(List<JsonObject> items) {
        // Replaces the whole list and redraws it, rather than appending to it.
        adapter.setNewData(items);
    }

    public void setOnItemClickListener(BaseQuickAdapter.OnItemClickListener listener) {
        adapter.setOnItemClickListener(listener);
    }
}
