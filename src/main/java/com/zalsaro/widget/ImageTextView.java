package com.zalsaro.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * An icon with a text beside it, in a normal and a focused style (e.g. liked): each style has its
 * icon and text colour, the text is shared.
 */
public class ImageTextView extends LinearLayout {
    private final ImageView iconView;
    private final TextView textView;
    private int icon;
    private int color;
    private int focusedIcon;
    private int focusedColor;
    private boolean focused;

    public ImageTextView(Context context) {
        this(context, null);
    }

    public ImageTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        iconView = new ImageView(context);
        textView = new TextView(context);
        addView(iconView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * The normal style: icon (drawable id), text, text colour (colour id) and the gap between icon
     * and text in dp.
     */
    public void setStyle(int icon, String text, int color, int gap) {
        this.icon = icon;
        this.color = color;
        textView.setText(text);
        ((LayoutParams) textView.getLayoutParams()).leftMargin = (int) (gap * getResources().getDisplayMetrics().density + 0.5f);
        textView.requestLayout();
        apply();
    }

    /** As above, with the text size in sp. */
    public void setStyle(int icon, String text, int color, int gap, int textSizeSp) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
        setStyle(icon, text, color, gap);
    }

    /** The focused style's icon and colour; text replaces the shared text. */
    public void setFocusedStyle(int icon, String text, int color) {
        focusedIcon = icon;
        focusedColor = color;
        textView.setText(text);
        apply();
    }

    public void setFocused(boolean focused) {
        this.focused = focused;
        apply();
    }

    public boolean getFocused() {
        return focused;
    }

    public void setText(String text) {
        textView.setText(text);
    }

    /** The text as a whole number, 0 when it is not one. */
    public int getIntValue() {
        try {
            return Integer.parseInt(textView.getText().toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void apply() {
        int i = focused && focusedIcon != 0 ? focusedIcon : icon;
        int c = focused && focusedColor != 0 ? focusedColor : color;
        if (i != 0) {
            iconView.setImageResource(i);
        }
        if (c != 0) {
            textView.setTextColor(ContextCompat.getColor(getContext(), c));
        }
    }
}
