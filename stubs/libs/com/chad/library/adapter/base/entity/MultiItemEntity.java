// Stand-in for BaseRecyclerViewAdapterHelper 2.x's MultiItemEntity, which no registry serves.
package com.chad.library.adapter.base.entity;

/**
 * An adapter item that names its own view type.
 */
public interface MultiItemEntity {
    int getItemType();
}
