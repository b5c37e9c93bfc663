/*
 * Stand-in for the Google Mobile Ads SDK's AdListener (the ad service is not rebuilt here).
 * a() the ad closed, d() the ad loaded, e() the ad opened; callers override what they need.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void a() {
    }

    public void d() {
    }

    public void e() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
