/*
 * Shows a splash screen for three seconds. Meanwhile it records whether the storage, camera and
 * audio permissions and the overlay permission are granted, copies two remote config values into
 * AppConfigHelper, and starts an interstitial load and, for users who are not ad-free, Unity Ads
 * initialization. onCreate runs these steps before scheduling navigation, so the flags read by the
 * delayed Runnable are already set. After the delay it opens VipActivity or MainActivity when
 * every permission is present, otherwise PermissionActivity, and then finishes. The interstitial
 * lives in a static field, so other screens can show it through showInterstitialIfReady.
 */
package com.melsator.screenrecorder.me;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.melsator.screenrecorder.content.MainActivity;
import com.melsator.screenrecorder2.R;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

public class SplashActivity extends AppCompatActivity {

    /**
     * The three runtime permissions checked by countMissingPermissions; every one must be granted
     * before the splash will skip PermissionActivity.
     */
    String[] requiredPermissions = new String[]
            {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA", "android.permission.RECORD_AUDIO"};
    /**
     * Set by countMissingPermissions: for example, storage granted but camera and audio denied
     * gives 2, which leaves permissionsGranted false.
     */
    int missingPermissions;
    boolean permissionsGranted = false;
    boolean overlayAllowed = false;
    /**
     * Static so VipActivity can reach the same ad through showInterstitialIfReady after this
     * activity has finished; each initInterstitialAd call replaces it.
     */
    public static InterstitialAd interstitialAd;

    private void checkPermissions(boolean requestPermission) {
        // A true argument counts nothing; onCreate passes false, so the permission flags are
        // computed here.
        if (!requestPermission) {
            countMissingPermissions();
        }
    }

    private void checkOverlayPermission(boolean showDialog) {
        // Before Android M, drawing overlays needs no runtime grant, so the flag is simply true;
        // from M on it follows Settings.canDrawOverlays at the moment of the call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(SplashActivity.this)) {
                overlayAllowed = true;
            } else {
                overlayAllowed = false;
            }
        } else {
            overlayAllowed = true;
        }
    }


    private void countMissingPermissions() {
        // Reset first so a repeated call does not add to an old count; permissionsGranted is true
        // only when all three checks return PERMISSION_GRANTED.
        missingPermissions = 0;
        for (int i = 0; i < requiredPermissions.length; i++) {
            if (ContextCompat.checkSelfPermission(this, requiredPermissions[i]) != PackageManager.PERMISSION_GRANTED) {
                missingPermissions++;
            }
        }
        permissionsGranted = missingPermissions == 0;
    }

    private void applyFbConfig() {
        // The remote value is cast to int before it is stored; any exception is printed and
        // swallowed so the splash still goes on.
        try {
            AppConfigHelper.setAdNetworkConfig(SplashActivity.this, (int) RemoteConfigHelper.getInstance().getRemoteConfig().b("config_gg_fb"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void applyMoreGameConfig() {
        try {
            String data = RemoteConfigHelper.getInstance().getRemoteConfig().c("config_moregame");
            // Both branches store a string equal to the remote value; a null value would throw on
            // equals and be caught below.
            if (!data.equals("false")) {
                AppConfigHelper.setMoreGameConfig(SplashActivity.this, data);
            } else {
                AppConfigHelper.setMoreGameConfig(SplashActivity.this, "false");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void navigateAfterDelay() {
        // The Runnable runs on the looper of the thread that called onCreate, three seconds (3 *
        // 1000 ms) later, and reads the permission flags at that time.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (permissionsGranted && overlayAllowed) {
                    // The VIP screen is shown only to non-VIP users for whom ActivityHelper.shouldShowVip agrees.
                    // Everyone else goes straight to MainActivity.
                    if (!AppConfigHelper.isVip(SplashActivity.this) && ActivityHelper.shouldShowVip(SplashActivity.this)) {
                        startActivity(new Intent(SplashActivity.this, VipActivity.class));
                    } else {
                        startActivity(new Intent(SplashActivity.this, MainActivity.class));
                    }
                } else {
                    startActivity(new Intent(SplashActivity.this, PermissionActivity.class));
                }
                // Finishing takes the splash off the back stack, so pressing back on the next
                // screen does not return here.
                finish();
            }
        }, 3 * 1000);

        try {
            // Runs right after the Runnable is scheduled, so the version label is filled in during
            // the delay; a failed lookup only leaves the label unset.
            PackageInfo packageInfo = SplashActivity.this.getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = packageInfo.versionName;
            TextView versionText = findViewById(R.id.tvVersion);
            versionText.setText("Version " + version);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actvity_splash);
        ActivityHelper.setStatusBarColor(this, R.color.status_bar);
        // The permission and overlay flags must be computed before navigateAfterDelay schedules
        // the Runnable that reads them.
        checkPermissions(false);
        checkOverlayPermission(false);
        applyFbConfig();
        applyMoreGameConfig();
        initInterstitialAd();
        navigateAfterDelay();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {

    }

    /**
     * Builds a new interstitial, attaches a listener that logs an analytics event from e(), and
     * starts a load; initUnityAds sits after the catch, so it runs even if this setup throws.
     */
    private void initInterstitialAd() {
        try {
            interstitialAd = new InterstitialAd(SplashActivity.this);
            interstitialAd.setAdUnitId(getString(R.string.INTER_G));
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void a() {
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                }

                @Override
                public void d() {
                    super.d();
                }

                @Override
                public void e() {
                    super.e();
                    try {
                        // Logs the simple class name, "SplashActivity", under the key "position".
                        AnalyticsLogger.logEvent(SplashActivity.this, "ads_view_inter_gg", "position", SplashActivity.this.getClass().getSimpleName());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            loadInterstitialAd();
        } catch (Exception e) {
            e.printStackTrace();
        }
        initUnityAds();
    }

    private void initUnityAds() {
        try {
            // Users flagged ad-free skip Unity initialization altogether.
            if (!AppConfigHelper.isAdFree(SplashActivity.this)) {
                UnityAds.initialize(SplashActivity.this, getString(R.string.GAME_ID), new IUnityAdsListener() {
                    @Override
                    public void onUnityAdsReady(String placementId) {

                    }

                    @Override
                    public void onUnityAdsStart(String placementId) {

                    }

                    @Override
                    public void onUnityAdsFinish(String placementId, UnityAds.FinishState result) {
                        try {
                            // Logged for every finish, whatever the FinishState.
                            AnalyticsLogger.logEvent(SplashActivity.this, "ads_view_video_unity", "position", SplashActivity.this.getClass().getSimpleName());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {

                    }

                }, false);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void loadInterstitialAd() {
        try {
            AdRequest adRequest;
            // For ad-free users no load is requested at all.
            if (!AppConfigHelper.isAdFree(SplashActivity.this)) {
                // Without personalized consent the request carries the non-personalized extras
                if (!ConsentInformation.getInstance(SplashActivity.this).a().toString().equals(ConsentStatus.PERSONALIZED.toString()) && ConsentInformation.getInstance(SplashActivity.this).d()) {
                    AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
                    // The extras come from NativeAdLoader.createAdExtras and are attached for
                    // AdMobAdapter.
                    adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, NativeAdLoader.createAdExtras());
                    adRequest = adRequestBuilder.a();
                } else {
                    adRequest = new AdRequest.Builder().a();
                }
                interstitialAd.loadAd(adRequest);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Lets other activities use the splash's ad: returns false if no ad object exists yet, and
     * true only after the b() check passes and c() has been called.
     */
    public static boolean showInterstitialIfReady() {
        if (interstitialAd != null && interstitialAd.b()) {
            interstitialAd.c();
            return true;
        }
        return false;
    }
}
