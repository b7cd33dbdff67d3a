// Stand-in for BaseRecyclerViewAdapterHelper 2.x's OnItemDragListener, which no registry serves.
package com.chad.library.adapter.base.listener;

import android.support.v7.widget.RecyclerView;

/**
 * Told when a row of a {@link com.chad.library.adapter.base.BaseItemDraggableAdapter} starts
 * being dragged, moves over another row, and is dropped; positions are data positions.
 */
public interface OnItemDragListener {
    void onItemDragStart(RecyclerView.ViewHolder viewHolder, int pos);

    void onItemDragMoving(RecyclerView.ViewHolder source, int from, RecyclerView.ViewHolder target, int to);

    void onItemDragEnd(RecyclerView.ViewHolder viewHolder, int pos);
}
