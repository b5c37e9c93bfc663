/*
 * Hosts the app's main screen: a four-page pager with a matching bottom tab bar and a navigation
 * drawer, wrapped in ad, consent and in-app billing logic. onCreate builds the views, prepares the
 * in-layout exit panel, starts a billing processor and asks the consent SDK for a status; that
 * status decides whether ad requests carry extra network extras and triggers the first
 * interstitial load. The static fields active, currentTab and the two interstitials are shared
 * state that any caller can read, and showInterstitial works on them without an instance. Back
 * presses run a fixed chain: close the drawer, finish while screencasting, visit the discovery tab
 * once, maybe open the rate screen, and otherwise toggle the exit panel. The gift icon leads to a
 * rewarded video loaded with a 15 second timeout that falls back to Unity, and each reward adds 1
 * to 10 gems stored through AppConfigHelper.
 */
package com.melsator.screenrecorder.content;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.facebook.ads.InterstitialAd;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.material.navigation.NavigationView;
import com.melsator.screenrecorder.cast.ScreencastService;
import com.melsator.screenrecorder.content.tabs.DiscoveryFragment;
import com.melsator.screenrecorder.content.tabs.ScreenshotFragment;
import com.melsator.screenrecorder.content.tabs.SettingFragment;
import com.melsator.screenrecorder.content.tabs.VideoListFragment;
import com.melsator.screenrecorder.content.tabs.VideoPagerAdapter;
import com.melsator.screenrecorder.me.ActivityHelper;
import com.melsator.screenrecorder.me.AnalyticsLogger;
import com.melsator.screenrecorder.me.AppConfigHelper;
import com.melsator.screenrecorder.me.NativeAdLoader;
import com.melsator.screenrecorder.me.PrivacyActivity;
import com.melsator.screenrecorder.me.RateAppActivity;
import com.melsator.screenrecorder2.R;
import com.unity3d.ads.UnityAds;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Random;

/**
 * Serves as its own drawer item listener, billing handler (f(), d(), onProductPurchased,
 * onBillingError) and click listener for the four tab containers.
 */
public class MainActivity extends TransactionSafeActivity implements NavigationView.OnNavigationItemSelectedListener, BillingProcessor.IBillingHandler, View.OnClickListener {
    /**
     * Set true in onCreate and false in onDestroy; being static, it reflects whichever instance
     * last ran one of those.
     */
    public static boolean active = false;
    /**
     * Static so showInterstitial and every tab or back-press path share one instance;
     * loadInterstitialAd replaces it on each consent decision, discarding any ad the previous
     * instance held.
     */
    public static com.google.android.gms.ads.InterstitialAd adMobInterstitial;
    /**
     * Checked first by showInterstitial; this class only reads it and never assigns it.
     */
    public static InterstitialAd facebookInterstitial;
    /**
     * Page index in the pager order set up in setupLayout: 0 video, 1 screenshot, 2 discovery, 3
     * setting.
     */
    public static int currentTab = 0;
    LinearLayout videoTab, screenshotTab, discoveryTab, settingTab;
    TextView videoLabel, screenshotLabel, discoveryLabel, settingLabel;
    ImageView videoIcon, screenshotIcon, discoveryIcon, settingIcon;
    LinearLayout exitDialog;
    TextView yesExitButton, cancelExitButton;
    TextView gemsText;
    ImageView giftIcon;
    ImageView removeAdsIcon;
    RewardedVideoAd rewardedVideoAd;
    ProgressDialog loadingDialog;
    ConsentForm consentForm;
    private ViewPager viewPager;
    private VideoPagerAdapter pagerAdapter;
    private BillingProcessor billingProcessor;
    /**
     * Flipped to true by the f() billing callback; purchaseRemoveAds shows a toast instead of
     * buying until then.
     */
    private boolean billingInitialized = false;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it lives exactly as long as the
     * activity.
     */
    BroadcastReceiver exitReceiver;
    /**
     * Set when tab 2 is selected and never cleared here, so onBackPressed redirects to the
     * discovery tab at most once per activity instance.
     */
    boolean discoveryShown = false;
    /**
     * Header view of the drawer; it holds the gems label and a native ad slot that the consent
     * handlers reload.
     */
    View navHeader;

