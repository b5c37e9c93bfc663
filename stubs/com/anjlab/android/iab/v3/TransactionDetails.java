/*
 * Stand-in for the in-app billing library's TransactionDetails (the billing service is not
 * rebuilt here). Nothing is ever bought, so no details are ever filled in.
 */
package com.anjlab.android.iab.v3;

public final class TransactionDetails {
    private TransactionDetails() {
    }
}
