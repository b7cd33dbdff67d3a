/*
 * Shows the header of each LeftTabeEntity.LeftListEntity as a tab and styles the tab at
 * selectedPosition as selected. setSelectedPosition moves the highlight and redraws the list.
 */
package com.zalsaro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalsaro.R;
import com.zalsaro.entity.LeftTabeEntity;

import java.util.List;

/**
 * The tabs down the left of a two-pane category page; the selected tab is highlighted.
 */
public class LeftListAdapter extends BaseAdapter {
    private final List<LeftTabeEntity.LeftListEntity> items;
    private final Context context;
    /**
     * Starts at 0, so the first tab looks selected before any call to setSelectedPosition; a
     * position outside the list highlights no tab.
     */
    private int selectedPosition;

    public LeftListAdapter(List<LeftTabeEntity.LeftListEntity> items, Context context) {
        this.items = items;
        this.context = context;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public LeftTabeEntity.LeftListEntity getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.adapter_left_list_adapter_item, parent, false);
        // Each style below is set in both branches because a recycled row may still carry the
        // other state.
        boolean selected = position == selectedPosition;
        TextView header = (TextView) view.findViewById(R.id.tv_left_list_header);
        header.setText(getItem(position).getHeader());
        header.setTextColor(context.getResources().getColor(selected ? R.color.color_05c0fd : R.color.color_333333));
        // INVISIBLE rather than GONE keeps the indicator's space, so the header text does not
        // shift when the selection moves.
        view.findViewById(R.id.v_left_list_indicator).setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
        // The selected row gets a white background; the others get the color_f5f5f5 background.
        view.setBackgroundColor(context.getResources().getColor(selected ? R.color.white : R.color.color_f5f5f5));
        return view;
    }
}
