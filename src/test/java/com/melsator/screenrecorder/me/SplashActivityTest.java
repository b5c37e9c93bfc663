/*
 * Robolectric test of the splash screen's routing. The test launches SplashActivity as the
 * launcher would, runs three seconds of main-looper time and reads which activity the splash
 * started. Permissions and the VIP flag are added step by step within one test, so each later
 * route depends on the state the earlier steps left in the shared application.
 */
package com.melsator.screenrecorder.me;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;


import com.melsator.screenrecorder.content.MainActivity;
import com.melsator.screenrecorder2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * This single application instance receives every permission grant, so grants persist across
     * the three launches.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private Intent routeFromLauncher() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, SplashActivity.class.getName());
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launch).setup();
        // The version text is checked on every launch, before any time passes.
        assertEquals("Version 1.0", ((TextView) splash.get().findViewById(R.id.tvVersion)).getText().toString());
        // idleFor runs the main-looper tasks due within three seconds, which must include the
        // splash's navigation.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return shadowOf(splash.get()).getNextStartedActivity();
    }

    @Test
    public void routesToPermissionsWhileOneIsMissingAndPastThemOnceGranted() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        ShadowSettings.setCanDrawOverlays(true);
        // Storage, camera and overlay are allowed but RECORD_AUDIO is not, so the route goes to
        // PermissionActivity.
        assertEquals(PermissionActivity.class.getName(), routeFromLauncher().getComponent().getClassName());

        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // With every permission granted, a user who is not VIP goes to VipActivity; after setVip
        // the route reaches MainActivity.
        assertEquals(VipActivity.class.getName(), routeFromLauncher().getComponent().getClassName());

        AppConfigHelper.setVip(app, true);
        assertEquals(MainActivity.class.getName(), routeFromLauncher().getComponent().getClassName());
    }
}
