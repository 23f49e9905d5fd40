/*
 * Persists app settings in a private SharedPreferences file named GraphicsProcConfig, with one
 * typed key per setting; each getter supplies its default when the key is absent. Object-valued
 * settings such as text styles, animation parameters and background colors are serialized to JSON
 * with Gson and stored as strings. Read failures fall back to built-in values, and write failures
 * are logged and dropped. Text style is kept twice, once per profile under a key built from a
 * profile path in a second preferences file and once globally, and getTextProperty falls back from
 * the first to the second. Every write uses apply, which updates the in-memory map at once and
 * writes to disk in the background.
 */
package com.jalralin.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.TextUtils;

import com.jalralin.model.animation.AnimationParams;
import com.jalralin.bitmap.TemplateChecker;
import com.jalralin.bitmap.text.TextStyle;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

class SettingsStore {

    public static void setFullScreenApp(Context context, boolean fullScreen) {
        getPreferences(context).edit().putBoolean("FullScreenApp", fullScreen).apply();
    }

    public static void setInGrainFilterBlackList(Context context, boolean isGrainBlackList) {
        // The setter and isInGrainFilterBlackList share this key; it reads as false until stored.
        getPreferences(context).edit().putBoolean("IsInGrainFilterBlackList", isGrainBlackList).apply();
    }

    public static SharedPreferences getPreferences(Context context) {
        SharedPreferences preferences = null;
        try {
            preferences = context.getSharedPreferences("GraphicsProcConfig", Context.MODE_PRIVATE);
        } catch (NullPointerException e) {
            e.printStackTrace();
            preferences = context.getSharedPreferences("GraphicsProcConfig", Context.MODE_PRIVATE);
        }
        return preferences;
    }

    public static void setFileNamePrefix(Context context, String value) {
        getPreferences(context).edit().putString("FileNamePrefix", value).apply();
    }

    public static void setTextFont(Context context, String font) {
        getPreferences(context).edit().putString("KEY_TEXT_FONT", font).apply();
    }

    public static void setTextColor(Context context, int color) {
        getPreferences(context).edit().putInt("KEY_TEXT_COLOR", color).apply();
    }

    public static void setGlesVersion(Context context, int i) {
        getPreferences(context).edit().putInt("GlesVersion", i).apply();
    }

    public static void setTopToolBarHeight(Context context, int i) {
        getPreferences(context).edit().putInt("TopToolBarHeight", i).apply();
    }

    public static boolean isCollageMode(Context context) {
        // Controls getOuterBorder and getPercentageRadius; it defaults to false, so those two
        // return their fixed values until true is stored.
        return getPreferences(context).getBoolean("isCollageMode", false);
    }

    public static int getBackgroundMode(Context context) {
        return getPreferences(context).getInt("BackgroundMode", 2);
    }

