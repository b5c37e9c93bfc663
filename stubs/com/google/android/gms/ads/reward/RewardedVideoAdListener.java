/*
 * Stand-in for the Google Mobile Ads SDK's RewardedVideoAdListener (the ad service is not rebuilt
 * here): d0() loaded, a0() opened, X() started, E() closed, Z() left the application.
 */
package com.google.android.gms.ads.reward;

public interface RewardedVideoAdListener {
    void E();

    void Z();

    void onRewarded(RewardItem rewardItem);

    void a0();

    void onRewardedVideoAdFailedToLoad(int errorCode);

    void d0();

    void onRewardedVideoCompleted();

    void X();
}
