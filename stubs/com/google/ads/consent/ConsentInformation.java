/*
 * Stand-in for the Google consent SDK's ConsentInformation (the consent service is not rebuilt
 * here): the status is kept on the device, UNKNOWN at first, and an update answers with it. No
 * location service is asked, so the user counts as in the EEA or unknown. Answers reach the
 * listener posted on the main thread.
 */
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public final class ConsentInformation {
    private static final String KEY_STATUS = "consent_status";
    private final SharedPreferences preferences;

    private ConsentInformation(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("consent_information", Context.MODE_PRIVATE);
    }

    public static ConsentInformation getInstance(Context context) {
        return new ConsentInformation(context);
    }

    public void requestConsentInfoUpdate(String[] publisherIds, final ConsentInfoUpdateListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onConsentInfoUpdated(a());
            }
        });
    }

    public void setConsentStatus(ConsentStatus status) {
        preferences.edit().putString(KEY_STATUS, status.name()).apply();
    }

    /** getConsentStatus() */
    public ConsentStatus a() {
        return ConsentStatus.valueOf(preferences.getString(KEY_STATUS, ConsentStatus.UNKNOWN.name()));
    }

    /** isRequestLocationInEeaOrUnknown() */
    public boolean d() {
        return true;
    }
}
