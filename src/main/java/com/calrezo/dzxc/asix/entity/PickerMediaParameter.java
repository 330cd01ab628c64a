/*
 * Describes a media-pick request built by chaining calls and sent to the picker as a Parcelable.
 * Each fluent method changes this object and returns it, so new
 * PickerMediaParameter().video().max(9).requestCode(2) asks for up to nine videos with code 2.
 * Unset values stay at type 1, max 1, min 0, request code 0 and an empty list.
 */
package com.calrezo.dzxc.asix.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 选择媒体的参数：类型（1 图片，2 视频，3 音频）、最多/最少数量、已选数据、请求码
 */
public class PickerMediaParameter implements Parcelable {
    private int type = 1;
    private int max = 1;
    private int min;
    private int requestCode;
    private ArrayList<MediaModel> pickerData = new ArrayList<>();

    public PickerMediaParameter() {
    }

    protected PickerMediaParameter(Parcel in) {
        type = in.readInt();
        max = in.readInt();
        min = in.readInt();
        requestCode = in.readInt();
        // Rebuilds each item through MediaModel.CREATOR; it must follow the four ints in the order
        // writeToParcel puts them.
        pickerData = in.createTypedArrayList(MediaModel.CREATOR);
    }

    /**
     * picture, video and audio each overwrite type, so the last one called in a chain wins.
     */
    public PickerMediaParameter picture() {
        type = 1;
        return this;
    }

    public PickerMediaParameter video() {
        type = 2;
        return this;
    }

    public PickerMediaParameter audio() {
        type = 3;
        return this;
    }

    public PickerMediaParameter max(int max) {
        this.max = max;
        return this;
    }

    public PickerMediaParameter min(int min) {
        this.min = min;
        return this;
    }

    public PickerMediaParameter pickerData(ArrayList<MediaModel> pickerData) {
        // Null becomes a new empty list, keeping getPickerData and writeTypedList off null.
        this.pickerData = pickerData == null ? new ArrayList<>() : pickerData;
        return this;
    }

    public PickerMediaParameter requestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public int getType() {
        return type;
    }

    public int getMax() {
        return max;
    }

    public int getMin() {
        return min;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public ArrayList<MediaModel> getPickerData() {
        return pickerData;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeInt(max);
        dest.writeInt(min);
        dest.writeInt(requestCode);
        // The typed list goes last to match the read in the parcel constructor.
        dest.writeTypedList(pickerData);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PickerMediaParameter> CREATOR = new Creator<PickerMediaParameter>() {
        @Override
        public PickerMediaParameter createFromParcel(Parcel in) {
            return new PickerMediaParameter(in);
        }

        @Override
        public PickerMediaParameter[] newArray(int size) {
            return new PickerMediaParameter[size];
        }
    };
}
