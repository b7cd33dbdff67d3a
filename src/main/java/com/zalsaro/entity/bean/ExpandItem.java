package com.zalsaro.entity.bean;

import com.zalsaro.entity.ItemType;
import com.zalsaro.network.JsonObject;

/**
 * A child row under an expanded exam title: one exam paper with its times and action.
 */
public class ExpandItem implements ItemType {
    public JsonObject data;

    public ExpandItem(JsonObject data) {
        this.data = data;
    }

    @Override
    public String getShowType() {
        return data.get("show_type");
    }
}
