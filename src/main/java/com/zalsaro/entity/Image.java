/*
 * Every field is final and set only by the constructor, so an Image cannot change after it is
 * built.
 */
package com.zalsaro.entity;

/**
 * A start-up ad: its image, how long it shows (ms) and the action a tap opens.
 */
public class Image {
    private final String actionUrl;
    private final String action;
    private final String imageUrl;
    private final int timeSpan;
    private final String color;

    /**
     * The first three arguments are all Strings, so swapping actionUrl, action and imageUrl still
     * compiles; callers must keep this order.
     */
    public Image(String actionUrl, String action, String imageUrl, int timeSpan, String color) {
        this.actionUrl = actionUrl;
        this.action = action;
        this.imageUrl = imageUrl;
        this.timeSpan = timeSpan;
        this.color = color;
    }

    public String getActionUrl() {
        return actionUrl;
    }

    public String getAction() {
        return action;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getTimeSpan() {
        return timeSpan;
    }

    public String getTitle() {
        return "";
    }
}
