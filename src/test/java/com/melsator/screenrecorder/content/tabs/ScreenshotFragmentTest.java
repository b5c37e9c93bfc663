/*
 * Exercises the screenshot grid. @Before creates three empty jpg files with rising modification
 * times in the fragment's screenshot folder, broadcasts update_data and waits for the grid to show
 * all three. The tests then drive the selection mode that a long press opens, the select-all,
 * share and delete menu actions, and the tap that opens a photo. The selected count is read from
 * the menu's counter text.
 */
package com.melsator.screenrecorder.content.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.melsator.screenrecorder.TestSupport;
import com.melsator.screenrecorder.content.MainActivity;
import com.melsator.screenrecorder.me.PhotoDetailActivity;
import com.melsator.screenrecorder.model.FileVault;
import com.melsator.screenrecorder2.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class ScreenshotFragmentTest {
    private MainActivity main;
    private RecyclerView grid;
    private File folder;

    @Before
    public void threeScreenshots() throws IOException {
        TestSupport.bindScreencastService();
        main = Robolectric.setupActivity(MainActivity.class);
        // A fresh fragment is made only to read its screenshotDir. mkdirs must return true, so the
        // folder must not exist before the test.
        folder = new File(new ScreenshotFragment().screenshotDir);
        assertTrue(folder.mkdirs());
        for (int i = 0; i < 3; i++) {
            File shot = new File(folder, "shot" + i + ".jpg");
            assertTrue(shot.createNewFile());
            // Modified times of 1, 2 and 3 million ms make shot2 the newest, and the grid orders
            // newest first, as the tap test shows.
            assertTrue(shot.setLastModified(1000000L * (i + 1)));
        }
        // The broadcast makes the running screen reload its files; the grid fills later, so the
        // test waits for all three items.
        main.sendBroadcast(new Intent("update_data"));
        grid = main.findViewById(R.id.rvList);
        TestSupport.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 3);
    }

    private String selectedCount() {
        return ((TextView) main.findViewById(R.id.tvNumberFileSelectedMenuOption)).getText().toString();
    }

    @Test
    public void longPressSelectsThenSelectAllAndDeleteAfterAConfirm() {
        View menu = main.findViewById(R.id.cvMenuOption);
        assertEquals(View.GONE, menu.getVisibility());
        // The menu stays hidden until a long press, and that press opens selection with its own
        // row already counted as one.
        TestSupport.row(grid, 0).performLongClick();
        TestSupport.idle(0);
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertEquals("1", selectedCount());

        main.findViewById(R.id.imgSelectAllMenuOption).performClick();
        TestSupport.idle(0);
        assertEquals("3", selectedCount());

        // Delete asks first, and only the positive button removes the files; after that the menu
        // closes and the empty-history view shows.
        main.findViewById(R.id.imgDeleteMenuOption).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle(0);
        assertEquals(0, folder.listFiles().length);
        assertEquals(View.GONE, menu.getVisibility());
        TestSupport.waitFor(() -> main.findViewById(R.id.lnNodataHistory).getVisibility() == View.VISIBLE);
    }

    @Test
    public void anEmptySelectionOnlySaysSo() {
        // The long press selects row 1, then a plain tap on the same row deselects it, leaving
        // zero selected while selection mode stays open.
        TestSupport.row(grid, 1).performLongClick();
        TestSupport.idle(0);
        TestSupport.row(grid, 1).performClick();
        TestSupport.idle(0);
        assertEquals("0", selectedCount());
        main.findViewById(R.id.imgShareMenuOption).performClick();
        // With nothing selected, share only shows a toast and starts no activity. Delete does the
        // same, which makes two toasts in all, with every file kept.
        assertEquals("0 file selected", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        main.findViewById(R.id.imgDeleteMenuOption).performClick();
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(3, folder.listFiles().length);
    }

    @Test
    public void aTapOpensThePhotoNewestFirst() {
        // Row 0 is shot2.jpg, the newest; its FileVault goes to PhotoDetailActivity as the id
        // extra.
        TestSupport.row(grid, 0).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(PhotoDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("shot2.jpg", ((FileVault) detail.getSerializableExtra("id")).getName());
    }
}
