/*
 * Static helpers the screens call with a Context. Every intent goes through the private
 * startActivity, which adds FLAG_ACTIVITY_NEW_TASK when the context is not an Activity, and store
 * links try the store app before the web page. The file helpers list folders recursively or one
 * level deep, sort by last change and hand files to other apps as FileProvider content URIs with
 * read permission granted. Errors are only written to the log under one tag.
 */
package com.melsator.screenrecorder.me;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.format.Formatter;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.melsator.screenrecorder.model.FileVault;
import com.melsator.screenrecorder2.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Helpers the screens share: status bar, network, store and mail intents, sharing and files.
 */
public class ActivityHelper {
    private static final String TAG = "ScreenRecorder";

    public static void setStatusBarColor(Activity activity, int colorRes) {
        activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, colorRes));
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no active network, which counts as
        // offline here.
        return info != null && info.isConnected();
    }

    /** The VIP offer is bought through the store, so it is shown only while there is a network. */
    public static boolean shouldShowVip(Context context) {
        return isNetworkAvailable(context);
    }

    public static void sendFeedback(Context context) {
        // ACTION_SENDTO with a mailto: URI narrows the chooser to mail apps; the address comes
        // from a string resource.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + context.getString(R.string.FEEDBACK_EMAIL)));
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name) + " feedback");
        startActivity(context, Intent.createChooser(intent, "Send feedback"));
    }

    public static void shareApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The link is built from the running app's own package name.
        intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + context.getPackageName());
        startActivity(context, Intent.createChooser(intent, "Share app"));
    }

    public static void openStorePage(Context context, String packageName) {
        openStore(context, "market://details?id=" + packageName,
                "https://play.google.com/store/apps/details?id=" + packageName);
    }

    public static void openDeveloperPage(Context context, String developerName) {
        openStore(context, "market://search?q=pub:" + developerName,
                "https://play.google.com/store/apps/developer?id=" + developerName);
    }

    /** Opens the store app, or the store's web page when no store app answers. */
    private static void openStore(Context context, String storeUri, String webUri) {
        try {
            startActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse(storeUri)));
        } catch (ActivityNotFoundException e) {
            startActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse(webUri)));
        }
    }

    private static void startActivity(Context context, Intent intent) {
        // Starting an activity from a context that is not an Activity, such as the application or
        // a service, requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void showError(String message) {
        // String.valueOf turns a null message, such as that of an exception without one, into
        // "null" before it reaches Log.
        Log.e(TAG, String.valueOf(message));
    }

    public static void logMessage(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    /** Every file under the folder, those of its subfolders included. */
    public static List<File> listFiles(File folder) {
        List<File> files = new ArrayList<>();
        File[] children = folder.listFiles();
        // listFiles returns null when the path is not a folder or cannot be read; an empty list is
        // returned then.
        if (children == null) return files;
        for (File child : children) {
            if (child.isDirectory()) {
                // Recurses into each subfolder, so the result is flat and holds no folders.
                files.addAll(listFiles(child));
            } else {
                files.add(child);
            }
        }
        return files;
    }

    public static Uri getFileUri(Context context, File file) {
        // The authority is the package name plus ".fileprovider" and must match the FileProvider
        // declared for the app, or getUriForFile throws.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    public static void shareFiles(Context context, ArrayList<File> files) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (File file : files) {
            uris.add(getFileUri(context, file));
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("*/*");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        // Lets the receiving app read the content URIs without storage permission of its own.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(context, Intent.createChooser(intent, "Share files"));
    }

    public static void shareImage(Context context, String path) {
        shareFile(context, path, "image/*", "Share image");
    }

    /** Offers one file to the apps that take its type, through the app's FileProvider. */
    public static void shareFile(Context context, String path, String type, String title) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(type);
        intent.putExtra(Intent.EXTRA_STREAM, getFileUri(context, new File(path)));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(context, Intent.createChooser(intent, title));
    }

    public static void setAsWallpaper(Context context, String path) {
        // try-with-resources closes the stream whether setting the wallpaper succeeds or fails; a
        // failure is logged and reported with a toast.
        try (InputStream in = new FileInputStream(path)) {
            WallpaperManager.getInstance(context).setBitmap(BitmapFactory.decodeStream(in));
            Toast.makeText(context, "Wallpaper set", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            showError(e.getMessage());
            Toast.makeText(context, "Unable to set wallpaper", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The folder's files, newest first. A file is taken when its name ends with one of the
     * filters; an empty filter takes every file.
     */
    public static ArrayList<FileVault> loadFiles(Context context, String folder, String... filters) {
        ArrayList<FileVault> records = new ArrayList<>();
        File[] files = new File(folder).listFiles();
        if (files == null) return records;
        // Sorted before filtering, so the records keep newest-first order.
        sortNewestFirst(files);
        DateFormat dateFormat = DateFormat.getDateTimeInstance();
        for (File file : files) {
            // Subfolders are skipped; only this folder's own files are listed.
            if (file.isFile() && matches(file.getName(), filters)) {
                records.add(new FileVault(file.getName(), file.getPath(),
                        Formatter.formatFileSize(context, file.length()),
                        dateFormat.format(new Date(file.lastModified()))));
            }
        }
        return records;
    }

    /** Orders files by their last change, the newest first. */
    public static void sortNewestFirst(File[] files) {
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // The arguments are swapped to sort descending, and Long.compare avoids the
                // overflow of a subtraction cast to int. Example: a changed at 200 and b at 100
                // give Long.compare(100, 200), which is negative, so a comes first.
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
    }

    private static boolean matches(String name, String[] filters) {
        for (String filter : filters) {
            // Both sides are lowercased, so ".mp4" also takes "Clip.MP4"; the first matching
            // filter returns true.
            if (name.toLowerCase().endsWith(filter.toLowerCase())) return true;
        }
        // Reached with no match: true only when there were no filters, since the loop then never
        // ran.
        return filters.length == 0;
    }
}
