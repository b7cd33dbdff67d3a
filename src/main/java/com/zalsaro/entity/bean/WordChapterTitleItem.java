package com.zalsaro.entity.bean;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;

/**
 * An expandable word chapter header (its data is the chapter's JsonObject); its children are the
 * chapter's words.
 */
public class WordChapterTitleItem extends AbstractExpandableItem<WordChapterContentItem> {
    public Object data;

    public WordChapterTitleItem(Object data) {
        this.data = data;
    }

    @Override
    public int getLevel() {
        return 0;
    }
}
