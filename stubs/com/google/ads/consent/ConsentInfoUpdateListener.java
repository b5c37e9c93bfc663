/*
 * Stand-in for the Google consent SDK's ConsentInfoUpdateListener (the consent service is not
 * rebuilt here).
 */
package com.google.ads.consent;

public interface ConsentInfoUpdateListener {
    void onConsentInfoUpdated(ConsentStatus consentStatus);

    void onFailedToUpdateConsentInfo(String reason);
}
