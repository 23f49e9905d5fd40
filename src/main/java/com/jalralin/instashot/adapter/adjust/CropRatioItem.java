package com.jalralin.instashot.adapter.adjust;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * One choice of the crop screen: its label, the ratio the crop rectangle keeps (width over
 * height; -1 for a free crop) and the crop view's type for it (1 free, 2 fixed ratio).
 */
public class CropRatioItem {
    public final String title;
    public final float ratio;
    public final int ratioValue;

    public CropRatioItem(String title, float ratio) {
        this.title = title;
        this.ratio = ratio;
        this.ratioValue = ratio < 0 ? 1 : 2;
    }

    public static List<CropRatioItem> createList(Context context) {
        List<CropRatioItem> items = new ArrayList<>();
        items.add(new CropRatioItem("Free", -1f));
        items.add(new CropRatioItem("1:1", 1f));
        items.add(new CropRatioItem("4:5", 4f / 5f));
        items.add(new CropRatioItem("16:9", 16f / 9f));
        items.add(new CropRatioItem("9:16", 9f / 16f));
        items.add(new CropRatioItem("3:4", 3f / 4f));
        items.add(new CropRatioItem("4:3", 4f / 3f));
        return items;
    }

    /**
     * Index of the item with the given ratio; 0 (free) when none has it.
     */
    public static int findIndex(List<CropRatioItem> items, float ratio) {
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                if (Math.abs(items.get(i).ratio - ratio) < 0.001f) {
                    return i;
                }
            }
        }
        return 0;
    }
}
