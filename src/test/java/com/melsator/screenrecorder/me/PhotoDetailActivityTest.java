/*
 * Opens PhotoDetailActivity on a real 30 by 20 PNG, passed as a FileVault in the id extra, and
 * checks the detail dialog, rotation, sharing, setting the wallpaper and deletion. Two shadows let
 * this run on SDK 35: ShadowFileImageDecoder lets the activity decode the file, and
 * ShadowSystemWallpaper keeps the last bitmap handed to WallpaperManager in a static field the
 * test reads. menu() taps the menu icon and picks an item from the popup's list by position.
 */
package com.melsator.screenrecorder.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.melsator.screenrecorder.TestSupport;
import com.melsator.screenrecorder.model.FileVault;
import com.melsator.screenrecorder2.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowImageDecoder;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PhotoDetailActivityTest.ShadowFileImageDecoder.class, PhotoDetailActivityTest.ShadowSystemWallpaper.class})
public class PhotoDetailActivityTest {
    /** Robolectric's decoder lacks SDK 35's way of opening a file; it reads the file as a stream. */
    @Implements(value = ImageDecoder.class, isInAndroidSdk = false)
    public static class ShadowFileImageDecoder extends ShadowImageDecoder {
        @Implementation
        protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation,
                                              ImageDecoder.Source source) throws IOException {
            // Routes the descriptor call to the stream-based one Robolectric provides, with a
            // 4096-byte buffer; length is not used.
            return ShadowImageDecoder.nCreate(new FileInputStream(fd), new byte[4096], preferAnimation, source);
        }
    }

    /** The system's wallpaper; Robolectric's own shadow of it needs classes SDK 35 does not have. */
    @Implements(value = WallpaperManager.class, isInAndroidSdk = false)
    public static class ShadowSystemWallpaper {
        /**
         * Static, so the test can read it without reaching the shadow instance; only the wallpaper
         * test reads it.
         */
        static Bitmap wallpaper;

        @Implementation
        protected void setBitmap(Bitmap bitmap) {
            wallpaper = bitmap;
        }
    }

    private File photo;
    private PhotoDetailActivity activity;

    @Before
    public void openA30By20Photo() throws IOException {
        TestSupport.forgetFileProviderRoots();
        photo = new File(Environment.getExternalStorageDirectory(), "shot.png");
        assertTrue(ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "png", photo));
        // The FileVault carries name, path, size text and date text, given here as display
        // strings; the detail dialog repeats them verbatim.
        Intent intent = new Intent().putExtra("id", new FileVault("shot.png", photo.getPath(), "1 kB", "today"));
        activity = Robolectric.buildActivity(PhotoDetailActivity.class, intent).setup().get();
    }

    private void menu(int position) {
        activity.findViewById(R.id.imgMenuPhoto).performClick();
        View popup = shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
        // The popup's content is either the list itself or a view holding it under
        // android.R.id.list, so both shapes are handled.
        ListView items = popup instanceof ListView ? (ListView) popup : popup.findViewById(android.R.id.list);
        // The position also serves as the row id; idle lets the click's work finish.
        items.performItemClick(items.getChildAt(position), position, position);
        TestSupport.idle(0);
    }

    @Test
    public void detailShowsNameSizeDateAndPixelSize() {
        activity.findViewById(R.id.imgDetailPhoto).performClick();
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // Name, size and date come straight from the FileVault, while the dimension, 30 by 20, is
        // read from the image file.
        assertEquals("- Name: shot.png\n\n- Size: 1 kB\n\n- Date: today\n\n- Dimension: 30px - 20px",
                message.getText().toString());
    }

    @Test
    public void rotateTurnsTheViewAQuarterEachTap() {
        activity.findViewById(R.id.imgRotatePhoto).performClick();
        // Each tap adds 90 degrees to the view's rotation: 90, then 180.
        assertEquals(90f, activity.findViewById(R.id.zoomImageView).getRotation(), 0f);
        activity.findViewById(R.id.imgRotatePhoto).performClick();
        assertEquals(180f, activity.findViewById(R.id.zoomImageView).getRotation(), 0f);
    }

    @Test
    public void sharesSetsAsWallpaperAndDeletes() {
        activity.findViewById(R.id.imgSharePhoto).performClick();
        // The share is wrapped in a chooser, so the real intent is the EXTRA_INTENT inside it,
        // with an image type and a stream URI.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", share.getType());
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));

        menu(0);
        // Item 0 sets the wallpaper; a stored width of 30 shows the photo itself was decoded and
        // passed on.
        assertEquals(30, ShadowSystemWallpaper.wallpaper.getWidth());

        // Item 1 deletes after a confirm dialog; the file is then gone and the activity finishes.
        menu(1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle(0);
        assertFalse(photo.exists());
        assertTrue(activity.isFinishing());
    }
}
