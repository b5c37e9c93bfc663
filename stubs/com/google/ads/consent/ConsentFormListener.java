/*
 * Stand-in for the Google consent SDK's ConsentFormListener (the consent service is not rebuilt
 * here): a() the form loaded, b() the form opened.
 */
package com.google.ads.consent;

public abstract class ConsentFormListener {
    public void a() {
    }

    public void b() {
    }

    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
    }

    public void onConsentFormError(String reason) {
    }
}
