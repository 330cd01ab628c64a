package com.calrezo.dzxc.asix.entity;

/**
 * Posted when a recording is finished: the file, its name and the elapsed time (mm:ss).
 */
public class RecordEvent {
    public final String path;
    public final String name;
    public final String duration;

    public RecordEvent(String path, String name, String duration) {
        this.path = path;
        this.name = name;
        this.duration = duration;
    }
}
