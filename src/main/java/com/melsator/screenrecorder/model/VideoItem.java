package com.melsator.screenrecorder.model;

/**
 * One recorded video: its title, its length as mm:ss, the file's path (album path) and its date
 * as yyyy-MM-dd (thumbnail path), by which the list groups the videos.
 */
public class VideoItem {
    private final String title;
    private final String duration;
    private final String albumPath;
    private final String thumbnailPath;

    public VideoItem(String title, String duration, String albumPath, String thumbnailPath) {
        this.title = title;
        this.duration = duration;
        this.albumPath = albumPath;
        this.thumbnailPath = thumbnailPath;
    }

    public String getTitle() {
        return title;
    }

    public String getDuration() {
        return duration;
    }

    public String getAlbumPath() {
        return albumPath;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }
}
