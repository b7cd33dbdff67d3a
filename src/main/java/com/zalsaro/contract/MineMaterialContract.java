package com.zalsaro.contract;

import com.zalsaro.common.IBaseView;
import com.zalsaro.network.JsonObject;

/**
 * What MineMaterialPresenter tells the "my materials" screen after a deletion.
 */
public interface MineMaterialContract {
    interface MineMaterialView extends IBaseView {
        void onDeleteSuccess(JsonObject response);

        void onDeleteError(JsonObject response);
    }
}
