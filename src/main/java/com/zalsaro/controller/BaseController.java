package com.zalsaro.controller;

import android.content.Context;

import com.zalsaro.common.IBaseView;

/**
 * A screen's controller: it sends the requests and reports to the view it is attached to.
 */
public class BaseController<V extends IBaseView> {
    private V view;

    public void attach(V view) {
        this.view = view;
    }

    /** Drops the view; answers of requests still running are no longer shown. */
    public void release() {
        view = null;
    }

    public boolean isAttached() {
        return view != null;
    }

    protected V getView() {
        return view;
    }

    protected Context getContext() {
        return view.getActivity();
    }
}
