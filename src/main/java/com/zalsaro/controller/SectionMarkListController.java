/*
 * Sends one request that deletes the sections ticked in a list, then reports back to the view.
 * deleteMarks gathers the uids of the selected items, turns on loading and hands the url to
 * HttpHelper. Its listener passes a successful response to the view and clears loading in
 * onFinish, and each of those steps runs only while the view is still attached.
 */
package com.zalsaro.controller;

import com.zalsaro.contract.MarkSectionContract;
import com.zalsaro.network.HttpHelper;
import com.zalsaro.network.JsonObject;
import com.zalsaro.network.UrlHelper;

import java.util.List;

/**
 * Deletes the selected marked sections of a material.
 */
public class SectionMarkListController extends BaseController<MarkSectionContract.MarkSectionView> {

    /** Deletes the items whose "selected" is set, sent as comma-joined uids with the section type. */
    public void deleteMarks(List<JsonObject> items, String sectionType) {
        StringBuilder ids = new StringBuilder();
        for (JsonObject item : items) {
            if (item.getBool("selected")) {
                // The comma goes in only once ids already holds text, so uids a, b, c give "a,b,c"
                // with no leading comma; with nothing selected ids stays empty and the request is
                // still sent.
                ids.append(ids.length() > 0 ? "," : "").append(item.get("uid"));
            }
        }
        getView().showLoading();
        UrlHelper url = new UrlHelper("question/deleteMarkSec");
        url.addParam("ids", ids.toString());
        url.addParam("type", sectionType);
        new HttpHelper(getContext()).request(url, new HttpHelper.HttpListener() {
            @Override
            public void onSuccess(JsonObject response, int type) {
                if (isAttached()) {
                    getView().onSuccess(response);
                }
            }

            @Override
            public boolean onFinish(int type) {
                if (isAttached()) {
                    getView().hideLoading();
                }
                return false;
            }

            @Override
            public boolean onError(JsonObject response, int type, boolean netError) {
                return false;
            }
        });
    }
}
