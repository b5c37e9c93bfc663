package com.melsator.screenrecorder.me;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Native-ad containers. No native-ad network is built in: a container is hidden once the user has
 * removed ads or is ad-free, and otherwise stays as its layout has it.
 */
public class NativeAdLoader {
    public static void loadNativeAd(LinearLayout container, Context context, boolean flag) {
        if (AppConfigHelper.hasRemoveAds(context) || AppConfigHelper.isAdFree(context)) {
            container.setVisibility(View.GONE);
        }
    }

    /** The extras that ask the ad network for non-personalized ads. */
    public static Bundle createAdExtras() {
        Bundle extras = new Bundle();
        extras.putString("npa", "1");
        return extras;
    }
}
