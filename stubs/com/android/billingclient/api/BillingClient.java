package com.android.billingclient.api;

/**
 * Stand-in for the Google Play Billing service, which cannot be reached here. It answers that
 * nothing has been bought. Only a test may record a purchase, through setPurchasedForTest.
 */
public final class BillingClient {
    private static volatile boolean purchasedForTest;

    private BillingClient() {
    }

    /**
     * Whether the user owns the app's membership. Always false outside tests.
     */
    public static boolean isPurchased() {
        return purchasedForTest;
    }

    /**
     * For tests only: makes isPurchased answer the given value.
     */
    public static void setPurchasedForTest(boolean purchased) {
        purchasedForTest = purchased;
    }
}
