/*
 * Pairs an entry's name with its path; both are set once in the constructor and only read
 * afterwards.
 */
package com.calrezo.dzxc.asix.entity;

/**
 * One file or folder of FileRepository's index.
 */
public class FileBean {
    private final String name;
    private final String path;

    public FileBean(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }
}
