/*
 * An immutable holder: the constructor sets all three values once, and the getters only read them
 * back, so a changed row needs a new instance.
 */
package com.jalralin.instashot.adapter;

import androidx.annotation.DrawableRes;

/**
 * The title, subtitle and icon that ItemViewBinder puts into a row's views.
 */
public class DisplayItem {
    private final CharSequence title;
    private final CharSequence subtitle;
    /**
     * A drawable resource id, passed through unchanged to getIconRes.
     */
    @DrawableRes
    private final int iconRes;

    public DisplayItem(CharSequence title, CharSequence subtitle, @DrawableRes int iconRes) {
        this.title = title;
        this.subtitle = subtitle;
        this.iconRes = iconRes;
    }

    public CharSequence getTitle() {
        return title;
    }

    public CharSequence getSubtitle() {
        return subtitle;
    }

    public int getIconRes() {
        return iconRes;
    }
}
