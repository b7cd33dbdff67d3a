package com.zalsaro.database;

import org.litepal.crud.DataSupport;

/**
 * A LitePal row with the number of words a day the user plans to study for a repository (and
 * chapter).
 */
public class HS_dict_word_plan extends DataSupport {
    private String repoid;
    private String chapter;
    private int planNum;

    public HS_dict_word_plan() {
    }

    public String getRepoid() {
        return repoid;
    }

    public void setRepoid(String repoid) {
        this.repoid = repoid;
    }

    public String getChapter() {
        return chapter;
    }

    public void setChapter(String chapter) {
        this.chapter = chapter;
    }

    public int getPlanNum() {
        return planNum;
    }

    public void setPlanNum(int planNum) {
        this.planNum = planNum;
    }
}
