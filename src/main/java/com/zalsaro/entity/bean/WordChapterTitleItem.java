package com.zalsaro.entity.bean;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.zalsaro.entity.ItemType;
import com.zalsaro.network.JsonObject;

/**
 * An expandable word chapter header (its data is the chapter's JsonObject); its children are the
 * chapter's words. Its show type is the chapter's show_type.
 */
public class WordChapterTitleItem extends AbstractExpandableItem<WordChapterContentItem> implements ItemType {
    public Object data;

    public WordChapterTitleItem(Object data) {
        this.data = data;
    }

    @Override
    public String getShowType() {
        return data instanceof JsonObject ? ((JsonObject) data).get("show_type") : null;
    }

    @Override
    public int getLevel() {
        return 0;
    }
}
