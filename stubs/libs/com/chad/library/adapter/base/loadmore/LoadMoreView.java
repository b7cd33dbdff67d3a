// Stand-in for BaseRecyclerViewAdapterHelper 2.x's LoadMoreView, which no registry serves.
package com.chad.library.adapter.base.loadmore;

import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;

import com.chad.library.adapter.base.BaseViewHolder;

/**
 * The load-more footer of a {@link com.chad.library.adapter.base.BaseQuickAdapter}: a layout with
 * a loading view, a failed view and an end view, one of which shows for the current status.
 */
public abstract class LoadMoreView {
    public static final int STATUS_DEFAULT = 1;
    public static final int STATUS_LOADING = 2;
    public static final int STATUS_FAIL = 3;
    public static final int STATUS_END = 4;

    private int mLoadMoreStatus = STATUS_DEFAULT;
    private boolean mLoadMoreEndGone = false;

    public void setLoadMoreStatus(int loadMoreStatus) {
        this.mLoadMoreStatus = loadMoreStatus;
    }

    public int getLoadMoreStatus() {
        return mLoadMoreStatus;
    }

    /** Shows the child view that matches the current status and hides the other two. */
    public void convert(BaseViewHolder holder) {
        switch (mLoadMoreStatus) {
            case STATUS_LOADING:
                visible(holder, getLoadingViewId(), true);
                visible(holder, getLoadFailViewId(), false);
                visible(holder, getLoadEndViewId(), false);
                break;
            case STATUS_FAIL:
                visible(holder, getLoadingViewId(), false);
                visible(holder, getLoadFailViewId(), true);
                visible(holder, getLoadEndViewId(), false);
                break;
            case STATUS_END:
                visible(holder, getLoadingViewId(), false);
                visible(holder, getLoadFailViewId(), false);
                visible(holder, getLoadEndViewId(), true);
                break;
            default:
                visible(holder, getLoadingViewId(), false);
                visible(holder, getLoadFailViewId(), false);
                visible(holder, getLoadEndViewId(), false);
                break;
        }
    }

    private void visible(BaseViewHolder holder, int viewId, boolean visible) {
        if (viewId != 0) {
            holder.setGone(viewId, visible);
        }
    }

    public final void setLoadMoreEndGone(boolean loadMoreEndGone) {
        this.mLoadMoreEndGone = loadMoreEndGone;
    }

    /** True when the footer disappears instead of showing its end view; always so without one. */
    public final boolean isLoadEndGone() {
        if (getLoadEndViewId() == 0) {
            return true;
        }
        return mLoadMoreEndGone;
    }

    public abstract @LayoutRes int getLayoutId();

    protected abstract @IdRes int getLoadingViewId();

    protected abstract @IdRes int getLoadFailViewId();

    protected abstract @IdRes int getLoadEndViewId();
}
