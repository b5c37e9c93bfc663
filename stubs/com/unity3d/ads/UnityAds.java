/*
 * Stand-in for the Unity Ads SDK (the ad service is not rebuilt here): initializing succeeds at
 * once and every placement is then ready; show() runs the start and finish callbacks, and the
 * placement is ready again once the next ad has loaded, which succeeds at once. No ad is drawn and
 * nothing goes on the network. Every answer reaches the listener posted on the main thread.
 */
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public final class UnityAds {
    public enum FinishState { ERROR, SKIPPED, COMPLETED }

    public enum UnityAdsError { NOT_INITIALIZED, INITIALIZE_FAILED, SHOW_ERROR }

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static IUnityAdsListener listener;
    private static boolean initialized;
    private static final Set<String> showing = new HashSet<>();

    private UnityAds() {
    }

    public static void initialize(Activity activity, String gameId, IUnityAdsListener adsListener, boolean testMode) {
        listener = adsListener;
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static boolean isReady(String placementId) {
        return initialized && !showing.contains(placementId);
    }

    public static void show(Activity activity, final String placementId) {
        if (!isReady(placementId)) return;
        showing.add(placementId);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onUnityAdsStart(placementId);
                listener.onUnityAdsFinish(placementId, FinishState.COMPLETED);
                showing.remove(placementId);
                listener.onUnityAdsReady(placementId);
            }
        });
    }
}
