/*
 * Builds intents that hand a recorded MP4 to other apps, turning the path into a content URI with
 * ActivityHelper.getFileUri.
 */
package com.melsator.screenrecorder.util;

import android.content.Context;
import android.content.Intent;

import com.melsator.screenrecorder.me.ActivityHelper;

import java.io.File;

/**
 * Opens and shares a video through the app's FileProvider.
 */
public class FileHelper {
    private static final String VIDEO_TYPE = "video/mp4";

    public static void openVideo(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(ActivityHelper.getFileUri(context, new File(path)), VIDEO_TYPE);
        // Without this grant the receiving player could not read the content URI; the grant covers
        // this intent only.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    public static void shareVideo(Context context, String path) {
        ActivityHelper.shareFile(context, path, VIDEO_TYPE, "Share video");
    }
}
