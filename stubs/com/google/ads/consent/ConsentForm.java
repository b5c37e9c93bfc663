/*
 * Stand-in for the Google consent SDK's ConsentForm (the consent service is not rebuilt here):
 * a() loads the form and says so, b() opens it, and it closes as a user who dismisses it: the
 * stored status unchanged and no ad-free wish. Answers reach the listener posted on the main
 * thread.
 */
package com.google.ads.consent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.net.URL;

public final class ConsentForm {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Context context;
    private final ConsentFormListener listener;

    private ConsentForm(Builder builder) {
        context = builder.context;
        listener = builder.listener;
    }

    /** load() */
    public void a() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.a();
            }
        });
    }

    /** show() */
    public void b() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.b();
                listener.onConsentFormClosed(ConsentInformation.getInstance(context).a(), false);
            }
        });
    }

    public static final class Builder {
        private final Context context;
        private ConsentFormListener listener;

        public Builder(Context context, URL privacyUrl) {
            this.context = context;
        }

        public Builder withListener(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        /** withPersonalizedAdsOption() */
        public Builder d() {
            return this;
        }

        /** withNonPersonalizedAdsOption() */
        public Builder c() {
            return this;
        }

        /** withAdFreeOption() */
        public Builder b() {
            return this;
        }

        /** build() */
        public ConsentForm a() {
            return new ConsentForm(this);
        }
    }
}
