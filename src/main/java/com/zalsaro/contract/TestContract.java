/*
 * Declares a screen contract whose view adds nothing beyond IBaseView's loading and activity
 * methods.
 */
package com.zalsaro.contract;

import com.zalsaro.common.IBaseView;

public interface TestContract {
    interface TestView extends IBaseView {
    }
}
