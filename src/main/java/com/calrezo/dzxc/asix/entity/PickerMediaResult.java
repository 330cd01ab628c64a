/*
 * Bundles the outcome of a media pick: whether a pick was made, a request code and the chosen
 * media list, all fixed at construction; the list is stored as given, null included.
 */
package com.calrezo.dzxc.asix.entity;

import java.util.ArrayList;

/**
 * 选择媒体的结果：是否选择、请求码、选中的媒体
 */
public class PickerMediaResult {
    private final boolean picker;
    private final int requestCode;
    private final ArrayList<MediaModel> resultData;

    public PickerMediaResult(boolean picker, int requestCode, ArrayList<MediaModel> resultData) {
        this.picker = picker;
        this.requestCode = requestCode;
        this.resultData = resultData;
    }

    public boolean isPicker() {
        return picker;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public ArrayList<MediaModel> getResultData() {
        return resultData;
    }
}
