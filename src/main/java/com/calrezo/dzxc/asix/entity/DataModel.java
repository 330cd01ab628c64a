/*
 * Holds an entry's title, HTML content and picture address as fixed values and lets it travel
 * between Android components as a Parcelable. The three strings go into the parcel in the order
 * title, content, path, and the parcel constructor reads them back in that order through the main
 * constructor.
 */
package com.calrezo.dzxc.asix.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An article or picture entry: title, HTML content, and the address of its picture.
 */
public class DataModel implements Parcelable {
    private final String title;
    private final String content;
    private final String path;

    public DataModel(String title, String content, String path) {
        this.title = title;
        this.content = content;
        this.path = path;
    }

    protected DataModel(Parcel in) {
        // Reads must mirror writeToParcel's order; swapping either side silently swaps the fields.
        this(in.readString(), in.readString(), in.readString());
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getPath() {
        return path;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(path);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DataModel> CREATOR = new Creator<DataModel>() {
        @Override
        public DataModel createFromParcel(Parcel in) {
            return new DataModel(in);
        }

        @Override
        public DataModel[] newArray(int size) {
            return new DataModel[size];
        }
    };
}
