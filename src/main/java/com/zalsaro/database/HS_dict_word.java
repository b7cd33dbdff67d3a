/*
 * Holds one word of the local word book as a LitePal model with plain getters and setters and no
 * logic of its own. It is also Serializable, so a whole word can be put into an Intent or Bundle
 * as one extra.
 */
package com.zalsaro.database;

import java.io.Serializable;

import org.litepal.crud.DataSupport;

/**
 * A LitePal row of the local word book: the word, its meaning and phonetic symbol, its repository
 * and chapter, and whether it is starred (marked), mastered (killed) or already studied (viewed).
 */
public class HS_dict_word extends DataSupport implements Serializable {
    /**
     * LitePal treats a field named id as the table's primary key and assigns it on save, so
     * callers read it rather than set it.
     */
    private long id;
    private String word;
    private String mean;
    private String symbol;
    private String repo_id;
    private String chapter;
    /**
     * marked, killed and viewed are int flags, not booleans, so callers test them against numbers;
     * each is 0 until set.
     */
    private int marked;
    private int killed;
    private int viewed;

    public HS_dict_word() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public String getMean() {
        return mean;
    }

    public void setMean(String mean) {
        this.mean = mean;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getRepo_id() {
        return repo_id;
    }

    public void setRepo_id(String repo_id) {
        this.repo_id = repo_id;
    }

    public String getChapter() {
        return chapter;
    }

    public void setChapter(String chapter) {
        this.chapter = chapter;
    }

    public int getMarked() {
        return marked;
    }

    public void setMarked(int marked) {
        this.marked = marked;
    }

    public int getKilled() {
        return killed;
    }

    public void setKilled(int killed) {
        this.killed = killed;
    }

    public int getViewed() {
        return viewed;
    }

    public void setViewed(int viewed) {
        this.viewed = viewed;
    }
}
