/*
 * Offers a subscription through the billing library's BillingProcessor and sends the user on to
 * MainActivity when they leave. The close button and the back key do nothing for 1.5 seconds;
 * after that both act alike. If the launching intent set the "id" boolean extra to true they
 * simply finish; otherwise they show a loading dialog, start MainActivity and, when the remote
 * "config_on" flag is set, try the splash interstitial and fall back to a ready Unity ad. A
 * purchase can start only after the billing callback f() sets priceLoaded. A finished purchase
 * marks the user VIP and ad-free, adds 999 bonus, and opens MainActivity.
 */
package com.melsator.screenrecorder.me;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.melsator.screenrecorder.content.MainActivity;
import com.melsator.screenrecorder2.R;
import com.unity3d.ads.UnityAds;

public class VipActivity extends Activity implements BillingProcessor.IBillingHandler {
    private Button startTrialButton;
    private ImageView closeButton;
    private BillingProcessor billingProcessor;
    /**
     * Set only in f(); until then the trial button shows a toast instead of starting a purchase.
     */
    private boolean priceLoaded = false;
    TextView priceText;
    ProgressDialog loadingDialog;
    /**
     * Read from the "id" extra; when true, close and back just finish, skipping MainActivity and
     * ads.
     */
    boolean finishOnBack = false;

    // Enables purchasing and shows the subscription price
    @Override
    public void f() {
        priceLoaded = true;
        try {
            // The label shows the field read from billingProcessor.b(...) followed by "/Month"; if
            // this throws, priceLoaded is already true, so purchasing is still allowed.
            priceText.setText(billingProcessor.b(getString(R.string.ID_SUBSCRIPTION)).p + "/Month");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        if (!billingProcessor.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * False for the first 1500 ms after onCreate, so back presses in that time do nothing.
     */
    boolean closeEnabled = false;

    @Override
    public void onBackPressed() {
        try {
            if (closeEnabled) {
                if (finishOnBack) {
                    finish();
                    return;
                }
                showLoadingDialog();
                startActivity(new Intent(getApplicationContext(), MainActivity.class));
                try {
                    if (RemoteConfigHelper.getInstance().getRemoteConfig().a("config_on")) {
                        // The static interstitial loaded by SplashActivity is tried first; the
                        // Unity placement is used only when that call returns false and Unity is
                        // initialized and ready.
                        if (!SplashActivity.showInterstitialIfReady() ) {
                            if (UnityAds.isInitialized()) {
                                if (UnityAds.isReady(getString(R.string.INTER_UNI))) {
                                    UnityAds.show(this, getString(R.string.INTER_UNI));
                                }
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // The activity finishes right after starting MainActivity and any ad; onDestroy
                // dismisses the loading dialog.
                finish();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.vip_activity);
        ActivityHelper.setStatusBarColor(this, R.color.status_bar);
        startTrialButton = findViewById(R.id.bt_start_free_trial);
        closeButton = findViewById(R.id.bt_close_free_trial);
        priceText = findViewById(R.id.tvPrice);
        applyMoreGameConfig();
        try {
            NativeAdLoader.loadNativeAd(findViewById(R.id.lnNative), VipActivity.this, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            closeEnabled=false;
            // Without the extra, finishOnBack keeps its default of false.
            if (getIntent().hasExtra("id")) {
                finishOnBack = getIntent().getBooleanExtra("id", false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Invisible rather than gone, so the layout does not shift when the button appears after
        // 1500 ms.
        closeButton.setVisibility(View.INVISIBLE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                closeEnabled=true;
                closeButton.setVisibility(View.VISIBLE);

            }
        }, 1500);
        // The BASE64 string resource is passed as the key, and this activity is the handler that
        // receives f(), onProductPurchased and onBillingError.
        billingProcessor = BillingProcessor.newBillingProcessor(VipActivity.this, getString(R.string.BASE64), VipActivity.this);
        billingProcessor.c();
        startTrialButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before priceLoaded a tap only shows a toast; after it, b(...) is called with the
                // subscription id.
                if (priceLoaded)
                    billingProcessor.b(VipActivity.this, getString(R.string.ID_SUBSCRIPTION));
                else
                    Toast.makeText(getApplicationContext(), "Unable to initiate purchase", Toast.LENGTH_SHORT).show();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Follows the same path as onBackPressed but without the closeEnabled check,
                    // since an invisible button gets no clicks until the same delay has passed.
                    if (finishOnBack) {
                        finish();
                        return;
                    }
                    showLoadingDialog();
                    startActivity(new Intent(getApplicationContext(), MainActivity.class));
                    try {
                        if (RemoteConfigHelper.getInstance().getRemoteConfig().a("config_on")) {
                            if (!SplashActivity.showInterstitialIfReady() ) {
                                if (UnityAds.isInitialized()) {
                                    if (UnityAds.isReady(getString(R.string.INTER_UNI))) {
                                        UnityAds.show(VipActivity.this, getString(R.string.INTER_UNI));
                                    }
                                }
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    finish();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    public void onBillingError(int errorCode, @Nullable Throwable error) {
        // Every billing error shows the same toast; errorCode and error are not shown.
        Toast.makeText(this, "Unable to process billing", Toast.LENGTH_SHORT).show();

    }

    @Override
    public void d() {
    }

    @Override
    public void onDestroy() {
        try {
            // Dismisses a dialog still showing from the close path before the window goes away.
            if (loadingDialog != null) {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                    loadingDialog.cancel();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The null check covers the case where onCreate threw before the processor was created.
        if (billingProcessor != null) {
            billingProcessor.f();
        }
        super.onDestroy();
    }

    private void applyMoreGameConfig() {
        try {

            // The value is refreshed from remote config only when the stored value is "false", so
            // a stored value other than "false" from SplashActivity is kept.
            if (AppConfigHelper.getMoreGameConfig(VipActivity.this).equals("false")) {
                String data = RemoteConfigHelper.getInstance().getRemoteConfig().c("config_moregame");
                if (!data.equals("false")) {
                    AppConfigHelper.setMoreGameConfig(VipActivity.this, data);
                } else {
                    AppConfigHelper.setMoreGameConfig(VipActivity.this, "false");
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showLoadingDialog() {

        try {
            // Each call makes a new dialog and overwrites the field, so onDestroy dismisses only
            // the most recent one.
            loadingDialog = new ProgressDialog(VipActivity.this);
            loadingDialog.setIcon(R.drawable.icon);
            loadingDialog.setTitle("Loading data...");
            loadingDialog.setMessage("Please wait");
            loadingDialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void onProductPurchased(@NonNull String productId, @Nullable TransactionDetails details) {

        try {
            Toast.makeText(this, "Thanks for your Purchased!", Toast.LENGTH_SHORT).show();
            AppConfigHelper.setVip(VipActivity.this, true);
            AppConfigHelper.setAdFree(VipActivity.this, true);
            // Adds 999 to the stored count, so 3 becomes 1002; every purchase callback adds 999
            // again.
            AppConfigHelper.setBonusCount(VipActivity.this, AppConfigHelper.getBonusCount(VipActivity.this) + 999);
            // finish comes before startActivity, but MainActivity still launches because the
            // activity is not destroyed until later.
            finish();
            startActivity(new Intent(getApplicationContext(), MainActivity.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
