/*
 * Shows course JsonObjects as ListView rows, reading the image, name, contain and show_price keys
 * for display. A tap passes action, action_url and the whole item to Utils.startAction.
 */
package com.zalsaro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsaro.R;
import com.zalsaro.common.wrapper.AppImageLoader;
import com.zalsaro.network.JsonObject;
import com.zalsaro.util.Utils;

import java.util.List;

/**
 * The courses a package or goods contains (image, name, what it contains, price); a
 * tap opens the course's action.
 */
public class ContainCourseAdapter extends BaseAdapter {
    private final Context context;
    private final List<JsonObject> items;

    public ContainCourseAdapter(Context context, List<JsonObject> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list never asks getItem for a position.
        return items == null ? 0 : items.size();
    }

    @Override
    public JsonObject getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, and every field below is written again, so nothing
        // from the row's previous item survives.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.adapter_contain_course_adapter_item, parent, false);
        final JsonObject item = getItem(position);
        AppImageLoader.loadImageWithPlaceholder(context, (ImageView) view.findViewById(R.id.iv_contain_course_image), item.get("image"), R.drawable.default_image);
        ((TextView) view.findViewById(R.id.tv_contain_course_name)).setText(item.get("name"));
        ((TextView) view.findViewById(R.id.tv_contain_course_contain)).setText(item.get("contain"));
        ((TextView) view.findViewById(R.id.tv_contain_course_price)).setText(item.get("show_price"));
        // The listener is replaced on each bind, so a tap acts on the item the row shows now and
        // not on the one a recycled row held before.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.startAction(context, item.get("action"), item.get("action_url"), null, item);
            }
        });
        return view;
    }
}
