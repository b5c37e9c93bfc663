/*
 * Checks the video list tab against a folder of four mp4 files and one txt file, made in @Before
 * with modification times from now back to three days ago. The list should hold only the four
 * videos, newest first, with a date header on the first row of each day and each length read
 * through MediaMetadataRetriever. ShadowLengthReader records every thread that sets a data source,
 * which lets the first test show that lengths are read off the main thread. menu() opens a row's
 * popup and fires one item through its listener, so the rename and delete tests reach their
 * dialogs the way a user would.
 */
package com.melsator.screenrecorder.content.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melsator.screenrecorder.TestSupport;
import com.melsator.screenrecorder.content.MainActivity;
import com.melsator.screenrecorder.util.VideoLoader;
import com.melsator.screenrecorder2.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = VideoListFragmentTest.ShadowLengthReader.class)
public class VideoListFragmentTest {
    /** Robolectric's metadata reader, noting each thread that reads a video's length. */
    @Implements(MediaMetadataRetriever.class)
    public static class ShadowLengthReader extends ShadowMediaMetadataRetriever {
        static final Set<Thread> readers = ConcurrentHashMap.newKeySet();

        @Implementation
        @Override
        protected void setDataSource(Context context, Uri uri) {
            // The thread is noted before delegating, so a read counts even if the delegated call
            // then fails.
            readers.add(Thread.currentThread());
            super.setDataSource(context, uri);
        }
    }

    /**
     * One day is 86,400,000 ms; the L on the last factor makes the final multiplication long.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private final File folder = VideoLoader.getVideoDir();
    /**
     * Taken once per test, so every file time and the expected date header come from the same
     * instant.
     */
    private final long now = System.currentTimeMillis();
    private MainActivity main;
    private RecyclerView list;

    /**
     * Creates an empty file in the video folder; both steps must succeed, so a leftover file with
     * the same name fails the setup.
     */
    private File video(String name, long modified) throws IOException {
        File file = new File(folder, name);
        assertTrue(file.createNewFile());
        assertTrue(file.setLastModified(modified));
        return file;
    }

    @Before
    public void fourVideosOverThreeDays() throws IOException {
        // mkdirs returns false if the folder already exists, so each test starts from a folder
        // that was not there.
        assertTrue(folder.mkdirs());
        video("older today.mp4", now - 60000);
        video("three days ago.mp4", now - 3 * DAY);
        // The files are made out of date order, so the list's order can only come from
        // modification times, not from creation order.
        video("newest.mp4", now);
        File yesterday = video("yesterday.mp4", now - DAY);
        // Only yesterday.mp4 gets a duration, 65000 ms; the other videos have none.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Uri.fromFile(yesterday)), MediaMetadataRetriever.METADATA_KEY_DURATION, "65000");
        // A non-video file with the newest time; the list has to leave it out for the count of
        // four to hold.
        video("notes.txt", now);
        // Cleared after the files are written and before the activity starts, so only the list's
        // own reads are recorded.
        ShadowLengthReader.readers.clear();
        TestSupport.bindScreencastService();
        main = Robolectric.setupActivity(MainActivity.class);
        list = main.findViewById(R.id.recycler_view);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 4);
    }

    private View row(int position) {
        return TestSupport.row(list, position);
    }

    private String text(View row, int id) {
        TextView view = row.findViewById(id);
        // Returns null for a hidden view, which is how a row without a date header is told apart.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    private void menu(int position, int itemId) {
        row(position).findViewById(R.id.imgMoreItem).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's listener directly with the chosen item, as a tap on that item would,
        // then lets the posted work run.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
        TestSupport.idle(0);
    }

    @Test
    public void listsTheVideosNewestFirstUnderDateHeaders() {
        // The files are read on another thread, so the main thread is not held up by them.
        assertFalse(ShadowLengthReader.readers.isEmpty());
        assertFalse(ShadowLengthReader.readers.contains(Thread.currentThread()));
        String[] titles = {"newest", "older today", "yesterday", "three days ago"};
        // Headers follow the rows' order: Today on the first of today's rows, none on the second,
        // Yesterday, then the older day formatted yyyy-MM-dd.
        String[] headers = {"Today", null, "Yesterday",
                new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(now - 3 * DAY))};
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], text(row(i), R.id.tvTitleItem));
            // 65000 ms is 1 minute 5 seconds, shown as 01:05 on row 2; rows without duration
            // metadata show 00:00.
            assertEquals(i == 2 ? "01:05" : "00:00", text(row(i), R.id.tvLengthItem));
            assertEquals(headers[i], text(row(i), R.id.tvDateItemDiary));
        }
    }

    @Test
    public void aRowOffersToPlayItsVideo() {
        TestSupport.forgetFileProviderRoots();
        // Row 2 is yesterday.mp4. Tapping it shows a dialog with the name without its extension,
        // and the dialog's view button starts ACTION_VIEW on a URI ending in that file's name.
        row(2).findViewById(R.id.lnItem).performClick();
        TestSupport.idle(300);
        assertEquals("yesterday", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvNameVideo)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.btViewVideo).performClick();
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertTrue(play.getData().getPath().endsWith("/yesterday.mp4"));
    }

    @Test
    public void renameGivesTheNewNameAndRefusesAnEmptyOrTakenOne() {
        // An empty name is refused with a toast, and the file keeps its name.
        menu(0, R.id.action_rename);
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) rename.findViewById(R.id.edit_text)).setText("");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> "Video name is not empty! Please try again.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(new File(folder, "newest.mp4").exists());

        // A name already used by another video, yesterday, is refused too, and both files stay as
        // they were.
        menu(0, R.id.action_rename);
        rename = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) rename.findViewById(R.id.edit_text)).setText("yesterday");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> "Video name already exists! Please try again.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(new File(folder, "newest.mp4").exists());
        assertTrue(new File(folder, "yesterday.mp4").exists());

        // A free name renames the file, with .mp4 added to what was typed.
        menu(0, R.id.action_rename);
        rename = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) rename.findViewById(R.id.edit_text)).setText("my clip");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> new File(folder, "my clip.mp4").exists());
        assertFalse(new File(folder, "newest.mp4").exists());
    }

    @Test
    public void deleteRemovesTheVideoAfterAConfirm() {
        // Row 1 is older today.mp4. Delete confirms through an appcompat dialog, unlike rename's
        // platform AlertDialog, and afterwards the list drops to three rows with a toast.
        menu(1, R.id.action_remove);
        androidx.appcompat.app.AlertDialog confirm = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> !new File(folder, "older today.mp4").exists());
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("Video Deleted!!!", ShadowToast.getTextOfLatestToast());
    }
}
