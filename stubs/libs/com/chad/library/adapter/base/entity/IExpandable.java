// Stand-in for BaseRecyclerViewAdapterHelper 2.x's IExpandable, which no registry serves.
package com.chad.library.adapter.base.entity;

import java.util.List;

/**
 * An item whose sub-items a {@link com.chad.library.adapter.base.BaseQuickAdapter} inserts below
 * it on expand and removes on collapse.
 */
public interface IExpandable<T> {
    boolean isExpanded();

    void setExpanded(boolean expanded);

    List<T> getSubItems();

    /** Nesting depth of the item: 0 for a top-level group, 1 for a group inside it, and so on. */
    int getLevel();
}
