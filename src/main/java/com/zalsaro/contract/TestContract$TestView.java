package com.zalsaro.contract;

import com.zalsaro.common.IBaseView;

/**
 * Adds no methods beyond those inherited from IBaseView.
 */
public interface TestContract$TestView extends IBaseView {
}
