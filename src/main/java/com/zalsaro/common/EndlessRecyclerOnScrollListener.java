/*
 * Fires onLoadMore from scroll events when the user moves down and a LinearLayoutManager shows the
 * last adapter position. Every such scroll event calls it again, so calls can repeat while one
 * load runs.
 */
package com.zalsaro.common;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Calls onLoadMore when a list scrolled downwards shows its last item.
 */
public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // dy > 0 skips upward scrolls and layout passes where dy is 0, and other layout managers
        // never trigger. With 20 items, position 19 visible passes 19 >= 19.
        if (dy > 0 && manager instanceof LinearLayoutManager
                && ((LinearLayoutManager) manager).findLastVisibleItemPosition() >= manager.getItemCount() - 1) {
            onLoadMore();
        }
    }

    public abstract void onLoadMore();
}
