/*
 * Static facade over the package-private SettingsStore. Each method passes its Context and value
 * straight through, so code outside the settings package reads and writes these preference values
 * only through here. Getters return the stored value or SettingsStore's default. Setters persist
 * with SharedPreferences apply, so a read right after a write sees the new value in memory before
 * it reaches disk. Text styles and animation parameters are stored as Gson JSON strings.
 */
package com.jalralin.settings;

import android.content.Context;

import com.jalralin.model.animation.AnimationParams;
import com.jalralin.bitmap.text.TextStyle;

public class AppSettings {

    public static void setTopToolBarHeight(Context context, int height) {
        SettingsStore.setTopToolBarHeight(context, height);
    }

    /**
     * Returns -1 when no size has been stored.
     */
    public static int getMaxTextureSize(Context context) {
        return SettingsStore.getMaxTextureSize(context);
    }

    /**
     * Defaults to true when nothing has been stored.
     */
    public static boolean isSupportedHWAccelerate(Context context) {
        return SettingsStore.isSupportedHWAccelerate(context);
    }

    public static void setSupportedHWAccelerate(Context context, boolean support) {
        SettingsStore.setSupportedHWAccelerate(context, support);
    }

    public static void setGlesVersion(Context context, int version) {
        SettingsStore.setGlesVersion(context, version);
    }

    /**
     * Returns 0 when no version has been stored.
     */
    public static int getGlesVersion(Context context) {
        return SettingsStore.getGlesVersion(context);
    }

    public static void setTextColor(Context context, int color) {
        SettingsStore.setTextColor(context, color);
    }

    public static int getTextColor(Context context) {
        return SettingsStore.getTextColor(context);
    }

    public static void setTextFont(Context context, String font) {
        SettingsStore.setTextFont(context, font);
    }

    public static String getTextFont(Context context) {
        return SettingsStore.getTextFont(context);
    }

    /**
     * Returns the stored JSON int array, or {-1, -1} when the value is missing, unparseable or an
     * empty array.
     */
    public static int[] getImageBackgroundColor(Context context) {
        return SettingsStore.getImageBackgroundColor(context);
    }

    public static void setImageBgBlurLevel(Context context, int level) {
        SettingsStore.setImageBgBlurLevel(context, level);
    }

    /**
     * Defaults to 2 when unset.
     */
    public static int getImageBgBlurLevel(Context context) {
        return SettingsStore.getImageBgBlurLevel(context);
    }

    public static void setInGrainFilterBlackList(Context context, boolean isGrainBlackList) {
        SettingsStore.setInGrainFilterBlackList(context, isGrainBlackList);
    }

    public static boolean isInGrainFilterBlackList(Context context) {
        return SettingsStore.isInGrainFilterBlackList(context);
    }

    public static void setFullScreenApp(Context context, boolean fullScreen) {
        SettingsStore.setFullScreenApp(context, fullScreen);
    }

    public static void setFileNamePrefix(Context context, String value) {
        SettingsStore.setFileNamePrefix(context, value);
    }

    /**
     * Defaults to 2 when unset.
     */
    public static int getBackgroundMode(Context context) {
        return SettingsStore.getBackgroundMode(context);
    }

    public static boolean isEdgeAttach(Context context) {
        return SettingsStore.isEdgeAttach(context);
    }

    public static boolean isCollageMode(Context context) {
        return SettingsStore.isCollageMode(context);
    }

    /**
     * Always 1.0 outside collage mode; only in collage mode is the stored value used, with a
     * default of 1.0.
     */
    public static float getOuterBorder(Context context) {
        return SettingsStore.getOuterBorder(context);
    }

    /**
     * Always 0 outside collage mode, by the same rule as getOuterBorder.
     */
    public static float getPercentageRadius(Context context) {
        return SettingsStore.getPercentageRadius(context);
    }

    public static float getPercentageBorder(Context context) {
        return SettingsStore.getPercentageBorder(context);
    }

    public static int getBoundWidth(Context context) {
        return SettingsStore.getBoundWidth(context);
    }

    /**
     * Each border color falls back to a fixed hex color parsed on every call when no value is
     * stored.
     */
    public static int getNormalBorderColor(Context context) {
        return SettingsStore.getNormalBorderColor(context);
    }

    public static int getSelectedBorderColor(Context context) {
        return SettingsStore.getSelectedBorderColor(context);
    }

    public static int getSwapBorderColor(Context context) {
        return SettingsStore.getSwapBorderColor(context);
    }

    public static float getDashLineWidth(Context context) {
        return SettingsStore.getDashLineWidth(context);
    }

    public static void setDashLineWidth(Context context, float width) {
        SettingsStore.setDashLineWidth(context, width);
    }

    public static void setBoundWidth(Context context, int width) {
        SettingsStore.setBoundWidth(context, width);
    }

    public static void setBottomBarHeight(Context context, int height) {
        SettingsStore.setBottomBarHeight(context, height);
    }

    public static void setBannerAdHeight(Context context, int height) {
        SettingsStore.setBannerAdHeight(context, height);
    }

    /**
     * Reads the style saved for the current profile path, then the global style, then built-in
     * defaults, in that order.
     */
    public static TextStyle getTextProperty(Context context) {
        return SettingsStore.getTextProperty(context);
    }

    /**
     * Despite the name, writes the text style under the same per-profile key that getTextProperty
     * reads; a null style saves a default one.
     */
    public static void saveTextAnimationProperty(Context context, TextStyle textStyle) {
        SettingsStore.saveTextAnimationProperty(context, textStyle);
    }

    public static void saveGlobalTextProperty(Context context, TextStyle textStyle) {
        SettingsStore.saveGlobalTextProperty(context, textStyle);
    }

    /**
     * This overload stores animation parameters under their own key and does not touch the saved
     * text style.
     */
    public static void saveTextAnimationProperty(Context context, AnimationParams params) {
        SettingsStore.saveTextAnimationProperty(context, params);
    }

    public static void saveStickerAnimationProperty(Context context, AnimationParams params) {
        SettingsStore.saveStickerAnimationProperty(context, params);
    }

    public static void setSwapLongTouchAnimation(Context context, int animation) {
        SettingsStore.setSwapLongTouchAnimation(context, animation);
    }

    /**
     * Returns the stored drawable id for this template, or TemplateChecker's default for it.
     */
    public static int getTemplateDrawableId(Context context, int templateId) {
        return SettingsStore.getTemplateDrawableId(context, templateId);
    }
}
