package com.zalsaro.contract;

import com.zalsaro.common.IBaseView;
import com.zalsaro.network.JsonObject;

/**
 * What MaterialPresenter tells the material page: tabs, the filtered list and the filter choices.
 */
public interface MaterialContract {
    interface MaterialView extends IBaseView {
        void showLoadFailure();

        void showMaterialData(JsonObject obj, boolean isFinish);

        void bindFilterHeader(JsonObject obj);

        void appendMaterialItems(JsonObject obj);

        void showFilterItems(JsonObject obj);

        void showFilterError(JsonObject obj);
    }
}
