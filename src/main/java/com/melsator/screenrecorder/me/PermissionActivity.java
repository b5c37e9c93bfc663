/*
 * Gates entry to the app behind three runtime permissions (storage write, camera, audio) and the
 * draw-over-other-apps setting. updatePermissionState recounts denied permissions and toggles the
 * grant and start buttons. checkOverlayPermission tracks overlay access and toggles the draw
 * button, and the flags allGranted and overlayGranted carry both results between callbacks.
 * onCreate and onActivityResult refresh both states without prompting, the buttons call the same
 * methods with force set to open the system request or settings screen, and onResume re-reads
 * permissions on each return. Only when allGranted is set does the start button move on to
 * VipActivity.
 */
package com.melsator.screenrecorder.me;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.melsator.screenrecorder2.R;

public class PermissionActivity extends AppCompatActivity {
    /**
     * Number of entries in permissions not yet granted, reset to zero and recounted on each
     * updatePermissionState call.
     */
    int deniedCount;
    /**
     * Written only by updatePermissionState; promptPermissions(true) and the start button read it
     * without recomputing, so they act on the state from the last refresh.
     */
    boolean allGranted = false;
    /**
     * Overlay access, written by checkOverlayPermission and onActivityResult and treated as
     * granted below Android M.
     */
    boolean overlayGranted = false;
    TextView okButton;
    TextView startButton;
    TextView drawButton;
    /**
     * Requested together under code 243, and onRequestPermissionsResult reads the results by
     * position 0, 1 and 2, so the order here matters.
     */
    String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};

    /**
     * Recounts denied permissions and syncs the buttons: okButton shows while any permission is
     * missing, and startButton shows only once all are granted and overlayGranted is also true.
     * Example: if only CAMERA is denied, deniedCount is 1, allGranted is false, start is hidden
     * and ok is shown. The buttons must already be bound, so it cannot run before onCreate finds
     * them.
     */
    private void updatePermissionState() {
        deniedCount = 0;
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(PermissionActivity.this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                deniedCount++;
            }
        }

        if (deniedCount == 0) {
            allGranted = true;
            // Overlay state comes from the last checkOverlayPermission or onActivityResult call
            // and is not re-read here.
            if (overlayGranted) {
                startButton.setVisibility(View.VISIBLE);
            } else {
                startButton.setVisibility(View.GONE);
            }
            okButton.setVisibility(View.GONE);
        } else {
            allGranted = false;
            startButton.setVisibility(View.GONE);
            okButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // 244: returning from the overlay permission screen
        if (requestCode == 244 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The setting is re-read instead of relying on resultCode, then both states are
            // refreshed with force false so no new prompt or settings screen opens.
            overlayGranted = Settings.canDrawOverlays(getBaseContext());
            promptPermissions(false);
            checkOverlayPermission(false);
        }
    }

    // Leaving this screen is blocked; the user has to grant the permissions first
    @Override
    public void onBackPressed() {
        Toast.makeText(this, "Please grant permission and start using the application!", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_permission);
        ActivityHelper.setStatusBarColor(this, R.color.blue);
        NativeAdLoader.loadNativeAd(findViewById(R.id.lnNative), this, false);
        // Views are bound before the listeners and the first refresh, because
        // updatePermissionState and checkOverlayPermission set their visibility.
        okButton = findViewById(R.id.permission_ok);
        startButton = findViewById(R.id.startPermission);
        drawButton = findViewById(R.id.permission_draw);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves on to VipActivity and finishes this screen so back cannot return here;
                // otherwise only an informational dialog is shown.
                if (allGranted) {
                    startActivity(new Intent(PermissionActivity.this, VipActivity.class));
                    finish();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(PermissionActivity.this);
                    builder.setIcon(R.drawable.icon);
                    builder.setTitle(R.string.app_name);
                    builder.setMessage("To use all product feautures, Application needs to ask you for some rights.\nThank you");
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialogInterface.dismiss();
                        }
                    });
                    builder.show();
                }
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forced request: asks the system for all three permissions at once; the answer
                // arrives in onRequestPermissionsResult.
                promptPermissions(true);
            }
        });
        drawButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forced check: opens the overlay settings screen under code 244 when access is
                // missing.
                checkOverlayPermission(true);
            }
        });

        // Initial refresh without prompting; any request starts only when the user taps a button.
        promptPermissions(false);
        checkOverlayPermission(false);
    }

    // For a denied permission without rationale (permanently denied), offer to open the app settings
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] requestedPermissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, requestedPermissions, grantResults);
        // 243 matches the request code passed in promptPermissions.
        if (requestCode == 243) {
            int firstGranted = 0;
            int secondGranted = 0;
            int thirdGranted = 0;
            // grantResults can be shorter than requestedPermissions when the request is
            // interrupted. The length check then treats the permission as denied.
            for (int index = 0; index < requestedPermissions.length; index++) {
                // Each of the three positions repeats the same steps: record the grant, and if it
                // was refused on M or later, show a toast when the system still offers a
                // rationale, or else a dialog leading to the app settings. Three refused
                // permissions without a rationale therefore stack three dialogs.
                if (index == 0) {
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        firstGranted = 1;
                    }
                    if (firstGranted == 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (shouldShowRequestPermissionRationale(requestedPermissions[0])) {
                            Toast.makeText(this, "This feature can not be used without requested permission", Toast.LENGTH_SHORT).show();
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setTitle(R.string.request_permission);
                            builder.setPositiveButton("Grant Permissions", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    // Opens this app's details page; when the user comes back,
                                    // onResume calls updatePermissionState and picks up any change
                                    // made there.
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    intent.setData(Uri.fromParts("package", PermissionActivity.this.getPackageName(), null));
                                    PermissionActivity.this.startActivityForResult(intent, 242);
                                    dialogInterface.dismiss();
                                }
                            });
                            builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    dialogInterface.dismiss();
                                }
                            });
                            builder.show();
                        }
                    }
                    // Refreshes after each position so the buttons match the latest system state;
                    // each call rechecks all three permissions.
                    updatePermissionState();
                }
                if (index == 1) {
                    if (grantResults.length > 0 && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                        secondGranted = 1;
                    }
                    if (secondGranted == 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (shouldShowRequestPermissionRationale(requestedPermissions[1])) {
                            Toast.makeText(this, "This feature can not be used without requested permission", Toast.LENGTH_SHORT).show();
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setTitle(R.string.request_permission);
                            builder.setPositiveButton("Grant Permissions", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    intent.setData(Uri.fromParts("package", PermissionActivity.this.getPackageName(), null));
                                    PermissionActivity.this.startActivityForResult(intent, 242);
                                    dialogInterface.dismiss();
                                }
                            });
                            builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    dialogInterface.dismiss();
                                }
                            });
                            builder.show();
                        }
                    }
                    updatePermissionState();
                }
                if (index == 2) {
                    if (grantResults.length > 0 && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                        thirdGranted = 1;
                    }
                    if (thirdGranted == 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (shouldShowRequestPermissionRationale(requestedPermissions[2])) {
                            Toast.makeText(this, "This feature can not be used without requested permission", Toast.LENGTH_SHORT).show();
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setTitle(R.string.request_permission);
                            builder.setPositiveButton("Grant Permissions", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    intent.setData(Uri.fromParts("package", PermissionActivity.this.getPackageName(), null));
                                    PermissionActivity.this.startActivityForResult(intent, 242);
                                    dialogInterface.dismiss();
                                }
                            });
                            builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    dialogInterface.dismiss();
                                }
                            });
                            builder.show();
                        }
                    }
                    updatePermissionState();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads permissions each time the screen returns to the foreground, including after the
        // app settings page.
        updatePermissionState();
    }

    /**
     * With force false it only refreshes state. With force true it skips the refresh and requests
     * the permissions under code 243, but only while allGranted is false.
     */
    private void promptPermissions(boolean force) {
        if (!force) {
            updatePermissionState();
        }
        if (!allGranted && force) {
            ActivityCompat.requestPermissions(PermissionActivity.this, permissions, 243);
        }
    }

    /**
     * Below Android M overlay access needs no grant, so it counts as granted. Otherwise it reads
     * canDrawOverlays, and when force is set and access is missing it opens the overlay settings
     * for this package under code 244. The draw button is hidden exactly when access is held.
     */
    private void checkOverlayPermission(boolean force) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(PermissionActivity.this)) {
                overlayGranted = false;
            } else {
                overlayGranted = true;
            }
            if (force && !overlayGranted) {
                // Checked again before launching; if access is present by now, the flag is set
                // instead.
                if (!Settings.canDrawOverlays(PermissionActivity.this)) {
                    startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())), 244);
                } else {
                    overlayGranted = true;
                }
            }
        } else {
            overlayGranted = true;
        }
        if (overlayGranted) {
            drawButton.setVisibility(View.GONE);
        } else {
            drawButton.setVisibility(View.VISIBLE);
        }
    }
}
