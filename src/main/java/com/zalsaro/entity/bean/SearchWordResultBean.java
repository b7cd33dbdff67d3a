package com.zalsaro.entity.bean;

import com.google.gson.annotations.SerializedName;
import com.zalsaro.database.HS_dict_word;

/**
 * One word search result: title and content, its show type, the action a tap opens, whether it is
 * starred, and the local word when the result comes from the starred words.
 */
public class SearchWordResultBean {
    private String title;
    private String content;
    private String action;
    @SerializedName("action_url")
    private String actionUrl;
    @SerializedName("show_type")
    private String showType;
    private int marked;
    private transient HS_dict_word hsDictWord;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getActionUrl() {
        return actionUrl;
    }

    public void setActionUrl(String actionUrl) {
        this.actionUrl = actionUrl;
    }

    public String getShowType() {
        return showType;
    }

    public void setShowType(String showType) {
        this.showType = showType;
    }

    public int getMarked() {
        return marked;
    }

    public void setMarked(int marked) {
        this.marked = marked;
    }

    public HS_dict_word getHSDictWord() {
        return hsDictWord;
    }

    public void setHSDictWord(HS_dict_word hsDictWord) {
        this.hsDictWord = hsDictWord;
    }
}
