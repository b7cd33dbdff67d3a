/*
 * Declares two factories: one for a content view, one for a footer view.
 */
package com.zalsaro.widget;

import android.view.View;

public interface ViewCreate {
    public View createView();

    public View createFooter();
}
