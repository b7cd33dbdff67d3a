/*
 * Stores one exam question's local progress as a plain LitePal model with fields, getters and
 * setters and no logic, saved and queried through the DataSupport methods it inherits. Callers
 * find a question's row by paperId together with pageId, but nothing in the class makes that pair
 * unique.
 */
package com.zalsaro.database;

import org.litepal.crud.DataSupport;

/**
 * A LitePal row keeping one exam question's local progress (paperId + pageId): the chosen answer,
 * the photo answer, whether it is answered, and, on the paper's rows, the seconds left and the page
 * the user left on.
 */
public class ExamPageData extends DataSupport {
    private String paperId;
    private String pageId;
    private int pageIndex;
    private String checkAnswer;
    private String rightAnswer;
    /**
     * An int flag here, while ExamPageInfo keeps a field of the same name as a boolean, so moving
     * the value between them needs a conversion.
     */
    private int hasSolute;
    private String attachName;
    private String commitPath;
    /**
     * A long, so it holds values beyond the int range; it reads 0 until set.
     */
    private long lastTime;
    private String quitPageId;

    /**
     * LitePal builds objects through the no-argument constructor when it reads rows, so it must
     * stay.
     */
    public ExamPageData() {
    }

    public String getPaperId() {
        return paperId;
    }

    public void setPaperId(String paperId) {
        this.paperId = paperId;
    }

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public String getCheckAnswer() {
        return checkAnswer;
    }

    public void setCheckAnswer(String checkAnswer) {
        this.checkAnswer = checkAnswer;
    }

    public String getRightAnswer() {
        return rightAnswer;
    }

    public void setRightAnswer(String rightAnswer) {
        this.rightAnswer = rightAnswer;
    }

    public int getHasSolute() {
        return hasSolute;
    }

    public void setHasSolute(int hasSolute) {
        this.hasSolute = hasSolute;
    }

    public String getAttachName() {
        return attachName;
    }

    public void setAttachName(String attachName) {
        this.attachName = attachName;
    }

    public String getCommitPath() {
        return commitPath;
    }

    public void setCommitPath(String commitPath) {
        this.commitPath = commitPath;
    }

    public long getLastTime() {
        return lastTime;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    public String getQuitPageId() {
        return quitPageId;
    }

    public void setQuitPageId(String quitPageId) {
        this.quitPageId = quitPageId;
    }
}
