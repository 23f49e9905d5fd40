package com.jalralin.instashot.adapter.adjust;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * One canvas ratio of the ratio screen: its label and its ratio, width over height. The first
 * entry, ratio -1, keeps the clips' own ratio.
 */
public class RatioItem {
    public final String title;
    public final float ratio;

    public RatioItem(String title, float ratio) {
        this.title = title;
        this.ratio = ratio;
    }

    public static List<RatioItem> createItems(Context context) {
        List<RatioItem> items = new ArrayList<>();
        items.add(new RatioItem("Original", -1f));
        items.add(new RatioItem("1:1", 1f));
        items.add(new RatioItem("4:5", 4f / 5f));
        items.add(new RatioItem("16:9", 16f / 9f));
        items.add(new RatioItem("9:16", 9f / 16f));
        items.add(new RatioItem("3:4", 3f / 4f));
        items.add(new RatioItem("4:3", 4f / 3f));
        items.add(new RatioItem("2:3", 2f / 3f));
        items.add(new RatioItem("3:2", 3f / 2f));
        return items;
    }

    /**
     * Index of the item with the given ratio, or -1 when none has it.
     */
    public static int findIndex(List<RatioItem> items, float ratio) {
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                if (Math.abs(items.get(i).ratio - ratio) < 0.001f) {
                    return i;
                }
            }
        }
        return -1;
    }
}
