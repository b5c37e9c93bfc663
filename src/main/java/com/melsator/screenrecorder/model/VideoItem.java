package com.melsator.screenrecorder.model;

/**
 * One recorded video: its title, its length as mm:ss, the file's path and its date as yyyy-MM-dd,
 * by which the list groups the videos.
 */
public class VideoItem {
    private final String title;
    private final String duration;
    private final String path;
    private final String date;

    public VideoItem(String title, String duration, String path, String date) {
        this.title = title;
        this.duration = duration;
        this.path = path;
        this.date = date;
    }

    public String getTitle() {
        return title;
    }

    public String getDuration() {
        return duration;
    }

    public String getPath() {
        return path;
    }

    public String getDate() {
        return date;
    }
}
