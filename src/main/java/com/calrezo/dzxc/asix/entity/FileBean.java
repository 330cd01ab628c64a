package com.calrezo.dzxc.asix.entity;

/**
 * One file or folder of FileRepository's index; parent is the id of its folder, 0 at the top level.
 */
public class FileBean {
    private final int id;
    private final String name;
    private final String path;
    private final int parent;

    public FileBean(int id, String name, String path, int parent) {
        this.id = id;
        this.name = name;
        this.path = path;
        this.parent = parent;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public int getParent() {
        return parent;
    }
}
