package com.zalsaro.contract;

import com.zalsaro.common.IBaseView;
import com.zalsaro.network.JsonObject;

/**
 * What SectionMarkListController tells the marked-section list.
 */
public interface MarkSectionContract {
    interface MarkSectionView extends IBaseView {
        void onSuccess(JsonObject response);
    }
}
