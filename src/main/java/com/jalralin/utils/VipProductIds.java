/*
 * Maps a plan index to a product id string: -1 gives permanent, 0 yearly and 1 monthly. Any other
 * index gives an empty string. The price strings are mutable statics.
 */
package com.jalralin.utils;

public final class VipProductIds {

    public static String yearlyPrice = "19.0";
    public static String permanentPrice = "69.0";

    public static String getProductId(int index) {
        if (index == -1) {
            return "com.jalralin.instashot.vip.permanent";
        }else if (index == 0) {
            return "com.jalralin.instashot.vip.yearly";
        }else if (index == 1) {
            return "com.jalralin.instashot.vip.monthly";
        }

        return "";
    }
}
