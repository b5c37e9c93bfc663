/*
 * Builds VideoItem entries from the MP4 files in the recordings folder. load lists the folder and
 * orders it with ActivityHelper.sortNewestFirst. For each MP4 file it reads the length through
 * MediaMetadataRetriever and turns the length and the last-modified date into text.
 */
package com.melsator.screenrecorder.util;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Environment;

import com.melsator.screenrecorder.me.ActivityHelper;
import com.melsator.screenrecorder.model.VideoItem;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Lists the recorded videos, newest first.
 */
public class VideoLoader {
    private static final String EXTENSION = ".mp4";
    private final Context context;

    public VideoLoader(Context context) {
        this.context = context;
    }

    /** The folder the recordings go to, beside iScreenRecorder/screenshot. */
    public static File getVideoDir() {
        return new File(Environment.getExternalStorageDirectory(), "iScreenRecorder/video");
    }

    public List<VideoItem> load() {
        List<VideoItem> videos = new ArrayList<>();
        File[] files = getVideoDir().listFiles();
        // listFiles returns null when the folder is missing or cannot be read, which yields an
        // empty list.
        if (files == null) return videos;
        ActivityHelper.sortNewestFirst(files);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        for (File file : files) {
            String name = file.getName();
            // Subfolders and other extensions are skipped. The check is case-sensitive, so
            // "clip.MP4" is left out.
            if (file.isFile() && name.endsWith(EXTENSION)) {
                // The title drops the extension, so "clip.mp4" becomes "clip".
                videos.add(new VideoItem(name.substring(0, name.length() - EXTENSION.length()),
                        formatDuration(readDurationMillis(file)), file.getPath(),
                        dateFormat.format(new Date(file.lastModified()))));
            }
        }
        return videos;
    }

    private long readDurationMillis(File file) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, android.net.Uri.fromFile(file));
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The duration metadata is a decimal string of milliseconds; when it is missing the
            // length is 0.
            return duration == null ? 0 : Long.parseLong(duration);
        } catch (RuntimeException e) {
            // A file still being written, or not a video, has no length yet.
            return 0;
        } finally {
            try {
                // release has its own try so a failure there cannot replace the value already
                // being returned.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Counts whole seconds and does not cap minutes at 59. For example, 125400 ms is 125 s, shown
     * as "02:05", and 3725000 ms is shown as "62:05".
     */
    static String formatDuration(long millis) {
        long seconds = millis / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