    /**
     * Builds a non-cancelable dialog with a native ad slot; OK starts the rewarded-video flow and
     * Cancel just dismisses.
     */
    private void showGiftDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.ic_gift);
        builder.setTitle("Gift for you");
        builder.setMessage("Would you like to see video ads? Interesting things are waiting for you");

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null root because the builder attaches it to the dialog through setView
        // below.
        View dialogView = inflater.inflate(R.layout.dialog_gift, null);
        LinearLayout nativeAdLayout = dialogView.findViewById(R.id.lnNative);
        NativeAdLoader.loadNativeAd(nativeAdLayout, this, true);

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.dismiss();
            }
        });

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // An exception from the rewarded flow is logged so the dialog still reaches its
                // dismiss call.
                try {
                    showRewardedVideo();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialogInterface.dismiss();
            }
        });
        builder.setView(dialogView);
        // Back presses and outside taps do not close the dialog; only its two buttons do.
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Shows the gift icon only while a network is available; it runs once from setupLayout, so
     * later connectivity changes do not update the icon.
     */
    private void updateGiftVisibility() {
        try {
            if (ActivityHelper.isNetworkAvailable(this)) {
                giftIcon.setVisibility(View.VISIBLE);
            } else {
                giftIcon.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tries the Facebook interstitial first, then the AdMob one when its b() returns true; returns
     * true if either was asked to show, false so callers such as the privacy item can fall back to
     * Unity.
     */
    public static boolean showInterstitial() {
        if (facebookInterstitial != null && facebookInterstitial.isAdLoaded()) {
            facebookInterstitial.show();
            return true;
        } else if (adMobInterstitial != null && adMobInterstitial.b()) {
            adMobInterstitial.c();
            return true;
        }
        return false;
    }

    /**
     * Stores NON_PERSONALIZED so requestInterstitial and showRewardedVideo pick their request type
     * from it, then rebuilds the interstitial and refills the native slots in the drawer header
     * and the main layout.
     */
    private void useNonPersonalizedAds() {
        try {
            ConsentInformation.getInstance(MainActivity.this).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
            // Must follow the status write, because requestInterstitial reads the stored status to
            // decide whether to add extras.
            reloadAds();
            NativeAdLoader.loadNativeAd(navHeader.findViewById(R.id.lnNative), this, true);
            NativeAdLoader.loadNativeAd(findViewById(R.id.lnNative), this, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same sequence as useNonPersonalizedAds but stores PERSONALIZED, which makes later ad
     * requests go out without the extras bundle.
     */
    private void usePersonalizedAds() {
        try {
            ConsentInformation.getInstance(MainActivity.this).setConsentStatus(ConsentStatus.PERSONALIZED);
            reloadAds();
            NativeAdLoader.loadNativeAd(navHeader.findViewById(R.id.lnNative), this, true);
            NativeAdLoader.loadNativeAd(findViewById(R.id.lnNative), this, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the consent SDK for the status of the app's publisher id; the answer arrives
     * asynchronously and selects one of the ad setups below.
     */
    private void checkConsent() {
        ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        String[] publisherIds = {getString(R.string.ID_PUBLISHER)};
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            // Nothing is loaded on failure, so adMobInterstitial keeps its previous value (null in
            // a fresh process) and every show path that checks it for null skips AdMob.
            @Override
            public void onFailedToUpdateConsentInfo(String reason) {

            }

            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                switch (consentStatus) {
                    case PERSONALIZED:
                        usePersonalizedAds();
                        break;
                    case NON_PERSONALIZED:
                        useNonPersonalizedAds();
                        break;
                    // For an unknown status the form is shown only when the consent instance's d()
                    // returns true; otherwise personalized ads are used without asking.
                    case UNKNOWN:
                        if (ConsentInformation.getInstance(getBaseContext()).d()) {
                            showConsentForm();
                        } else {
                            usePersonalizedAds();
                        }
                        break;
                }
            }
        });
    }

    /**
     * Copies the billing processor's answer for the remove-ads product into the AppConfigHelper
     * flag that requestInterstitial checks; it runs only after a purchase callback.
     */
    private void updateRemoveAdsState() {
        try {
            if (billingProcessor.d(getString(R.string.ID_REMOVE_ADS))) {
                AppConfigHelper.setRemoveAds(MainActivity.this, true);
            } else {
                AppConfigHelper.setRemoveAds(MainActivity.this, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates a fresh AdMob interstitial in the static field and issues the first request; the a()
     * callback requests again each time it fires, keeping the same instance refilled.
     */
    private void loadInterstitialAd() {
        try {
            adMobInterstitial = new com.google.android.gms.ads.InterstitialAd(this);
            adMobInterstitial.setAdUnitId(getString(R.string.INTER_G));
            adMobInterstitial.setAdListener(new AdListener() {
                @Override
                public void a() {
                    requestInterstitial();
                }

                @Override
                public void d() {
                    super.d();
                }

                @Override
                public void e() {
                    super.e();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                }
            });
            // This first request is skipped when the remove-ads flag is set, leaving the new
            // instance with no ad requested.
            requestInterstitial();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the interstitial is rebuilt here; callers that also need native ads reload those
     * themselves.
     */
    private void reloadAds() {
        loadInterstitialAd();
    }

    /**
     * The exit prompt is a layout panel, not a Dialog: it starts hidden, a tap on its backdrop or
     * Cancel hides it, and Yes hides it and finishes the activity.
     */
    private void setupExitDialog() {
        try {
            exitDialog = findViewById(R.id.lnDialogExitApp);
            yesExitButton = findViewById(R.id.tvYesExitApp);
            cancelExitButton = findViewById(R.id.tvCancelExitApp);

            exitDialog.setVisibility(View.GONE);
            exitDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    exitDialog.setVisibility(View.GONE);
                }
            });
            cancelExitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    exitDialog.setVisibility(View.GONE);
                }
            });
            yesExitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    exitDialog.setVisibility(View.GONE);
                    finish();
                }
            });
            // The panel's native ad is requested once here so it is already filled when
            // onBackPressed reveals the panel.
            LinearLayout nativeLayout = findViewById(R.id.lnNative1);
            NativeAdLoader.loadNativeAd(nativeLayout, this, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs only with a network: builds the rewarded ad and its listener, sends the request, shows
     * a blocking progress dialog, and arms a 15 second timeout; whichever of the load, failure or
     * timeout paths runs first dismisses the progress dialog.
     */
    private void showRewardedVideo() {
        try {
            if (ActivityHelper.isNetworkAvailable(this)) {
                rewardedVideoAd = MobileAds.a(this);
                rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
                    @Override
                    public void E() {

                    }

                    @Override
                    public void Z() {

                    }

                    // nextInt(10) yields 0 to 9, so the reward is 1 to 10 gems; for example a
                    // stored 5 and a roll of 6 give 5 + 7 = 12, which is saved and written to the
                    // drawer label.
                    @Override
                    public void onRewarded(RewardItem rewardItem) {
                        try {
                            Random random = new Random();
                            int gems = random.nextInt(10) + 1;
                            AppConfigHelper.setGems(MainActivity.this, AppConfigHelper.getGems(MainActivity.this) + gems);
                            gemsText.setText("" + AppConfigHelper.getGems(MainActivity.this));
                            Toast.makeText(MainActivity.this, "You receipted " + gems + " gems!", Toast.LENGTH_LONG).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void a0() {
                        AnalyticsLogger.logEvent(MainActivity.this, "ads_view_video_gg", "position", MainActivity.this.getClass().getSimpleName());
                    }

                    // On an AdMob load failure the progress dialog is closed and a ready Unity
                    // video is tried instead; return skips the failure toast when Unity was shown.
                    @Override
                    public void onRewardedVideoAdFailedToLoad(int errorCode) {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        try {
                            if (UnityAds.isInitialized()) {
                                if (UnityAds.isReady(getString(R.string.VIDEO_UNI))) {
                                    UnityAds.show(MainActivity.this, getString(R.string.VIDEO_UNI));
                                    // The gems are credited in the same step as UnityAds.show,
                                    // with the same 1 to 10 roll as onRewarded, since no Unity
                                    // completion callback is wired in this class.
                                    try {
                                        Random random = new Random();
                                        int gems = random.nextInt(10) + 1;
                                        AppConfigHelper.setGems(MainActivity.this, AppConfigHelper.getGems(MainActivity.this) + gems);
                                        gemsText.setText("" + AppConfigHelper.getGems(MainActivity.this));
                                        Toast.makeText(MainActivity.this, "You receipted " + gems + " gems!", Toast.LENGTH_LONG).show();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    return;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Toast.makeText(MainActivity.this, "Loading video failed, please try again later", Toast.LENGTH_SHORT).show();
                    }

                    // Shows the ad when isLoaded is true and then closes the progress dialog,
                    // which also tells the timeout below that it has nothing left to do.
                    @Override
                    public void d0() {
                        if (rewardedVideoAd != null && rewardedVideoAd.isLoaded()) {
                            rewardedVideoAd.show();
                        }
                        try {
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onRewardedVideoCompleted() {

                    }

                    @Override
                    public void X() {

                    }
                });
                AdRequest.Builder adRequestBuilder;
                // Extras from NativeAdLoader.createAdExtras are added only when the stored status
                // is anything but PERSONALIZED and the consent instance's d() returns true;
                // requestInterstitial uses the same rule. The check compares enum names through
                // toString.
                if (!ConsentInformation.getInstance(this).a().toString().equals(ConsentStatus.PERSONALIZED.toString()) && ConsentInformation.getInstance(this).d()) {
                    adRequestBuilder = new AdRequest.Builder();
                    adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, NativeAdLoader.createAdExtras());
                    AdRequest adRequest = adRequestBuilder.a();
                    rewardedVideoAd.loadAd(getString(R.string.VIDEO_G), adRequest);
                } else {
                    adRequestBuilder = new AdRequest.Builder();
                    AdRequest adRequest = adRequestBuilder.a();
                    rewardedVideoAd.loadAd(getString(R.string.VIDEO_G), adRequest);
                }
                // Shown after loadAd has been issued and made non-cancelable, so it stays up until
                // a listener callback or the timeout dismisses it.
                try {
                    loadingDialog = new ProgressDialog(this);
                    loadingDialog.setIcon(R.drawable.ic_gift);
                    loadingDialog.setTitle("Gift for you");
                    loadingDialog.setMessage("Please wait, the Ad is loaded...");
                    loadingDialog.setCancelable(false);
                    loadingDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // fall back to Unity if the AdMob video has not loaded after 15 seconds
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // rewardedVideoAd.a(this) is called only when the ad still reports not
                            // loaded at the deadline.
                            if (rewardedVideoAd != null && !rewardedVideoAd.isLoaded()) {
                                rewardedVideoAd.a(MainActivity.this);
                            }
                            // The dialog still showing means neither the loaded nor the failed
                            // callback has run within 15 seconds, since both dismiss it; only then
                            // does the Unity fallback or the failure toast run.
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                                if (UnityAds.isInitialized()) {
                                    if (UnityAds.isReady(getString(R.string.VIDEO_UNI))) {
                                        UnityAds.show(MainActivity.this, getString(R.string.VIDEO_UNI));
                                        return;
                                    }
                                }
                                Toast.makeText(MainActivity.this, "Loading video failed, please try again later", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }, 15000);
            } else {
                // Offline, only a toast is shown: no ad instance, progress dialog or timeout is
                // created.
                Toast.makeText(this, R.string.check_internet, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the remove-ads product id to billingProcessor.a once billing has reported ready;
     * results come back through onProductPurchased or onBillingError.
     */
    private void purchaseRemoveAds() {
        try {
            if (billingInitialized) {
                billingProcessor.a(this, getString(R.string.ID_REMOVE_ADS));
            } else {
                Toast.makeText(MainActivity.this, R.string.billing_not_initialized, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds and opens the consent form with the privacy policy link; if that string is not a
     * valid URL, the null URL from the catch is passed to the builder as is.
     */
    private void showConsentForm() {
        try {
            URL privacyUrl = null;
            try {
                privacyUrl = new URL(getString(R.string.LINK_POLICY));
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            ConsentForm.Builder consentBuilder = new ConsentForm.Builder(this, privacyUrl);
            consentBuilder.withListener(new ConsentFormListener() {
                @Override
                public void onConsentFormClosed(ConsentStatus status, Boolean userPrefersAdFree) {
                    if (userPrefersAdFree) {
                        try {
                            purchaseRemoveAds();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        switch (status) {
                            case PERSONALIZED:
                                usePersonalizedAds();
                                break;
                            case NON_PERSONALIZED:
                                useNonPersonalizedAds();
                                break;
                            case UNKNOWN:
                                useNonPersonalizedAds();
                                break;
                        }
                    }
                }

                @Override
                public void b() {

                }

                @Override
                public void onConsentFormError(String reason) {
                    // The ads still load, under the rule for an unknown status.
                    reloadAds();
                }

                // Calls b() on the stored form, which is why the built form is kept in a field
                // rather than a local.
                @Override
                public void a() {
                    if (consentForm != null) {
                        consentForm.b();
                    }
                }
            });
            consentBuilder.d();
            consentBuilder.c();
            consentBuilder.b();
            // The form is kept in consentForm so the listener's a() callback can reach it after
            // this method returns.
            consentForm = consentBuilder.a();
            consentForm.a();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests a new interstitial unless the remove-ads flag is set, choosing the request type by
     * the same consent rule as showRewardedVideo; adMobInterstitial must already exist, or the
     * call fails inside the catch.
     */
    private void requestInterstitial() {
        try {
            if (!AppConfigHelper.hasRemoveAds(this)) {
                AdRequest adRequest;
                if (!ConsentInformation.getInstance(this).a().toString().equals(ConsentStatus.PERSONALIZED.toString()) && ConsentInformation.getInstance(this).d()) {
                    AdRequest.Builder builder = new AdRequest.Builder();
                    builder.addNetworkExtrasBundle(AdMobAdapter.class, NativeAdLoader.createAdExtras());
                    adRequest = builder.a();
                } else {
                    AdRequest.Builder builder = new AdRequest.Builder();
                    adRequest = builder.a();
                }
                adMobInterstitial.loadAd(adRequest);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each press takes the first matching step: close an open drawer; finish outright while
     * ScreencastService.running is set; jump to the discovery tab if it was never shown; possibly
     * open the rate screen; otherwise toggle the exit panel.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            if (ScreencastService.running) {
                finish();
            } else {
                if (currentTab != 2 && !discoveryShown) {
                    selectTab(2);
                } else {
                    // Only rate statuses 0 through 3 reach the coin flip; any other value goes
                    // straight to the exit panel.
                    if (AppConfigHelper.getRateStatus(this) == 0 || AppConfigHelper.getRateStatus(this) == 1
                        || AppConfigHelper.getRateStatus(this) == 2 || AppConfigHelper.getRateStatus(this) == 3) {
                        Random random = new Random();
                        // nextInt(2) returns 0 or 1, so about half of eligible presses open the
                        // rate screen instead of the exit panel.
                        boolean isRate = random.nextInt(2) == 1;
                        if (isRate) {
                            Intent intent = new Intent(this, RateAppActivity.class);
                            // The rate screen is opened with isExit set, and the method returns
                            // before the exit panel is touched.
                            intent.putExtra("isExit", true);
                            startActivity(intent);
                            try {
                                if (adMobInterstitial != null && adMobInterstitial.b()) {
                                    adMobInterstitial.c();
                                } else if (UnityAds.isInitialized() && UnityAds.isReady(getString(R.string.INTER_UNI))) {
                                    UnityAds.show(MainActivity.this, getString(R.string.INTER_UNI));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return;
                        }
                    }
                    // A hidden panel means this is the first exit press: an interstitial is tried,
                    // AdMob before Unity, and then the panel is shown.
                    if (exitDialog.getVisibility() == View.GONE) {
                        try {
                            if (adMobInterstitial != null && adMobInterstitial.b()) {
                                adMobInterstitial.c();
                            } else if (UnityAds.isInitialized() && UnityAds.isReady(getString(R.string.INTER_UNI))) {
                                UnityAds.show(MainActivity.this, getString(R.string.INTER_UNI));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The panel appears 300 ms later; a second press inside that window still
                        // sees it GONE and repeats this branch, posting another show.
                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                exitDialog.setVisibility(View.VISIBLE);
                            }
                        }, 300);
                    } else {
                        exitDialog.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Maps the four tab containers to page indices 0 to 3; clicks from any other view are ignored.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lnVideoMain:
                selectTab(0);
                break;
            case R.id.lnScreenshotMain:
                selectTab(1);
                break;
            case R.id.lnDiscoveryMain:
                selectTab(2);
                break;
            case R.id.lnSettingMain:
                selectTab(3);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first: setupLayout, setupExitDialog and the consent callbacks all
        // look up views, and the consent handlers use navHeader, which setupLayout assigns.
        setContentView(R.layout.activity_main);
        ActivityHelper.setStatusBarColor(this, R.color.status_bar);
        active = true;
        setupLayout();
        setupExitDialog();
        try {
            // This activity is passed as the billing handler, so the readiness callback f() that
            // unlocks purchases arrives here.
            billingProcessor = BillingProcessor.newBillingProcessor(this, getString(R.string.BASE64), this);
            billingProcessor.c();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // consent dialog
        checkConsent();

        // close when the rate screen broadcasts an exit request
        exitReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };
        // Only broadcasts with the action exitFromRateApp reach the receiver.
        IntentFilter filter = new IntentFilter("exitFromRateApp");
        registerReceiver(exitReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        // Clears active and releases the billing processor and receiver; the shared catch means a
        // billing error also skips the receiver unregistration.
        super.onDestroy();
        active = false;
        try {
            if (billingProcessor != null) {
                billingProcessor.f();
            }
            if (exitReceiver != null) {
                unregisterReceiver(exitReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Wires the toolbar, drawer toggle, drawer header, gift and remove-ads icons, then builds the
     * pager; the order of addFragment calls defines the tab indices that selectTab and onClick
     * use.
     */
    protected void setupLayout() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = findViewById(R.id.nav_view);
        navHeader = navigationView.getHeaderView(0);
        navigationView.setNavigationItemSelectedListener(this);
        gemsText = navHeader.findViewById(R.id.tvGems);
        // The gems count is read once here; afterwards only the reward paths update the label.
        gemsText.setText("" + AppConfigHelper.getGems(this));

        removeAdsIcon = findViewById(R.id.imgRemoveAds);
        giftIcon = findViewById(R.id.imgGift);
        updateGiftVisibility();

        removeAdsIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                purchaseRemoveAds();
            }
        });
        giftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An interstitial is tried first, and the gift dialog opens 300 ms later
                // regardless of whether one was shown.
                showInterstitial();
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showGiftDialog();
                    }
                }, 300);
            }
        });

        videoTab = findViewById(R.id.lnVideoMain);
        videoIcon = findViewById(R.id.imgVideoMain);
        videoLabel = findViewById(R.id.tvVideoMain);
        screenshotTab = findViewById(R.id.lnScreenshotMain);
        screenshotIcon = findViewById(R.id.imgScreenshotMain);
        screenshotLabel = findViewById(R.id.tvScreenshotMain);
        discoveryTab = findViewById(R.id.lnDiscoveryMain);
        discoveryIcon = findViewById(R.id.imgDiscoveryMain);
        discoveryLabel = findViewById(R.id.tvDiscoveryMain);
        settingTab = findViewById(R.id.lnSettingMain);
        settingIcon = findViewById(R.id.imgSettingMain);
        settingLabel = findViewById(R.id.tvSettingMain);
        viewPager = findViewById(R.id.viewPager);
        FragmentManager manager = getSupportFragmentManager();
        pagerAdapter = new VideoPagerAdapter(manager);
        pagerAdapter.addFragment(new VideoListFragment(), getString(R.string.video_tab));
        pagerAdapter.addFragment(new ScreenshotFragment(), getString(R.string.screenshot_tab));
        pagerAdapter.addFragment(new DiscoveryFragment(), getString(R.string.discovery_tab));
        pagerAdapter.addFragment(new SettingFragment(), getString(R.string.setting_tab));
        viewPager.setAdapter(pagerAdapter);
        // With four pages, a limit of 4 keeps every page alive, so switching tabs never recreates
        // a fragment.
        viewPager.setOffscreenPageLimit(4);
        currentTab = 0;
        viewPager.setCurrentItem(currentTab);
        // Colors the bar for page 0; selectTab also calls setCurrentItem on the page that is
        // already current, which ViewPager ignores, so selectTab and onPageSelected do not call
        // each other in a loop.
        selectTab(currentTab);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        screenshotTab.setOnClickListener(this);
        videoTab.setOnClickListener(this);
        discoveryTab.setOnClickListener(this);
        settingTab.setOnClickListener(this);
    }

    /**
     * Resets all four icons and labels to gray_3, then highlights the selected one with
     * status_bar; an index outside 0 to 3 leaves every tab gray.
     */
    private void selectTab(int tab) {
        currentTab = tab;
        viewPager.setCurrentItem(currentTab);
        videoIcon.setColorFilter(getResources().getColor(R.color.gray_3));
        screenshotIcon.setColorFilter(getResources().getColor(R.color.gray_3));
        discoveryIcon.setColorFilter(getResources().getColor(R.color.gray_3));
        settingIcon.setColorFilter(getResources().getColor(R.color.gray_3));
        videoLabel.setTextColor(getResources().getColor(R.color.gray_3));
        screenshotLabel.setTextColor(getResources().getColor(R.color.gray_3));
        discoveryLabel.setTextColor(getResources().getColor(R.color.gray_3));
        settingLabel.setTextColor(getResources().getColor(R.color.gray_3));

        if (currentTab == 0) {
            videoIcon.setColorFilter(getResources().getColor(R.color.status_bar));
            videoLabel.setTextColor(getResources().getColor(R.color.status_bar));
        } else if (currentTab == 1) {
            screenshotIcon.setColorFilter(getResources().getColor(R.color.status_bar));
            screenshotLabel.setTextColor(getResources().getColor(R.color.status_bar));
        } else if (currentTab == 2) {
            // Recording the visit here covers swipes, taps and the back-press redirect alike,
            // since all of them pass through selectTab.
            discoveryShown = true;
            discoveryIcon.setColorFilter(getResources().getColor(R.color.status_bar));
            discoveryLabel.setTextColor(getResources().getColor(R.color.status_bar));
        } else if (currentTab == 3) {
            settingIcon.setColorFilter(getResources().getColor(R.color.status_bar));
            settingLabel.setTextColor(getResources().getColor(R.color.status_bar));
            // Every move to the settings tab, whether by swipe, tap or drawer item, tries an AdMob
            // interstitial and then a ready Unity one.
            if (adMobInterstitial != null && adMobInterstitial.b()) {
                adMobInterstitial.c();
            } else if (UnityAds.isInitialized() && UnityAds.isReady(getString(R.string.INTER_UNI))) {
                UnityAds.show(MainActivity.this, getString(R.string.INTER_UNI));
            }
        }
    }

    @Override
    public void d() {

    }

    /**
     * Marks billing as ready; until this runs, purchaseRemoveAds only shows the
     * billing_not_initialized toast.
     */
    @Override
    public void f() {
        billingInitialized = true;
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        Toast.makeText(MainActivity.this, R.string.thank_you_purchased, Toast.LENGTH_SHORT).show();
        updateRemoveAdsState();
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        Toast.makeText(MainActivity.this, R.string.purchase_cancel, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.nav_setting) {
            try {
                selectTab(3);
                // selectTab(3) has already tried an interstitial, so this is a second attempt on
                // the same selection.
                if (adMobInterstitial != null && adMobInterstitial.b()) {
                    adMobInterstitial.c();
                } else if (UnityAds.isInitialized() && UnityAds.isReady(getString(R.string.INTER_UNI))) {
                    UnityAds.show(MainActivity.this, getString(R.string.INTER_UNI));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (id == R.id.nav_rate_us) {
            startActivity(new Intent(this, RateAppActivity.class));
        } else if (id == R.id.nav_feedback) {
            ActivityHelper.sendFeedback(this);
        } else if (id == R.id.nav_policy) {
            try {
                startActivity(new Intent(this, PrivacyActivity.class));
                // When showInterstitial finds neither interstitial ready, a ready Unity
                // interstitial is shown instead.
                boolean shown = showInterstitial();
                if (!shown) {
                    if (UnityAds.isInitialized()) {
                        if (UnityAds.isReady(getString(R.string.INTER_UNI))) {
                            UnityAds.show(MainActivity.this, getString(R.string.INTER_UNI));
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (id == R.id.nav_share) {
            ActivityHelper.shareApp(this);
        } else if (id == R.id.nav_RemoveAds) {
            try {
                purchaseRemoveAds();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (id == R.id.nav_moreapps) {
            ActivityHelper.openDeveloperPage(this, this.getString(R.string.PLAY_STORE_DEV_NAME));
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
}
