/*
 * Sends the two edits of the user's material list: deleting the checked items and saving their new
 * order. Both read each JsonObject item's uid. Deletion reports success or error to the attached
 * view, while the order request reports nothing.
 */
package com.zalsaro.controller;

import com.zalsaro.contract.MineMaterialContract;
import com.zalsaro.network.HttpHelper;
import com.zalsaro.network.JsonObject;
import com.zalsaro.network.UrlHelper;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Deletes the checked materials of "my materials" and saves their order.
 */
public class MineMaterialPresenter extends BaseController<MineMaterialContract.MineMaterialView> {

    /** Deletes the items whose isCheck is set, sent as their comma-joined uids. */
    public void deleteSelected(List items) {
        // Checked uids are joined with a comma only between them, so uids 5 and 9 give "5,9". With
        // nothing checked, the request still goes out with an empty material_ids.
        StringBuilder ids = new StringBuilder();
        for (Object item : items) {
            // Every element must be a JsonObject, or the cast throws ClassCastException.
            JsonObject material = (JsonObject) item;
            if (material.getBool("isCheck")) {
                ids.append(ids.length() > 0 ? "," : "").append(material.get("uid"));
            }
        }
        UrlHelper url = new UrlHelper("material/delete");
        url.addParam("material_ids", ids.toString());
        new HttpHelper(getContext()).request(url, new HttpHelper.HttpListener() {
            @Override
            public void onSuccess(JsonObject response, int type) {
                if (isAttached()) {
                    getView().onDeleteSuccess(response);
                }
            }

            @Override
            public boolean onFinish(int type) {
                return false;
            }

            @Override
            public boolean onError(JsonObject response, int type, boolean netError) {
                if (isAttached()) {
                    getView().onDeleteError(response);
                }
                // Returns true after the view has been told, unlike onFinish.
                return true;
            }
        });
    }

    /** Saves the items' order as a JSON list of {material_id, priority}, the first item first. */
    public void saveOrder(List items) {
        JSONArray list = new JSONArray();
        try {
            // priority is the list index, so items a, b and c get 0, 1 and 2.
            for (int i = 0; i < items.size(); i++) {
                JSONObject one = new JSONObject();
                one.put("material_id", ((JsonObject) items.get(i)).get("uid"));
                one.put("priority", i);
                list.put(one);
            }
        } catch (JSONException e) {
            // If the JSON cannot be built, no request is sent.
            return;
        }
        UrlHelper url = new UrlHelper("material/sort");
        // The whole array is sent as one string parameter, such as
        // [{"material_id":…,"priority":0}, …].
        url.addParam("list", list.toString());
        new HttpHelper(getContext()).request(url, new HttpHelper.HttpListener() {
            @Override
            public void onSuccess(JsonObject response, int type) {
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
}
