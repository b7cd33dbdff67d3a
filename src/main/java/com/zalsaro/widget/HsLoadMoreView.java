package com.zalsaro.widget;

import com.chad.library.adapter.base.loadmore.LoadMoreView;
import com.zalsaro.R;

/**
 * The footer of paged lists: loading, failed (tap to retry) and no more.
 */
public class HsLoadMoreView extends LoadMoreView {

    @Override
    public int getLayoutId() {
        return R.layout.widget_hs_load_more_view;
    }

    @Override
    protected int getLoadingViewId() {
        return R.id.ll_hs_load_more_loading;
    }

    @Override
    protected int getLoadFailViewId() {
        return R.id.tv_hs_load_more_fail;
    }

    @Override
    protected int getLoadEndViewId() {
        return R.id.tv_hs_load_more_end;
    }
}
