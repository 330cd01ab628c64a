/*
 * Mutable holder for one folder-picker row, filled through setters and read through matching
 * getters with no checks or derived values. Nothing is set at construction, so the object fields
 * read null and flag and icon read 0 until set; time and count are kept as ready-made text, not
 * numbers.
 */
package com.calrezo.dzxc.asix.entity;

import java.io.File;

/**
 * A row of the folder picker: name, file, path, date, child count ("n项"), sort flag and icon.
 */
public class HomeFileModel {
    private String fileName;
    private File file;
    private String folderPath;
    private String time;
    private String count;
    private int flag;
    private int icon;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public String getFolderPath() {
        return folderPath;
    }

    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }
}
