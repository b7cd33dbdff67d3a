/*
 * Gives a list a single row of centred grey text, built in code without a layout, to stand in for
 * missing data.
 */
package com.zalsaro.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalsaro.R;

/**
 * A list with a single row that shows a message (for an empty list); its item is the message.
 */
public class EmptyDataAdapter extends BaseAdapter {
    private final Context context;
    private final String message;

    public EmptyDataAdapter(Context context, String message) {
        this.context = context;
        this.message = message == null ? "" : message;
    }

    @Override
    public int getCount() {
        // There is always exactly one row, even when the message is empty.
        return 1;
    }

    @Override
    public Object getItem(int position) {
        return message;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A TextView handed back for reuse is restyled; any other kind of view is replaced by a
        // new TextView.
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        // 40 dp of vertical padding in pixels: at density 2.0 that is 80 px above and below. The
        // cast drops any fraction.
        int padding = (int) (40 * context.getResources().getDisplayMetrics().density);
        view.setPadding(0, padding, 0, padding);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(context.getResources().getColor(R.color.color_999999));
        view.setText(message);
        return view;
    }
}
