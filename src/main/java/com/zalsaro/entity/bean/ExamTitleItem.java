package com.zalsaro.entity.bean;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.zalsaro.entity.ItemType;
import com.zalsaro.network.JsonObject;

/**
 * An expandable exam title row (an exam, or a meal's exam at level 1) whose children are its
 * ExpandItem rows; its show type comes from the data.
 */
public class ExamTitleItem extends AbstractExpandableItem<ExpandItem> implements ItemType {
    public JsonObject data;
    private final int level;

    public ExamTitleItem(JsonObject data, int level) {
        this.data = data;
        this.level = level;
    }

    @Override
    public int getLevel() {
        return level;
    }

    @Override
    public String getShowType() {
        return data.get("show_type");
    }
}
