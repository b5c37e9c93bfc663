/*
 * Stand-in for the Google Mobile Ads SDK's MobileAds (the ad service is not rebuilt here).
 */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public final class MobileAds {
    private MobileAds() {
    }

    /** getRewardedVideoAdInstance(context) */
    public static RewardedVideoAd a(Context context) {
        return new RewardedVideoAd();
    }
}
