package com.zalsaro.entity.bean;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.zalsaro.entity.ItemType;
import com.zalsaro.network.JsonObject;

/**
 * An expandable mock-exam course row whose children are the course's exams (ExamTitleItem).
 */
public class MealTitleItem extends AbstractExpandableItem<ExamTitleItem> implements ItemType {
    public JsonObject data;

    public MealTitleItem(JsonObject data) {
        this.data = data;
    }

    @Override
    public int getLevel() {
        return 0;
    }

    @Override
    public String getShowType() {
        return data.get("show_type");
    }
}
