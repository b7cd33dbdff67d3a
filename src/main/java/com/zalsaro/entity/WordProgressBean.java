/*
 * Plain holder for a word's learning progress: word text, id, a date string, an integer progress
 * and a learned flag. wordId and learned have setters but no getters here, while word, date and
 * progress can be both set and read.
 */
package com.zalsaro.entity;

public class WordProgressBean {
    private String word;
    private String wordId;
    private String date;
    private int progress;
    private boolean learned;

    public String getDate() {
        return date;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setLearned(boolean learned) {
        this.learned = learned;
    }

    public String getWord() {
        return word;
    }

    public void setWordId(String wordId) {
        this.wordId = wordId;
    }

    public int getProgress() {
        return progress;
    }

    public void setWord(String word) {
        this.word = word;
    }
}
