/*
 * Stand-in for the AdMob mediation adapter class (the ad service is not rebuilt here): only its
 * class is named, as the key of an ad request's network extras.
 */
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
    private AdMobAdapter() {
    }
}
