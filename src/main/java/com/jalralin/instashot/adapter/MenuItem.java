package com.jalralin.instashot.adapter;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

/**
 * One entry of the editor's menus (main, clip, text/sticker and audio menus). The menu id is the
 * code the menu presenters switch on, e.g. 37 split or 55 copy; a disabled entry is shown but its
 * click only tells the user why.
 */
public class MenuItem {
    private final int menuId;
    @DrawableRes
    private final int iconRes;
    @StringRes
    private final int titleRes;
    private boolean enabled = true;

    public MenuItem(int menuId, @DrawableRes int iconRes, @StringRes int titleRes) {
        this.menuId = menuId;
        this.iconRes = iconRes;
        this.titleRes = titleRes;
    }

    public int getMenuId() {
        return menuId;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
