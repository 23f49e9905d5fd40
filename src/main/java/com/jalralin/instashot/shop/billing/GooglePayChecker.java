package com.jalralin.instashot.shop.billing;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.billingclient.api.BillingClient;

/**
 * Answers whether the membership is bought, from the billing service alone, and keeps the
 * per-item locks (an item stays locked until a rewarded ad unlocks it) and the listed prices.
 */
public class GooglePayChecker {
    private static final String PREFS_NAME = "GooglePayChecker";
    private static final String LOCK_PREFIX = "locked_";
    private static final String PRICE_PREFIX = "price_";

    private GooglePayChecker() {
    }

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Whether the billing service reports the membership as bought.
     */
    public static boolean isPurchased(Context context) {
        return BillingClient.isPurchased();
    }

    /**
     * Whether the item with this key still needs a purchase or an unlock; true until
     * setPurchaseRequired(key, false).
     */
    public static boolean isPurchaseRequired(Context context, String key) {
        return getPreferences(context).getBoolean(LOCK_PREFIX + key, true);
    }

    public static void setPurchaseRequired(Context context, String key, boolean required) {
        getPreferences(context).edit().putBoolean(LOCK_PREFIX + key, required).apply();
    }

    public static void saveProductPrice(Context context, String productId, String price) {
        getPreferences(context).edit().putString(PRICE_PREFIX + productId, price).apply();
    }
}
