/*
 * startWithList rebuilds the flipper's children as one single-line TextView per item, and
 * ViewFlipper then shows them in turn every 3 s with the slide animations set up in the
 * constructor. Each line keeps its own item, and its click listener passes that item's action
 * fields to Utils.startAction.
 */
package com.zalsaro.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zalsaro.R;
import com.zalsaro.network.JsonObject;
import com.zalsaro.util.Utils;

import java.util.List;

/**
 * Shows the titles of a list one at a time, each moving up out of view for the next; a tap opens
 * the shown item's action.
 */
public class MarqueeViewV extends ViewFlipper {

    public MarqueeViewV(Context context) {
        this(context, null);
    }

    public MarqueeViewV(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both animations move by the view's own height: the new line rises from one height below
        // and the old one leaves to one height above, each over 500 ms.
        TranslateAnimation in = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 1, TranslateAnimation.RELATIVE_TO_SELF, 0);
        TranslateAnimation out = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, -1);
        in.setDuration(500);
        out.setDuration(500);
        setInAnimation(in);
        setOutAnimation(out);
        setFlipInterval(3000);
    }

    /** Shows items' titles in turn, starting over with each new list. */
    public void startWithList(List<JsonObject> items) {
        // Stopping and clearing first makes a second call replace the lines and restart the timer
        // instead of adding to them.
        stopFlipping();
        removeAllViews();
        if (items == null) {
            return;
        }
        // The final loop variable captured by each listener ties the line to the item it shows.
        for (final JsonObject item : items) {
            TextView line = new TextView(getContext());
            line.setText(item.get("title"));
            line.setSingleLine(true);
            line.setEllipsize(TextUtils.TruncateAt.END);
            line.setGravity(Gravity.CENTER_VERTICAL);
            line.setTextColor(getResources().getColor(R.color.color_333333));
            line.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.startAction(getContext(), item.get("action"), item.get("action_url"), null, item);
                }
            });
            addView(line, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // A single line has nothing to flip to, so it stays still; an empty list leaves the view
        // blank.
        if (items.size() > 1) {
            startFlipping();
        }
    }
}
