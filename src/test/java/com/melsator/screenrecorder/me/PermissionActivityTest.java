/*
 * Walks PermissionActivity through its permission screen. One button asks for storage, camera and
 * audio together, and another opens the overlay settings; the start button shows only once both
 * are satisfied, and it leads to VipActivity. A denied result instead brings a dialog that opens
 * this app's details page in the system settings.
 */
package com.melsator.screenrecorder.me;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.melsator.screenrecorder.TestSupport;
import com.melsator.screenrecorder2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PermissionActivityTest {
    /**
     * The order the activity requests them in, since assertArrayEquals compares position by
     * position.
     */
    private final String[] asked = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};

    @Test
    public void asksForWhatIsMissingAndStartsOnceAllIsGranted() {
        PermissionActivity activity = Robolectric.setupActivity(PermissionActivity.class);
        View ok = activity.findViewById(R.id.permission_ok);
        View start = activity.findViewById(R.id.startPermission);
        // Before any grant, the ask button shows and start stays hidden.
        assertEquals(View.VISIBLE, ok.getVisibility());
        assertEquals(View.GONE, start.getVisibility());

        ok.performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(asked, request.requestedPermissions);

        activity.findViewById(R.id.permission_draw).performClick();
        ShadowActivity.IntentForResult overlay = shadowOf(activity).getNextStartedActivityForResult();
        // Overlay permission is asked through a settings screen started for a result, not through
        // a runtime request.
        assertEquals("android.settings.action.MANAGE_OVERLAY_PERMISSION", overlay.intent.getAction());

        // Everything is granted first, so the activity finds all permissions held when the overlay
        // result and then the permission result arrive.
        TestSupport.grantAll();
        shadowOf(activity).receiveResult(overlay.intent, 0, null);
        // The first argument is the request code handed back; 0 is PERMISSION_GRANTED for all
        // three.
        activity.onRequestPermissionsResult(243, asked, new int[]{0, 0, 0});
        assertEquals(View.GONE, ok.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.permission_draw).getVisibility());
        assertEquals(View.VISIBLE, start.getVisibility());

        start.performClick();
        assertEquals(VipActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPermissionDeniedForGoodOffersTheAppSettings() {
        PermissionActivity activity = Robolectric.setupActivity(PermissionActivity.class);
        // Storage denied with the other two granted is enough for the dialog. Its positive button
        // opens the app details settings for a result, with this package's URI.
        activity.onRequestPermissionsResult(243, asked, new int[]{PackageManager.PERMISSION_DENIED, 0, 0});
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle(0);
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
    }
}
