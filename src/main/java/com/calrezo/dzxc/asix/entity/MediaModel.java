/*
 * Describes a picked media file by name, path, duration as text and in milliseconds, and width and
 * height, and passes it between screens as a Parcelable. It is filled through setters after the
 * empty constructor; path starts as "" and setPath stores null as "", so a path set through this
 * class is never null.
 */
package com.calrezo.dzxc.asix.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 媒体文件：名称、路径、时长（文本与毫秒）、宽高
 */
public class MediaModel implements Parcelable {
    private String name;
    private String path = "";
    private String duration;
    /**
     * Length in milliseconds, set independently of the duration text.
     */
    private long durationV;
    private int width;
    private int height;

    public MediaModel() {
    }

    /**
     * Field order here must match writeToParcel: name, path, duration, the long durationV, then
     * width and height.
     */
    protected MediaModel(Parcel in) {
        name = in.readString();
        path = in.readString();
        duration = in.readString();
        durationV = in.readLong();
        width = in.readInt();
        height = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(path);
        dest.writeString(duration);
        dest.writeLong(durationV);
        dest.writeInt(width);
        dest.writeInt(height);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MediaModel> CREATOR = new Creator<MediaModel>() {
        @Override
        public MediaModel createFromParcel(Parcel in) {
            return new MediaModel(in);
        }

        @Override
        public MediaModel[] newArray(int size) {
            return new MediaModel[size];
        }
    };

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        // Keeps the non-null value path starts with, so callers can use getPath without a null
        // check.
        this.path = path == null ? "" : path;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public long getDurationV() {
        return durationV;
    }

    public void setDurationV(long durationV) {
        this.durationV = durationV;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
