/*
 * Loads a PDF material by requesting the given URL and passing the JSON response to the view, and
 * remembers the material_id query parameter so callers can look it up later.
 */
package com.zalsaro.controller;

import com.zalsaro.contract.PdfDisplayContract;
import com.zalsaro.network.HttpHelper;
import com.zalsaro.network.JsonObject;
import com.zalsaro.network.UrlHelper;

public class PdfDisplayPresenter extends BaseController<PdfDisplayContract.View> {
	private String materialId;

	public void loadMaterial(String urlStr) {
		// The id is taken from the parsed URL before the request is sent, so getMaterialId
		// reflects the latest call even while that call is still in flight.
		UrlHelper url = new UrlHelper(urlStr);
		// 记录素材id
		materialId = url.getParams().get("material_id");

		new HttpHelper(getContext()).request(url, new HttpHelper.HttpListener() {
			@Override
			public void onSuccess(JsonObject response, int type) {
				getView().onMaterialLoaded(response);
			}

			@Override
			public boolean onFinish(int type) {
				return false;
			}

			@Override
			public boolean onError(JsonObject response, int type, boolean netError) {
				return false;
			}
		});
	}

	/**
	 * Null until loadMaterial has run.
	 */
	public String getMaterialId() {
		return materialId;
	}
}
