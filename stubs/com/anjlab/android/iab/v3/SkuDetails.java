/*
 * Stand-in for the in-app billing library's product listing (the billing service is not rebuilt
 * here): p is the price as the store shows it. No listing is ever found here.
 */
package com.anjlab.android.iab.v3;

public final class SkuDetails {
    public final String p;

    private SkuDetails(String price) {
        p = price;
    }
}
