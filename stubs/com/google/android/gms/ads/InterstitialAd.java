/*
 * Stand-in for the Google Mobile Ads SDK's InterstitialAd (the ad service is not rebuilt here):
 * a load succeeds at once, show() runs the opened and closed callbacks; no ad is drawn and
 * nothing goes on the network. Every answer reaches the listener posted on the main thread.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class InterstitialAd {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                if (listener != null) listener.d();
            }
        });
    }

    /** isLoaded() */
    public boolean b() {
        return loaded;
    }

    /** show() */
    public void c() {
        if (!loaded) return;
        loaded = false;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.e();
                    listener.a();
                }
            }
        });
    }
}
