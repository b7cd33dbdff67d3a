package com.zalsaro.entity.bean;

import java.io.Serializable;

/**
 * One option tab of a word's detail (for example examples or phrases), parsed by Gson.
 */
public class WordOptionBean implements Serializable {
    private String name;
    private String content;

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }
}
