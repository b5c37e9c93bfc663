/*
 * Tests single-frame screen capture. After the consent result, CaptureScreenActivity creates an
 * ImageReader; the test draws one red frame onto its surface, and the activity writes one
 * timestamped JPEG to its screenshot folder, then waits for the media scanner before showing a
 * toast and finishing. ShadowMirroredFrame supplies the pixel plane the activity reads from each
 * image. The compatibility override is set in @Before, before any activity starts, and cleared
 * after each test. The activity's imageReader and scanListener fields are read by reflection to
 * reach the frame source and to answer the scan.
 */
package com.melsator.screenrecorder.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.compat.Compatibility;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.ImageReader;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.view.Surface;

import com.melsator.screenrecorder.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.nio.ByteBuffer;
import java.util.Collections;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CaptureScreenActivityTest.ShadowMirroredFrame.class)
public class CaptureScreenActivityTest {
    /**
     * The system's mirroring: an image on the reader's surface carries one plane of RGBA pixels,
     * which Robolectric's own image leaves out. Its rows are padded by 8 pixels, as on many devices.
     */
    @Implements(className = "android.media.ImageReader$SurfaceImage", isInAndroidSdk = false)
    public static class ShadowMirroredFrame extends ShadowImageReader.ShadowSurfaceImage {
        /**
         * The real SurfaceImage this shadow backs, passed as the enclosing instance to the inner
         * plane constructor.
         */
        @RealObject
        private Object frame;

        @Implementation
        protected Object nativeCreatePlanes(int numPlanes, int hardwareBufferFormat, long usage) throws Exception {
            Class<?> planeClass = Class.forName("android.media.ImageReader$SurfaceImage$SurfacePlane");
            Constructor<?> plane = planeClass.getDeclaredConstructor(frame.getClass(), int.class, int.class,
                    ByteBuffer.class);
            plane.setAccessible(true);
            // Row stride in bytes is width plus 8 padding pixels, times 4 bytes per RGBA pixel; a
            // frame 100 pixels wide gives (100 + 8) * 4 = 432 bytes per row.
            int rowStride = (getWidth() + 8) * 4;
            // A fresh zero-filled buffer of stride times height bytes.
            ByteBuffer pixels = ByteBuffer.allocate(rowStride * getHeight());
            Object planes = Array.newInstance(planeClass, 1);
            // The constructor gets the owning image, rowStride, 4 as the bytes per pixel, and the
            // buffer.
            Array.set(planes, 0, plane.newInstance(frame, rowStride, 4, pixels));
            return planes;
        }
    }

    private static final long MEDIA_PROJECTION_REQUIRES_CALLBACK = 269849258L;
    /**
     * Read from CaptureScreenActivity's own static field, so the test looks in exactly the folder
     * the activity writes to.
     */
    private final File folder = ReflectionHelpers.getStaticField(CaptureScreenActivity.class, "screenshotDir");

    /**
     * The app targets SDK 33, where a projection needs no callback before capture; Robolectric
     * enables that SDK 34 change whatever the target, so the test turns it off as the device would.
     */
    @Before
    public void deviceBehaviourOfTheAppsTarget() {
        // The first set lists the changes to enable, here none; the second disables only this one
        // change.
        Compatibility.setOverrides(new Compatibility.ChangeConfig(Collections.emptySet(),
                Collections.singleton(MEDIA_PROJECTION_REQUIRES_CALLBACK)));
    }

    @After
    public void clearOverrides() {
        // Overrides are process-wide, so they are cleared after every test.
        Compatibility.clearOverrides();
    }

    @Test
    public void savesOneFrameAsJpegAndFinishes() throws Exception {
        CaptureScreenActivity activity = Robolectric.setupActivity(CaptureScreenActivity.class);
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        // Answering the for-result request with consent data lets the activity go on to set up
        // capture.
        shadow.receiveResult(request.intent, Activity.RESULT_OK, TestSupport.projectionConsent());

        // The reader is created only after the result is handled, so the test polls until the
        // field is set.
        TestSupport.waitFor(() -> ReflectionHelpers.getField(activity, "imageReader") != null);
        ImageReader reader = ReflectionHelpers.getField(activity, "imageReader");
        Surface surface = reader.getSurface();
        // Posting one drawn frame to the reader's surface makes an image available to the
        // activity.
        Canvas canvas = surface.lockCanvas(null);
        canvas.drawColor(Color.RED);
        surface.unlockCanvasAndPost(canvas);

        // The test waits for both the saved file and the listener, because the activity scans the
        // file after writing it and the test answers that scan.
        TestSupport.waitFor(() -> folder.listFiles() != null && folder.listFiles().length == 1
                && ReflectionHelpers.getField(activity, "scanListener") != null);
        File shot = folder.listFiles()[0];
        assertTrue(shot.getName(), shot.getName().matches("Screenshot_\\d{4}-\\d\\d-\\d\\d-\\d\\d-\\d\\d-\\d\\d\\.jpg"));
        // The JPEG's width equals the reader's, so the 8 padding pixels per row were left out when
        // the frame was saved.
        assertEquals(reader.getWidth(), ImageIO.read(shot).getWidth());

        // The system's media scanner answers.
        MediaScannerConnection.OnScanCompletedListener scanner = ReflectionHelpers.getField(activity, "scanListener");
        // Calling the listener as the scanner would brings the success toast and finishing.
        scanner.onScanCompleted(shot.getPath(), Uri.fromFile(shot));
        TestSupport.waitFor(activity::isFinishing);
        assertEquals("Capture screen success!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deniedConsentToastsAndFinishes() {
        CaptureScreenActivity activity = Robolectric.setupActivity(CaptureScreenActivity.class);
        ShadowActivity shadow = shadowOf(activity);
        // A cancelled result with null data makes the activity finish at once, with a denial
        // toast.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
        assertEquals("User denied screen capture screen permission", ShadowToast.getTextOfLatestToast());
    }
}
