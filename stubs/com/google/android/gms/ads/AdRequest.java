/*
 * Stand-in for the Google Mobile Ads SDK's AdRequest (the ad service is not rebuilt here): a
 * request is built and handed to a load; nothing is sent anywhere.
 */
package com.google.android.gms.ads;

import android.os.Bundle;

public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            return this;
        }

        /** build() */
        public AdRequest a() {
            return new AdRequest();
        }
    }
}
