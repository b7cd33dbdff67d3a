/*
 * A horizontal layout holding one grey text view, centred vertically, that shows whatever
 * comment-count text the caller passes in.
 */
package com.zalsaro.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalsaro.R;

/**
 * The bar under a topic showing its comment count.
 */
public class BottomCommentView extends LinearLayout {
    private final TextView countView;

    public BottomCommentView(Context context) {
        this(context, null);
    }

    public BottomCommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        countView = new TextView(context);
        countView.setTextColor(getResources().getColor(R.color.color_999999));
        // The size is in sp, the default unit of setTextSize(float).
        countView.setTextSize(14);
        addView(countView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * The text is shown as given; any formatting of the count is up to the caller.
     */
    public void setCommentCount(String text) {
        countView.setText(text);
    }
}
