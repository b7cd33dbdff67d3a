package com.zalsaro.entity.bean;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.zalsaro.network.JsonObject;

/**
 * An expandable first-level section header; its children are the section's rows. The tip is shown
 * when expanding it changes nothing.
 */
public class SectionOneItem extends AbstractExpandableItem<Object> {
    public JsonObject data;

    public SectionOneItem(JsonObject data) {
        this.data = data;
    }

    @Override
    public int getLevel() {
        return 0;
    }

    public Object getTip() {
        return data.get("tip");
    }
}
