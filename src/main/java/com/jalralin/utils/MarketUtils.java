/*
 * Opens an app's store page, preferring one particular market app when it is enabled.
 */
package com.jalralin.utils;

import android.content.Context;

public class MarketUtils {

    /**
     * Returns true for every context.
     */
    public static boolean supportsMarketInstall(Context context) {
        return true;
    }

    public static void openAppInMarket(Context context, String packageName) {
        if (AppUtils.isAppEnabled(context, "com.xiaomi.market")) {
            IntentUtils.openMarketPage(context, packageName, "com.xiaomi.market");
        } else {
            // Otherwise the store page opens with an empty market package argument.
            IntentUtils.openMarketPage(context, packageName, "");
        }
    }
}
