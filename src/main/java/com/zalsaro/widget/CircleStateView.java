package com.zalsaro.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;

import com.zalsaro.R;

/**
 * A question number in a circle whose colours show its state: 0 answered or right, 1 not
 * answered, 2 partly right, 3 wrong.
 */
public class CircleStateView extends AppCompatTextView {
    private static final int[] FILL = {R.color.color_05c0fd, R.color.white, R.color.widget_circle_state_view_part, R.color.color_f23030};
    private static final int[] STROKE = {R.color.color_05c0fd, R.color.color_999999, R.color.widget_circle_state_view_part, R.color.color_f23030};
    private static final int[] TEXT = {R.color.white, R.color.color_999999, R.color.white, R.color.white};

    public CircleStateView(Context context) {
        this(context, null);
    }

    public CircleStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setState(1);
    }

    /** 0 answered or right, 1 not answered, 2 partly right, 3 wrong; other values are ignored. */
    public void setState(int state) {
        if (state < 0 || state >= FILL.length) {
            return;
        }
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(getResources().getColor(FILL[state]));
        circle.setStroke(Math.max(1, (int) getResources().getDisplayMetrics().density), getResources().getColor(STROKE[state]));
        setBackground(circle);
        setTextColor(getResources().getColor(TEXT[state]));
    }
}