    public static int[] getImageBackgroundColor(Context context) {
        // A missing key yields an empty string, which Gson parses to null rather than throwing;
        // malformed JSON throws and is caught below.
        String colorString = getPreferences(context).getString("ImageBackgroundColor", "");
        int[] colors = null;

        try {
            colors = new Gson().fromJson(colorString, new TypeToken<int[]>(){}.getType());
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // A null or zero-length result falls back to a two-entry array; a stored one-entry array
        // is returned as it is.
        if (colors == null || colors.length == 0) {
            return new int[]{-1, -1};
        } else {
            return colors;
        }
    }

    public static int getGlesVersion(Context context) {
        return getPreferences(context).getInt("GlesVersion", 0);
    }

    public static float getOuterBorder(Context context) {
        // Example: with isCollageMode false this returns 1.0 even when 2.5 is stored under
        // OuterBorder.
        return !isCollageMode(context)? 1.0F : getPreferences(context).getFloat("OuterBorder", 1.0F);
    }

    public static float getPercentageRadius(Context context) {
        return !isCollageMode(context)? 0.0F : getPreferences(context).getFloat("PercentageRadius", 0.0F);
    }

    public static float getPercentageBorder(Context context) {
        return getPreferences(context).getFloat("PercentageBorder", 0.0F);
    }

    public static int getBoundWidth(Context context) {
        // The key is spelled boundWidth, and setBoundWidth writes the same spelling.
        return getPreferences(context).getInt("boundWidth", 1);
    }

    public static void setImageBgBlurLevel(Context context, int level) {
        getPreferences(context).edit().putInt("imageBgBlurLevel", level).apply();
    }

    public static int getImageBgBlurLevel(Context context) {
        return getPreferences(context).getInt("imageBgBlurLevel", 2);
    }

    public static boolean isEdgeAttach(Context context) {
        return getPreferences(context).getBoolean("EdgeAttach", false);
    }

    public static boolean isInGrainFilterBlackList(Context context) {

        return getPreferences(context).getBoolean("IsInGrainFilterBlackList", false);
    }

    public static int getMaxTextureSize(Context context) {
        return getPreferences(context).getInt("MaxTextureSize", -1);
    }

    public static String getTextFont(Context context) {
        return getPreferences(context).getString("KEY_TEXT_FONT", "Roboto-Medium.ttf");
    }

    public static int getTextColor(Context context) {
        return getPreferences(context).getInt("KEY_TEXT_COLOR", Color.WHITE);
    }

    public static int getNormalBorderColor(Context context) {
        // Until a color is stored, the default is parsed from its hex string on each call.
        return getPreferences(context).getInt("NormalBorderColor", Color.parseColor("#ff7428"));
    }

    public static int getSelectedBorderColor(Context context) {
        return getPreferences(context).getInt("SelectedBorderColor", Color.parseColor("#1DE9B6"));
    }

    public static int getSwapBorderColor(Context context) {
        return getPreferences(context).getInt("SwapBorderColor", Color.parseColor("#FFF14E5C"));
    }

    public static boolean isSupportedHWAccelerate(Context context) {
        // Defaults to true, so hardware acceleration counts as supported until false is stored.
        return getPreferences(context).getBoolean("SupportedHWAccelerate", true);
    }

    public static float getDashLineWidth(Context context) {
        return getPreferences(context).getFloat("DashLineWidth", 1F);
    }

    public static void setDashLineWidth(Context context, float width) {
        getPreferences(context).edit().putFloat("DashLineWidth", width).apply();
    }

    public static void setBoundWidth(Context context, int value) {
        getPreferences(context).edit().putInt("boundWidth", value).apply();
    }

    public static void setBottomBarHeight(Context context, int height) {
        getPreferences(context).edit().putInt("BottomBarHeight", height).apply();
    }

    public static void setBannerAdHeight(Context context, int height) {
        getPreferences(context).edit().putInt("BannerAdHeight", height).apply();
    }

    public static void setSupportedHWAccelerate(Context context, boolean supported) {
        getPreferences(context).edit().putBoolean("SupportedHWAccelerate", supported).apply();
    }

    /**
     * 读取当前配置的文本属性，没有时使用全局文本属性，再没有则使用默认值
     */
    public static TextStyle getTextProperty(Context context) {
        Gson gson = new Gson();
        // The key depends on the current profile path, so changing the profile changes which saved
        // style is read.
        String value = getPreferences(context).getString(getTextPropertyKey(context), null);
        // Covers both an absent key, which gives null, and an empty stored string.
        if (TextUtils.isEmpty(value)) {
            // Baseline style: fully opaque text and label, no border, shadow or rotation, label
            // type -1 with transparent label colors, zero letter spacing and a line multiplier of
            // 1.
            TextStyle defaultStyle = new TextStyle();
            defaultStyle.setOpacity(255);
            defaultStyle.setTextOpacity(255);
            defaultStyle.setLabelOpacity(255);
            defaultStyle.setBorderSize(0F);
            defaultStyle.setBorderColor(Color.BLACK);
            defaultStyle.setLabelType(-1);
            defaultStyle.setLabelColor(new int[]{Color.parseColor("#00000000"), Color.parseColor("#00000000")});
            defaultStyle.setShadowRadius(0F);
            defaultStyle.setShadowDx(0F);
            defaultStyle.setShadowDy(0F);
            defaultStyle.setShadowColor(Color.BLACK);
            defaultStyle.setAngle(0);
            defaultStyle.setLetterSpacing(0f);
            defaultStyle.setLineMult(1f);

            // The default is serialized only to serve as the fallback string when no global style
            // has been saved, so the parse below still yields a style in that case.
            String string = getGlobalTextProperty(context, gson.toJson(defaultStyle));
            TextStyle textStyle = gson.fromJson(string, TextStyle.class);
            if (textStyle != null) {
                // restoreDefaults runs only on a style parsed from storage or the default JSON,
                // not on the in-memory defaultStyle fallback.
                textStyle.restoreDefaults();
            } else {
                textStyle = defaultStyle;
            }

            return textStyle;
        }
        // Unlike the save methods, a parse error on this path is not caught and reaches the
        // caller.
        return gson.fromJson(value, TextStyle.class);
    }

    /**
     * 保存文本属性到配置中，以Json格式存取
     */
    public static void saveTextAnimationProperty(Context context, TextStyle textStyle) {
        try {
            // A null style saves the same baseline that getTextProperty builds, plus white text
            // color in both entries.
            if (textStyle == null) {
                textStyle = new TextStyle();
                textStyle.setOpacity(255);
                textStyle.setTextOpacity(255);
                textStyle.setLabelOpacity(255);
                textStyle.setBorderSize(0F);
                textStyle.setBorderColor(Color.BLACK);
                textStyle.setLabelType(-1);
                textStyle.setLabelColor(new int[]{Color.parseColor("#00000000"), Color.parseColor("#00000000")});
                textStyle.setShadowRadius(0F);
                textStyle.setShadowDx(0F);
                textStyle.setShadowDy(0F);
                textStyle.setTextColor(new int[]{Color.WHITE, Color.WHITE});
                textStyle.setShadowColor(Color.BLACK);
                textStyle.setAngle(0);
                textStyle.setLetterSpacing(0f);
                textStyle.setLineMult(1f);
            }
            String propertyData = new Gson().toJson(textStyle);
            if (TextUtils.isEmpty(propertyData)) {
                return;
            }
            // Written under the per-profile key, so it replaces the style that getTextProperty
            // returns for this profile only.
            getPreferences(context).edit().putString(getTextPropertyKey(context), propertyData).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String getTextPropertyKey(Context context) {
        // Example: a stored ProfilePath of p1 gives the key p1TextProperty.
        return context.getSharedPreferences("Video.Guru", Context.MODE_PRIVATE).getString("ProfilePath", "") + "TextProperty";
    }

    public static void saveGlobalTextProperty(Context context, TextStyle textStyle) {
        // A null style is ignored, leaving any saved global style unchanged.
        if (textStyle == null) {
            return;
        }
        Gson gson = new Gson();
        String globalTextProperty = gson.toJson(textStyle);
        getPreferences(context).edit().putString(getGlobalTextPropertyKey(), globalTextProperty).apply();
    }

    public static String getGlobalTextProperty(Context context, String defaultStyle) {
        // The caller's default string is returned unchanged when no global style has been saved.
        return getPreferences(context).getString(getGlobalTextPropertyKey(),
                defaultStyle);
    }

    private static String getGlobalTextPropertyKey() {
        return "GlobalTextPropertyKey";
    }

    public static void saveTextAnimationProperty(Context context, AnimationParams params) {
        try {
            // A null value stores a freshly constructed AnimationParams rather than clearing the
            // key.
            if (params == null) {
                params = new AnimationParams();
            }
            String propertyData = new Gson().toJson(params);
            if (TextUtils.isEmpty(propertyData)) {
                return;
            }
            getPreferences(context).edit().putString("TextAnimationProperty", propertyData).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works like the text animation save but under its own key; it is package-private and is
     * reached through AppSettings.
     */
    static void saveStickerAnimationProperty(Context context, AnimationParams params) {
        try {
            if (params == null) {
                params = new AnimationParams();
            }
            String propertyData = new Gson().toJson(params);
            if (TextUtils.isEmpty(propertyData)) {
                return;
            }
            getPreferences(context).edit().putString("StickerAnimationProperty", propertyData).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setSwapLongTouchAnimation(Context context, int animation) {
        getPreferences(context).edit().putInt("SwapLongTouchAnimation", animation).apply();
    }

    /**
     * 获取模板对应的图标
     */
    public static int getTemplateDrawableId(Context context, int id) {
        // Example: id 7 reads the key TemplateDrawableId_7 and, when it is unset, returns
        // TemplateChecker.getDefaultDrawableId(7).
        return getPreferences(context).getInt("TemplateDrawableId_" + id, TemplateChecker.getDefaultDrawableId(id));
    }

}
