package com.zalsaro.entity.bean;

import com.zalsaro.database.HS_dict_word;

/**
 * A word row under an expanded word chapter.
 */
public class WordChapterContentItem {
    public HS_dict_word word;

    public WordChapterContentItem(HS_dict_word word) {
        this.word = word;
    }
}
