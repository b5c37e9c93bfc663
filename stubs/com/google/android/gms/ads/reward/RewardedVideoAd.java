/*
 * Stand-in for the Google Mobile Ads SDK's RewardedVideoAd (the ad service is not rebuilt here):
 * a load succeeds at once; show() runs the opened, started, completed, reward and closed
 * callbacks; no video is played and nothing goes on the network. Every answer reaches the
 * listener posted on the main thread.
 */
package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public final class RewardedVideoAd {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private RewardedVideoAdListener listener;
    private boolean loaded;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                if (listener != null) listener.d0();
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                listener.a0();
                listener.X();
                listener.onRewardedVideoCompleted();
                listener.onRewarded(new RewardItem());
                listener.E();
            }
        });
    }

    /** destroy(context): the listener hears nothing more. */
    public void a(Context context) {
        listener = null;
        loaded = false;
    }
}
