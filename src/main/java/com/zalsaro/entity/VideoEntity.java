/*
 * Holds one course video as a mutable bean filled through setters, with no logic beyond getTip.
 * The three play addresses are stored as JsonObject values, so a reader takes the address out of
 * each object, and any of them may be null when it was not set. Every String and object field
 * starts null, every number 0 and canDownload false until a setter runs.
 */
package com.zalsaro.entity;

import com.zalsaro.network.JsonObject;

import java.util.List;

/**
 * A course video: its id and name, the author and team, its play urls (pre-roll ad, main video,
 * post-roll ad, each a JSON object with "url"), the audition time in milliseconds, likes, watermark
 * settings and local download state.
 */
public class VideoEntity {
    private String videoId;
    private String name;
    private String image;
    private String message;
    private String action;
    private String actionUrl;
    private String authorName;
    private String authorImage;
    private String authorUid;
    private String teamName;
    /**
     * replyCount is kept as a String even though the other counts are ints.
     */
    private String replyCount;
    private String extendTitle;
    private String extendAction;
    private String extendActionUrl;
    /**
     * extendColor is an int, while the color fields of Image and RightListEntity are Strings.
     */
    private int extendColor;
    /**
     * As an int of milliseconds, it tops out at 2,147,483,647 ms, which is about 24.8 days.
     */
    private int auditionTime;
    /**
     * isLive and hasLike are ints rather than booleans; each reads 0 until set.
     */
    private int isLive;
    private int likeCount;
    private int dislikeCount;
    private int hasLike;
    private int videoCount;
    private int spaceSize;
    /**
     * progress and downloadState hold only what callers put there; nothing in the class updates
     * them.
     */
    private int progress;
    private int downloadState;
    /**
     * waterShow and waterHide are plain ints with getters and setters, and the class sets no
     * bounds on them.
     */
    private int waterShow;
    private int waterHide;
    private long percentage;
    /**
     * Read through isCanDownload, which follows the JavaBean is-prefix for booleans; false until
     * set.
     */
    private boolean canDownload;
    /**
     * The getters for the three urls hand back the stored JsonObject itself, so changing one
     * through a getter also changes this entity.
     */
    private JsonObject normalUrl;
    private JsonObject preUrl;
    private JsonObject sufUrl;
    /**
     * Null until set; getWaterColors returns the same list that was set, not a copy.
     */
    private List<String> waterColors;

    /**
     * videoId is the field that names the video, but the class does not override equals or
     * hashCode, so two entities with the same videoId are still different objects to collections.
     */
    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImage() {
        return image;
    }

    /**
     * message has no getter of its own; getTip is the only way to read it back.
     */
    public void setMessage(String message) {
        this.message = message;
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

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorImage(String authorImage) {
        this.authorImage = authorImage;
    }

    public String getAuthorImage() {
        return authorImage;
    }

    public void setAuthorUid(String authorUid) {
        this.authorUid = authorUid;
    }

    public String getAuthorUid() {
        return authorUid;
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }

    public String getTeamName() {
        return teamName;
    }

    public void setReplyCount(String replyCount) {
        this.replyCount = replyCount;
    }

    public void setExtendTitle(String extendTitle) {
        this.extendTitle = extendTitle;
    }

    public void setExtendAction(String extendAction) {
        this.extendAction = extendAction;
    }

    public void setExtendActionUrl(String extendActionUrl) {
        this.extendActionUrl = extendActionUrl;
    }

    public void setExtendColor(int extendColor) {
        this.extendColor = extendColor;
    }

    public int getAuditionTime() {
        return auditionTime;
    }

    public void setAuditionTime(int auditionTime) {
        this.auditionTime = auditionTime;
    }

    public int getIsLive() {
        return isLive;
    }

    public void setIsLive(int isLive) {
        this.isLive = isLive;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public int getDislikeCount() {
        return dislikeCount;
    }

    public void setDislikeCount(int dislikeCount) {
        this.dislikeCount = dislikeCount;
    }

    public int getHasLike() {
        return hasLike;
    }

    public void setHasLike(int hasLike) {
        this.hasLike = hasLike;
    }

    public void setVideoCount(int videoCount) {
        this.videoCount = videoCount;
    }

    public int getVideoCount() {
        return videoCount;
    }

    public void setSpaceSize(int spaceSize) {
        this.spaceSize = spaceSize;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    public int getWaterShow() {
        return waterShow;
    }

    public void setWaterShow(int waterShow) {
        this.waterShow = waterShow;
    }

    public int getWaterHide() {
        return waterHide;
    }

    public void setWaterHide(int waterHide) {
        this.waterHide = waterHide;
    }

    public void setPercentage(long percentage) {
        this.percentage = percentage;
    }

    public boolean isCanDownload() {
        return canDownload;
    }

    public void setCanDownload(boolean canDownload) {
        this.canDownload = canDownload;
    }

    public JsonObject getNormalUrl() {
        return normalUrl;
    }

    public void setNormalUrl(JsonObject normalUrl) {
        this.normalUrl = normalUrl;
    }

    public JsonObject getPreUrl() {
        return preUrl;
    }

    public void setPreUrl(JsonObject preUrl) {
        this.preUrl = preUrl;
    }

    public JsonObject getSufUrl() {
        return sufUrl;
    }

    public void setSufUrl(JsonObject sufUrl) {
        this.sufUrl = sufUrl;
    }

    public List<String> getWaterColors() {
        return waterColors;
    }

    public void setWaterColors(List<String> waterColors) {
        this.waterColors = waterColors;
    }

    /** The server's message for this video; when set, it is shown instead of playing the video. */
    public String getTip() {
        // Returns message unchanged, including null when it was never set.
        return message;
    }
}
