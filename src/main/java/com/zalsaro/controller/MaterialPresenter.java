/*
 * Sends the material page's requests through HttpHelper and hands each answer to the attached
 * view, dropping it once the view is released. Tab and list loads share withFilters, which turns
 * the chosen filters into query parameters. Loading more adds last_id to those same parameters,
 * and filter choices come from a url the caller supplies. Each call builds its own request, so
 * calls share nothing but the view.
 */
package com.zalsaro.controller;

import com.zalsaro.contract.MaterialContract;
import com.zalsaro.network.HttpHelper;
import com.zalsaro.network.JsonObject;
import com.zalsaro.network.UrlHelper;

import java.util.Map;

/**
 * Loads the material page: its tabs, the list under the chosen filters, more of that list, and the
 * choices of one filter. Each filter is sent as its type with the chosen item's uid.
 */
public class MaterialPresenter extends BaseController<MaterialContract.MaterialView> {

    /**
     * Each entry maps a filter type to the chosen item, and only the item's uid is sent: {"grade":
     * {uid: 7}} adds grade=7. A null map sends the bare url; a null item in the map throws a
     * NullPointerException here.
     */
    private static UrlHelper withFilters(String url, Map<String, JsonObject> filters) {
        UrlHelper helper = new UrlHelper(url);
        if (filters != null) {
            for (Map.Entry<String, JsonObject> filter : filters.entrySet()) {
                helper.addParam(filter.getKey(), filter.getValue().get("uid"));
            }
        }
        return helper;
    }

    /**
     * isFinish is not used here and goes unchanged to showMaterialData.
     */
    public void loadMaterialTab(String url, Map<String, JsonObject> filters, final boolean isFinish) {
        new HttpHelper(getContext()).request(withFilters(url, filters), new HttpHelper.HttpListener() {
            @Override
            public void onSuccess(JsonObject response, int type) {
                if (isAttached()) {
                    getView().showMaterialData(response, isFinish);
                }
            }

            @Override
            public boolean onFinish(int type) {
                return false;
            }

            @Override
            public boolean onError(JsonObject response, int type, boolean netError) {
                if (isAttached()) {
                    // Among the list loads in this class, only a tab load tells the view it
                    // failed.
                    getView().showLoadFailure();
                }
                return false;
            }
        });
    }

    /**
     * Builds the same request as loadMaterialTab, but its answer goes to bindFilterHeader and
     * errors never reach the view.
     */
    public void loadMaterialList(String url, Map<String, JsonObject> filters) {
        new HttpHelper(getContext()).request(withFilters(url, filters), new HttpHelper.HttpListener() {
            @Override
            public void onSuccess(JsonObject response, int type) {
                if (isAttached()) {
                    getView().bindFilterHeader(response);
                }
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

    /** The next page of the filtered list, after the item lastUid. */
    public void loadMoreFilterResult(String url, String lastUid, Map<String, JsonObject> filters) {
        UrlHelper helper = withFilters(url, filters);
        // The filters should match those of the earlier page so the next page continues the same
        // list.
        helper.addParam("last_id", lastUid);
        new HttpHelper(getContext()).request(helper, new HttpHelper.HttpListener() {
            @Override
            public void onSuccess(JsonObject response, int type) {
                if (isAttached()) {
                    getView().appendMaterialItems(response);
                }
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

    public void loadFilterItems(String actionUrl) {
        // The url is used as given, with no filters added.
        new HttpHelper(getContext()).request(new UrlHelper(actionUrl), new HttpHelper.HttpListener() {
            @Override
            public void onSuccess(JsonObject response, int type) {
                if (isAttached()) {
                    getView().showFilterItems(response);
                }
            }

            @Override
            public boolean onFinish(int type) {
                return false;
            }

            @Override
            public boolean onError(JsonObject response, int type, boolean netError) {
                if (isAttached()) {
                    getView().showFilterError(response);
                }
                // Unlike the other listeners in this class, onError returns true here, after the
                // view has been told.
                return true;
            }
        });
    }
}
