/*
 * Stand-in for the in-app billing library's BillingProcessor (the billing service is not rebuilt
 * here): initializing reports ready; nothing is ever paid, so a purchase or a subscription
 * answers with a billing error, no listing is found and no product counts as purchased unless a
 * test's own call has set it. Answers reach the handler posted on the main thread.
 */
package com.anjlab.android.iab.v3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public final class BillingProcessor {
    /** Billing response code for an error the store reports. */
    private static final int BILLING_RESPONSE_RESULT_ERROR = 6;
    private static final Set<String> purchasedForTest = new HashSet<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private IBillingHandler handler;

    public interface IBillingHandler {
        void onProductPurchased(String productId, TransactionDetails details);

        /** onPurchaseHistoryRestored() */
        void d();

        void onBillingError(int errorCode, Throwable error);

        /** onBillingInitialized() */
        void f();
    }

    private BillingProcessor(IBillingHandler handler) {
        this.handler = handler;
    }

    public static BillingProcessor newBillingProcessor(Context context, String licenseKey, IBillingHandler handler) {
        return new BillingProcessor(handler);
    }

    /** Only a test calls this, to stand for a purchase the store has recorded. */
    public static void setPurchasedForTest(String productId, boolean purchased) {
        if (purchased) purchasedForTest.add(productId);
        else purchasedForTest.remove(productId);
    }

    /** initialize() */
    public void c() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (handler != null) handler.f();
            }
        });
    }

    /** release(): the handler hears nothing more. */
    public void f() {
        handler = null;
    }

    /** isPurchased(productId) */
    public boolean d(String productId) {
        return purchasedForTest.contains(productId);
    }

    /** purchase(activity, productId) */
    public boolean a(Activity activity, String productId) {
        return refuse();
    }

    /** subscribe(activity, productId) */
    public boolean b(Activity activity, String productId) {
        return refuse();
    }

    /** getSubscriptionListingDetails(productId) */
    public SkuDetails b(String productId) {
        return null;
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    private boolean refuse() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (handler != null) handler.onBillingError(BILLING_RESPONSE_RESULT_ERROR, null);
            }
        });
        return false;
    }
}
