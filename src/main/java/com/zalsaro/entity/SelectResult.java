/*
 * Carries one picked item across screens through Android's Parcelable. writeToParcel flattens the
 * four strings, and the Parcel constructor, reached through CREATOR, reads them back.
 */
package com.zalsaro.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One item the user picked on a selection screen (a board, a material): its id, name, title and
 * url, handed back in the result intent as "selectResult".
 */
public class SelectResult implements Parcelable {
    private String id;
    private String name;
    private String title;
    private String url;

    public SelectResult(String id, String name, String title, String url) {
        this.id = id;
        this.name = name;
        this.title = title;
        this.url = url;
    }

    /**
     * Reads in exactly the order writeToParcel writes (id, name, title, url); a Parcel holds no
     * field names, so changing one order without the other puts values into the wrong fields.
     */
    protected SelectResult(Parcel in) {
        id = in.readString();
        name = in.readString();
        title = in.readString();
        url = in.readString();
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public int describeContents() {
        // 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(title);
        dest.writeString(url);
    }

    /**
     * Android looks up this public static field by name to rebuild objects from a Parcel.
     */
    public static final Creator<SelectResult> CREATOR = new Creator<SelectResult>() {
        @Override
        public SelectResult createFromParcel(Parcel in) {
            return new SelectResult(in);
        }

        @Override
        public SelectResult[] newArray(int size) {
            return new SelectResult[size];
        }
    };
}
