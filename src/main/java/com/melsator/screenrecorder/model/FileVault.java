package com.melsator.screenrecorder.model;

import java.io.Serializable;

/**
 * One file of a folder as the screens show it: name, path, size and date as text.
 */
public class FileVault implements Serializable {
    private final String name;
    private final String path;
    private final String size;
    private final String date;

    public FileVault(String name, String path, String size, String date) {
        this.name = name;
        this.path = path;
        this.size = size;
        this.date = date;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public String getSize() {
        return size;
    }

    public String getDate() {
        return date;
    }
}
