/*
 * Builds the list of image-adjustment entries, each pairing a title string resource with an icon
 * drawable resource. createAdjustItems returns twelve fixed entries in a set order, then appends a
 * grain entry only when the cloud setting does not block it, so the list holds twelve or thirteen
 * items.
 */
package com.jalralin.instashot.adapter.adjust;

import android.content.Context;

import com.jalralin.utils.CloudSettingUtils;

import java.util.ArrayList;
import java.util.List;

import videoeditor.videoeditorforyoutube.videomaker.R;

/**
 * Plain holder of two resource ids; the fields are public and mutable, and nothing checks that
 * they name existing resources.
 */
public class AdjustItem {
    public int titleRes;
    public int iconRes;

    public AdjustItem(int titleRes, int iconRes) {
        this.titleRes = titleRes;
        this.iconRes = iconRes;
    }

    public static List<AdjustItem> createAdjustItems(Context context) {
        List<AdjustItem> adjustList = new ArrayList<>();
        adjustList.add(new AdjustItem(R.string.lightness, R.drawable.icon_lightness));
        adjustList.add(new AdjustItem(R.string.contrast, R.drawable.icon_contrast));
        adjustList.add(new AdjustItem(R.string.warmth, R.drawable.icon_warmth));
        adjustList.add(new AdjustItem(R.string.tint, R.drawable.icon_color));
        adjustList.add(new AdjustItem(R.string.saturation, R.drawable.icon_saturation));
        adjustList.add(new AdjustItem(R.string.fade, R.drawable.icon_fade));
        adjustList.add(new AdjustItem(R.string.highlight, R.drawable.icon_highlight));
        adjustList.add(new AdjustItem(R.string.shadow, R.drawable.shadow));
        adjustList.add(new AdjustItem(R.string.color, R.drawable.icon_tint));
        adjustList.add(new AdjustItem(R.string.hue, R.drawable.icon_hue));
        adjustList.add(new AdjustItem(R.string.vignette, R.drawable.icon_vignette));
        adjustList.add(new AdjustItem(R.string.sharpen, R.drawable.sharpen));
        // Grain is the only optional entry, and because it is added last the positions of the
        // other twelve stay the same whether or not it is present.
        if (!CloudSettingUtils.isGrainFilterBlocked(context)) {
            adjustList.add(new AdjustItem(R.string.grain, R.drawable.icon_grain));
        }
        return adjustList;
    }
}
