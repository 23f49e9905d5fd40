package com.jalralin.instashot.adapter.adjust;

import java.util.List;
import java.util.Locale;

/**
 * The label of a canvas ratio (width over height): the ratio screen's label when it has one,
 * else the ratio with two decimals.
 */
public class RatioFormatter {

    public static String format(float ratio) {
        List<RatioItem> items = RatioItem.createItems(null);
        int index = RatioItem.findIndex(items, ratio);
        return index >= 0 ? items.get(index).title : String.format(Locale.ENGLISH, "%.2f", ratio);
    }
}
