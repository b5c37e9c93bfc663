/*
 * Stand-in for the Facebook Audience Network InterstitialAd (the ad service is not rebuilt here).
 * The app never loads one, so it is never loaded and show() draws nothing.
 */
package com.facebook.ads;

public final class InterstitialAd {
    public boolean isAdLoaded() {
        return false;
    }

    public void show() {
    }
}
