/*
 * A dialog listing strings, put together by ListDialog.Builder. create() inflates the list layout
 * and binds a BaseQuickAdapter whose rows show each string with the chosen text gravity. It then
 * shows the dialog and only afterwards hands it the items. A row click reports its position to the
 * listener, if there is one, and then dismisses the dialog.
 */
package com.zalsaro.widget;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zalsaro.R;

import java.util.List;

public class ListDialog extends Dialog {

    private Context context;
    /**
     * This field and the two below copy the builder's values; the adapter reads the builder's own
     * fields, not these.
     */
    private int gravity = Gravity.CENTER;
    private List<String> items;
    private onItemClickListener itemClickListener;

    public ListDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    /**
     * The private setters are reached only from Builder.create, which nested-class access allows.
     */
    private void setGravity(int gravity) {
        this.gravity = gravity;
    }

    private void setItemClickListener(onItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    private void bindItems(List<String> items, BaseQuickAdapter adapter) {
        this.items = items;
        adapter.setNewData(items);
    }


    /**
     * Collects options; nothing is built until create().
     */
    public static class Builder {

        private Context context;
        private int gravity = Gravity.CENTER;
        /**
         * No setter changes this, so every dialog built here is cancelable.
         */
        private boolean cancelable = true;
        private List<String> items;
        private onItemClickListener itemClickListener;

        public Builder(Context context, List<String> items) {
            this.context = context;
            this.items = items;
        }

        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder setItemClickListener(onItemClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
            return this;
        }

        /**
         * Builds the dialog and also shows it, so callers receive a dialog already on screen.
         */
        public ListDialog create() {
            final ListDialog dialog = new ListDialog(context, R.style.DialogNoTitle);
            LayoutInflater inflater = LayoutInflater.from(context);
            View layoutView = inflater.inflate(R.layout.list_dialog, null);
            RecyclerView recyclerView = (RecyclerView) layoutView.findViewById(R.id.listview);
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            BaseQuickAdapter<String, BaseViewHolder> adapter = new BaseQuickAdapter<String, BaseViewHolder>(R.layout.list_item_dialog, null) {
                @Override
                protected void convert(BaseViewHolder helper, String item) {
                    TextView textView = helper.getView(R.id.textview);
                    if (textView != null) {
                        textView.setText(item);
                        // Aligns the row's text, Gravity.CENTER unless the builder changed it.
                        textView.setGravity(gravity);
                    }
                }
            };
            // Ties the adapter to this RecyclerView; it holds no data yet because it was created
            // with a null list.
            adapter.bindToRecyclerView(recyclerView);
            //绑定监听器
            adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(position);
                    }
                    // Dismisses after every row click, with or without a listener.
                    dialog.dismiss();
                }
            });

            dialog.setGravity(gravity);
            dialog.setItemClickListener(itemClickListener);
            dialog.setCancelable(cancelable);
            dialog.setContentView(layoutView);
            dialog.show();
            // The items arrive after show(), so the list fills once the dialog is on screen.
            dialog.bindItems(items, adapter);
            return dialog;
        }
    }

    /**
     * Receives the clicked row's zero-based position.
     */
    public interface onItemClickListener {
        void onItemClick(int position);
    }
}
