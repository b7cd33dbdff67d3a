/*
 * Callback the PDF screen implements to receive loaded material data.
 */
package com.zalsaro.contract;

import com.zalsaro.common.IBaseView;
import com.zalsaro.network.JsonObject;

public interface PdfDisplayContract {
	interface View extends IBaseView {
		void onMaterialLoaded(JsonObject jsonObject);
	}
}
