/*
 * Carries one notebook's details as parsed from JSON by Gson, with every field readable and
 * writable through a getter and setter pair. The class is Serializable with a fixed version id.
 */
package com.zalsaro.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/*
* 我的本子详情
*/

public class WordListBean implements Serializable {
    private String cover;
    private int edit_time;
    /**
     * Gson maps the JSON key is_book to this field; every other field is matched by its own name,
     * including the underscored ones.
     */
    @SerializedName("is_book")
    private String isBook;
    private String name;
    private String repo_name;
    private int status;
    private String summary;
    private int uid;
    private String url;

    /**
     * A fixed serialVersionUID keeps serialized instances readable across builds as long as the
     * fields stay compatible.
     */
    private static final long serialVersionUID = -6401276097021093226L;

    public String getCover() {
        return cover;
    }

    public int getEdit_time() {
        return edit_time;
    }

    public String getIsBook() {
        return isBook;
    }

    public String getName() {
        return name;
    }

    public String getRepo_name() {
        return repo_name;
    }

    public int getStatus() {
        return status;
    }

    public String getSummary() {
        return summary;
    }

    public int getUid() {
        return uid;
    }

    public String getUrl() {
        return url;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setEdit_time(int edit_time) {
        this.edit_time = edit_time;
    }

    public void setIsBook(String isBook) {
        this.isBook = isBook;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRepo_name(String repo_name) {
        this.repo_name = repo_name;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
