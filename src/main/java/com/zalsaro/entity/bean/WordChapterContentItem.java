package com.zalsaro.entity.bean;

import com.zalsaro.database.HS_dict_word;
import com.zalsaro.entity.ItemType;

/**
 * A word row under an expanded word chapter.
 */
public class WordChapterContentItem implements ItemType {
    public HS_dict_word word;

    public WordChapterContentItem(HS_dict_word word) {
        this.word = word;
    }

    @Override
    public String getShowType() {
        return "word_chapter_item";
    }
}
