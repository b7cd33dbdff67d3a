/*
 * Keeps the working state of one exam question page as a mutable bean with no logic of its own;
 * every field starts null, 0 or false except commitImgAttachName. ExamPageData stores similar
 * values as a LitePal row. There, hasSolute is an int where this one is a boolean, and the photo
 * fields are attachName and commitPath where these are commitImgAttachName and commitImgPath.
 */
package com.zalsaro.entity.bean;

/**
 * The state of one question page of an exam: where it stands in the paper, its type, the user's
 * answer and photo, its mark, and after submission its commit status, score and correction. All
 * setters return this so they chain.
 */
public class ExamPageInfo {
    private String questionId;
    private String uid;
    /**
     * questionPageIndex, examTotalPageCount and questionIndex are independent ints; nothing here
     * keeps an index below the total or non-negative.
     */
    private int questionPageIndex;
    private int examTotalPageCount;
    private int questionIndex;
    private int correctResultState;
    private String corrrectResult;
    /**
     * Scores are held as Strings, so any arithmetic on them needs parsing first.
     */
    private String curPageScore;
    private String curScore;
    private String paperId;
    /**
     * questionTypeId is a String while questionType is an int; the two are set separately, and
     * nothing keeps them in step.
     */
    private String questionTypeId;
    private boolean hasSolute;
    private int questionType;
    /**
     * Read through getMarkState, not through an is-prefixed name like isHasSolute.
     */
    private boolean markState;
    private String rightAnswer;
    private String analysisContent;
    private int lastFillIndex;
    /**
     * checkAnswer holds the user's answer as one String, and the class puts no format on it.
     */
    private String checkAnswer;
    /**
     * Starting as "" lets callers read it before any photo is set without a null check; passing
     * null to the setter brings null back.
     */
    private String commitImgAttachName = "";
    private String commitImgPath;
    /**
     * commitStatus, correctResultState and lastFillIndex are ints that read 0 until set.
     */
    private int commitStatus;

    public String getQuestionId() {
        return questionId;
    }

    /**
     * A page can be filled in one expression, such as new
     * ExamPageInfo().setPaperId(p).setQuestionId(q).setQuestionPageIndex(2), and every call
     * returns that same object.
     */
    public ExamPageInfo setQuestionId(String questionId) {
        this.questionId = questionId;
        return this;
    }

    public ExamPageInfo setUid(String uid) {
        this.uid = uid;
        return this;
    }

    public int getQuestionPageIndex() {
        return questionPageIndex;
    }

    public ExamPageInfo setQuestionPageIndex(int questionPageIndex) {
        this.questionPageIndex = questionPageIndex;
        return this;
    }

    public int getExamTotalPageCount() {
        return examTotalPageCount;
    }

    public ExamPageInfo setExamTotalPageCount(int examTotalPageCount) {
        this.examTotalPageCount = examTotalPageCount;
        return this;
    }

    public int getQuestionIndex() {
        return questionIndex;
    }

    public ExamPageInfo setQuestionIndex(int questionIndex) {
        this.questionIndex = questionIndex;
        return this;
    }

    public int getCorrectResultState() {
        return correctResultState;
    }

    public ExamPageInfo setCorrectResultState(int correctResultState) {
        this.correctResultState = correctResultState;
        return this;
    }

    public String getCorrrectResult() {
        return corrrectResult;
    }

    public ExamPageInfo setCorrrectResult(String corrrectResult) {
        this.corrrectResult = corrrectResult;
        return this;
    }

    public String getCurPageScore() {
        return curPageScore;
    }

    public ExamPageInfo setCurPageScore(String curPageScore) {
        this.curPageScore = curPageScore;
        return this;
    }

    public String getCurScore() {
        return curScore;
    }

    public ExamPageInfo setCurScore(String curScore) {
        this.curScore = curScore;
        return this;
    }

    public String getPaperId() {
        return paperId;
    }

    public ExamPageInfo setPaperId(String paperId) {
        this.paperId = paperId;
        return this;
    }

    public String getQuestionTypeId() {
        return questionTypeId;
    }

    public ExamPageInfo setQuestionTypeId(String questionTypeId) {
        this.questionTypeId = questionTypeId;
        return this;
    }

    public boolean isHasSolute() {
        return hasSolute;
    }

    public ExamPageInfo setHasSolute(boolean hasSolute) {
        this.hasSolute = hasSolute;
        return this;
    }

    public int getQuestionType() {
        return questionType;
    }

    public ExamPageInfo setQuestionType(int questionType) {
        this.questionType = questionType;
        return this;
    }

    public boolean getMarkState() {
        return markState;
    }

    public ExamPageInfo setMarkState(boolean markState) {
        this.markState = markState;
        return this;
    }

    public ExamPageInfo setRightAnswer(String rightAnswer) {
        this.rightAnswer = rightAnswer;
        return this;
    }

    public ExamPageInfo setAnalysisContent(String analysisContent) {
        this.analysisContent = analysisContent;
        return this;
    }

    public int getLastFillIndex() {
        return lastFillIndex;
    }

    public ExamPageInfo setLastFillIndex(int lastFillIndex) {
        this.lastFillIndex = lastFillIndex;
        return this;
    }

    public String getCheckAnswer() {
        return checkAnswer;
    }

    public ExamPageInfo setCheckAnswer(String checkAnswer) {
        this.checkAnswer = checkAnswer;
        return this;
    }

    public String getCommitImgAttachName() {
        return commitImgAttachName;
    }

    public ExamPageInfo setCommitImgAttachName(String commitImgAttachName) {
        this.commitImgAttachName = commitImgAttachName;
        return this;
    }

    public String getCommitImgPath() {
        return commitImgPath;
    }

    public ExamPageInfo setCommitImgPath(String commitImgPath) {
        this.commitImgPath = commitImgPath;
        return this;
    }

    public int getCommitStatus() {
        return commitStatus;
    }

    public ExamPageInfo setCommitStatus(int commitStatus) {
        this.commitStatus = commitStatus;
        return this;
    }
}
