/*
 * Spaces grid pictures with a 4dp gap between columns and above every row but the first. Each gap
 * is split between neighbouring cells so every column loses the same width. A lazily created
 * singleton lets callers remove and re-add the same decoration.
 */
package com.zalsaro.common;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Even gaps between the pictures of a nine-picture grid; one shared instance, so removing it before
 * adding it never stacks gaps.
 */
public class NineGridItemDecoration extends RecyclerView.ItemDecoration {
    private static final int SPACE_DP = 4;
    private static NineGridItemDecoration instance;

    public static NineGridItemDecoration getInstance() {
        if (instance == null) {
            instance = new NineGridItemDecoration();
        }
        return instance;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        // Managers that are not grids count as one column.
        int spanCount = manager instanceof GridLayoutManager ? ((GridLayoutManager) manager).getSpanCount() : 1;
        int space = (int) (SPACE_DP * parent.getResources().getDisplayMetrics().density);
        int position = parent.getChildAdapterPosition(view);
        int column = position % spanCount;
        // With 3 columns and space 12, column 0 gets left 0 and right 8, column 1 gets 4 and 4,
        // and column 2 gets 8 and 0, so each cell loses 8 in total.
        outRect.left = column * space / spanCount;
        outRect.right = space - (column + 1) * space / spanCount;
        // Only the first spanCount positions sit flush with the top.
        outRect.top = position >= spanCount ? space : 0;
    }
}
