package com.zalsaro.entity;

/**
 * One day of the week strip on the home page: its week-day name, its day and its text color.
 */
public class CalendarEntity {
    private final String week;
    private final String day;
    private final String color;

    public CalendarEntity(String week, String day, String color) {
        this.week = week;
        this.day = day;
        this.color = color;
    }

    public String getWeek() {
        return week;
    }

    public String getDay() {
        return day;
    }

    public String getColor() {
        return color;
    }
}
