/*
 * Robolectric tests of the video preview screen. Each test builds PreviewVideoActivity with a
 * "path" extra that names an empty file in external storage, clicks its views or presses back, and
 * then checks the intents the shadow recorded or whether the activity is finishing. video creates
 * the file and open hands its path to the activity. The tests cover a missing path, viewing and
 * sharing through a content URI, the delayed close button and back key, and deletion.
 */
package com.melsator.screenrecorder.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.melsator.screenrecorder.TestSupport;
import com.melsator.screenrecorder2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class PreviewVideoActivityTest {
    /**
     * TestSupport.forgetFileProviderRoots runs before every build, so each of the three opens in
     * the last test goes through it; setup takes the activity through create, start and resume
     * before get returns it.
     */
    private PreviewVideoActivity open(File video) {
        TestSupport.forgetFileProviderRoots();
        return Robolectric.buildActivity(PreviewVideoActivity.class,
                new Intent().putExtra("path", video.getPath())).setup().get();
    }

    private File video() throws IOException {
        File video = new File(Environment.getExternalStorageDirectory(), "clip.mp4");
        // createNewFile returns false if clip.mp4 already exists, so a second call in one test
        // would fail here; that is why the last test reuses one File for all three activities.
        assertTrue(video.createNewFile());
        return video;
    }

    @Test
    public void withoutAPathItFinishesAtOnce() {
        // With no extras there is no "path", and the activity must already be finishing when setup
        // returns.
        assertTrue(Robolectric.setupActivity(PreviewVideoActivity.class).isFinishing());
    }

    @Test
    public void viewsAndSharesTheVideoThroughTheFileProvider() throws IOException {
        PreviewVideoActivity activity = open(video());
        activity.findViewById(R.id.btView).performClick();
        // getNextStartedActivity takes the oldest recorded intent, so the view intent is read
        // before the share click records another.
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("video/mp4", view.getType());
        Uri shown = view.getData();
        assertEquals("content", shown.getScheme());
        // The data is a content URI under the package name plus ".fileprovider", not a file URI of
        // the path.
        assertEquals(activity.getPackageName() + ".fileprovider", shown.getAuthority());

        activity.findViewById(R.id.btShare).performClick();
        // The share click starts an intent that carries the ACTION_SEND intent in EXTRA_INTENT, so
        // the send intent is unwrapped first.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(shown, share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void closeAndBackWorkAfterTwoSecondsAndDeleteRemovesTheFile() throws IOException {
        File video = video();
        PreviewVideoActivity activity = open(video);
        View close = activity.findViewById(R.id.imgClose);
        // The close view starts GONE, and back pressed before the wait does not finish the
        // activity.
        assertEquals(View.GONE, close.getVisibility());
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        TestSupport.idle(2000);
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        assertTrue(activity.isFinishing());

        // On a second open of the same file, back alone finishes the activity once
        // TestSupport.idle(2000) has run.
        activity = open(video);
        TestSupport.idle(2000);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        activity = open(video);
        activity.findViewById(R.id.btDelete).performClick();
        // Deletion is checked only after TestSupport.idle(200): the file must be gone and the
        // activity finishing.
        TestSupport.idle(200);
        assertFalse(video.exists());
        assertTrue(activity.isFinishing());
    }
}
