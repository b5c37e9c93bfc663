/*
 * Stand-in for the Google Mobile Ads SDK's RewardItem (the ad service is not rebuilt here): the
 * reward a watched video grants.
 */
package com.google.android.gms.ads.reward;

public final class RewardItem {
    RewardItem() {
    }
}
