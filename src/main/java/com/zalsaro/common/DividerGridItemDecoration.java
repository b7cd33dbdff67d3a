/*
 * Reserves room for a divider in getItemOffsets and paints that drawable into the room in onDraw,
 * using the same last-in-row test in both. The drawable is loaded once and kept, while the span
 * count is read from the layout manager on each call.
 */
package com.zalsaro.common;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a drawable as the lines between the cells of a grid: below each cell and right of each cell
 * that is not last in its row.
 */
public class DividerGridItemDecoration extends RecyclerView.ItemDecoration {
    private final int drawableRes;
    private Drawable divider;

    public DividerGridItemDecoration(int drawableRes) {
        this.drawableRes = drawableRes;
    }

    /**
     * Loaded on first use, because the context is only reachable through the parent RecyclerView.
     */
    private Drawable getDivider(RecyclerView parent) {
        if (divider == null) {
            divider = ContextCompat.getDrawable(parent.getContext(), drawableRes);
        }
        return divider;
    }

    /**
     * A manager that is not a grid counts as one column, so every cell is last in its row and gets
     * no right line.
     */
    private int getSpanCount(RecyclerView parent) {
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        return manager instanceof GridLayoutManager ? ((GridLayoutManager) manager).getSpanCount() : 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        Drawable d = getDivider(parent);
        int position = parent.getChildAdapterPosition(view);
        // With span 3, positions 2 and 5 give (p+1)%3==0 and get no right gap.
        boolean lastColumn = (position + 1) % getSpanCount(parent) == 0;
        outRect.set(0, 0, lastColumn ? 0 : d.getIntrinsicWidth(), d.getIntrinsicHeight());
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        Drawable d = getDivider(parent);
        int spanCount = getSpanCount(parent);
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int bottom = child.getBottom() + params.bottomMargin;
            // The bottom line runs one divider width past the right edge, so it also fills the
            // corner where it meets the vertical line.
            d.setBounds(child.getLeft() - params.leftMargin, bottom,
                    child.getRight() + params.rightMargin + d.getIntrinsicWidth(), bottom + d.getIntrinsicHeight());
            d.draw(c);
            if ((parent.getChildAdapterPosition(child) + 1) % spanCount != 0) {
                int right = child.getRight() + params.rightMargin;
                // The vertical line stops at bottom, where the horizontal line starts, so the two
                // do not overlap.
                d.setBounds(right, child.getTop() - params.topMargin, right + d.getIntrinsicWidth(), bottom);
                d.draw(c);
            }
        }
    }
}
