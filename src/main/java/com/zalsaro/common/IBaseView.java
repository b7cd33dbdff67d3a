package com.zalsaro.common;

import android.app.Activity;

/**
 * What a controller needs of the screen it drives.
 */
public interface IBaseView {
    /**
     * Fragments get this one: CommonFragment has no plain showLoading() (a subclass keeps a private
     * one of its own), so its loading dialog is shown here.
     */
    default void showLoading() {
        if (this instanceof CommonFragment) {
            ((CommonFragment) this).showLoading(false);
        }
    }

    void hideLoading();

    Activity getActivity();
}
