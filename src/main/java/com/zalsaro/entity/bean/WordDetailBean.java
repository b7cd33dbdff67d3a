package com.zalsaro.entity.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A word's detail as the server sends it, parsed by Gson: spelling, phonetic symbol, meaning, audio
 * and image paths, reply count and the option tabs.
 */
public class WordDetailBean {
    private String word;
    private String symbol;
    private String mean;
    private String audio;
    private String image;
    @SerializedName(value = "reply_count", alternate = {"replyCount"})
    private String replyCount;
    private List<WordOptionBean> list;

    public String getWord() {
        return word;
    }

    public String getSymbol() {
        return symbol;
    }

    public String getMean() {
        return mean;
    }

    public String getAudio() {
        return audio;
    }

    public String getImage() {
        return image;
    }

    public String getReplyCount() {
        return replyCount;
    }

    public List<WordOptionBean> getList() {
        return list;
    }
}
