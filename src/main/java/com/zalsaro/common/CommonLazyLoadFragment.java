package com.zalsaro.common;

import android.os.Bundle;

import com.zalsaro.controller.BaseController;

/**
 * A fragment that loads its data only once it is seen: lazyLoad() runs when the activity is
 * created, when the fragment becomes visible in a pager (setUserVisibleHint) and when it is shown
 * again (onHiddenChanged), and loads through loadData(false) once the view exists.
 */
public abstract class CommonLazyLoadFragment<P extends BaseController> extends CommonFragment<P> {
    /** Set by subclasses once their view is built; cleared when the view goes. */
    protected boolean viewCreated;
    /** True until the lazy load has run; set again to load once more on the next visibility. */
    protected boolean needLoad = true;
    /** Whether the user sees the fragment. */
    protected boolean visible = true;

    /** Loads once the view exists, the fragment is visible and a load is pending. */
    protected void lazyLoad() {
        if (viewCreated && needLoad && visible) {
            needLoad = false;
            loadData(false);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        visible = isVisibleToUser;
        onVisibilityChanged();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        visible = !hidden;
        onVisibilityChanged();
    }

    private void onVisibilityChanged() {
        if (visible) {
            lazyLoad();
        } else if (viewCreated) {
            hideLoading();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        lazyLoad();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewCreated = false;
    }
}
