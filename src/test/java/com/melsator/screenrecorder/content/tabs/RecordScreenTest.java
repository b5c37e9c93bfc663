/*
 * Covers the recording flow end to end: the main screen's record button, the prompt that leads to
 * StartScreencastActivity, the consent result, and ScreencastService recording into the video
 * folder until a second tap stops it and opens the preview. consent() answers, as the system
 * consent screen would, whatever StartScreencastActivity starts for a result.
 * ScreencastService.running is a static flag that the tests poll. The service's MediaRecorder is
 * read by reflection from its recorder field so that its Robolectric state can be checked.
 */
package com.melsator.screenrecorder.content.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.MediaRecorder;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.melsator.screenrecorder.TestSupport;
import com.melsator.screenrecorder.cast.ScreencastService;
import com.melsator.screenrecorder.content.MainActivity;
import com.melsator.screenrecorder.me.PreviewVideoActivity;
import com.melsator.screenrecorder.me.StartScreencastActivity;
import com.melsator.screenrecorder.util.RecorderSettings;
import com.melsator.screenrecorder.util.VideoLoader;
import com.melsator.screenrecorder2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class RecordScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Reads back the resource id the ImageView's drawable was created from, so the button's icon
     * can be compared with R.drawable ids.
     */
    private int iconOf(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** StartScreencastActivity as the host opens it, answered by the system's consent screen. */
    private StartScreencastActivity consent(Intent start, int result) {
        // Fails early if the intent passed in does not name StartScreencastActivity.
        assertEquals(StartScreencastActivity.class.getName(), start.getComponent().getClassName());
        StartScreencastActivity activity = Robolectric.buildActivity(StartScreencastActivity.class, start).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        // The activity asks for consent with a for-result start, and the answer goes back on that
        // same intent: projection consent data on RESULT_OK, null data otherwise.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, result,
                result == Activity.RESULT_OK ? TestSupport.projectionConsent() : null);
        return activity;
    }

    @Test
    public void recordsToANewVideoUntilStoppedThenPreviewsIt() throws IOException {
        ScreencastService service = TestSupport.bindScreencastService();
        RecorderSettings.getInstance().setFinishActivity(false);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        TestSupport.idle(500);
        ImageView fab = main.findViewById(R.id.fab);
        // An idle button shows the dot icon; it switches to the stop icon only once recording
        // runs.
        assertEquals(R.drawable.ic_dot, iconOf(fab));

        fab.performClick();
        TestSupport.idle(300);
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        // Tapping record shows a prompt dialog, and its btViewVideo button is the one that goes on
        // to start StartScreencastActivity.
        prompt.findViewById(R.id.btViewVideo).performClick();
        consent(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK);

        // Recording starts after consent without blocking, so the test waits for the static
        // running flag instead of checking at once.
        TestSupport.waitFor(() -> ScreencastService.running);
        MediaRecorder recorder = ReflectionHelpers.getField(service, "recorder");
        ShadowMediaRecorder shadowRecorder = shadowOf(recorder);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowRecorder.getState());
        // The recorder's output path names the new file, which lies inside VideoLoader's video
        // folder and has an .mp4 name.
        File video = new File(shadowRecorder.getOutputPath());
        assertEquals(VideoLoader.getVideoDir(), video.getParentFile());
        assertTrue(video.getName().endsWith(".mp4"));
        TestSupport.waitFor(() -> iconOf(fab) == R.drawable.ic_stop_record);

        // The shadow recorder writes no bytes, so the file is created here for the later preview
        // and list checks to find.
        assertTrue(video.createNewFile()); // what the encoder writes
        // A second tap stops recording: the flag drops, the recorder is released and the icon
        // returns to the dot.
        fab.performClick();
        TestSupport.waitFor(() -> !ScreencastService.running);
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowRecorder.getState());
        assertEquals(R.drawable.ic_dot, iconOf(fab));
        // The preview is read from the application's shadow, not the activity's, because it is
        // started from the application context with the file path in the path extra.
        Intent preview = shadowOf(app).getNextStartedActivity();
        assertEquals(PreviewVideoActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(video.getPath(), preview.getStringExtra("path"));

        RecyclerView list = main.findViewById(R.id.recycler_view);
        // The list refreshes by itself after the stop, so the test polls until it counts the one
        // new video.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 1);
    }

    @Test
    public void deniedConsentOnlyToastsAndFinishes() {
        // No main screen is needed here, so the activity is built directly. A cancelled result
        // gives only a toast and finishing, and the service never runs.
        StartScreencastActivity activity = consent(
                new Intent(app, StartScreencastActivity.class), Activity.RESULT_CANCELED);
        assertEquals("User denied screen sharing permission", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertEquals(false, ScreencastService.running);
    }

    @Test
    public void theStartRecordBroadcastStartsTheSameFlow() {
        TestSupport.bindScreencastService();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        TestSupport.idle(500);
        // The start_record broadcast, limited to this package, leads to the same
        // StartScreencastActivity as the button; idle(0) lets the receiver run before the check.
        main.sendBroadcast(new Intent("start_record").setPackage(main.getPackageName()));
        TestSupport.idle(0);
        assertEquals(StartScreencastActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
