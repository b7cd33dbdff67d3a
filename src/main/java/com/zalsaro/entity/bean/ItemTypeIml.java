package com.zalsaro.entity.bean;

import com.zalsaro.entity.ItemType;
import com.zalsaro.network.JsonObject;

/**
 * A list row made of the server's JsonObject plus an optional local object (for example the
 * ExamPageInfo of an answer card cell).
 */
public class ItemTypeIml implements ItemType {
    public JsonObject data;
    public Object extra;

    public ItemTypeIml(JsonObject data, Object extra) {
        this.data = data;
        this.extra = extra;
    }

    @Override
    public String getShowType() {
        return data.get("show_type");
    }
}
