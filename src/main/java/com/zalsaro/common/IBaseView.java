package com.zalsaro.common;

import android.app.Activity;

/**
 * What a controller needs of the screen it drives.
 */
public interface IBaseView {
    void showLoading();

    void hideLoading();

    Activity getActivity();
}
