/*
 * Converts between localized language names and short language codes. It also stores a per-name
 * font class in shared preferences and reports when that value has increased.
 */
package com.jalralin.instashot.store.adapter;

import android.content.Context;

import com.jalralin.instashot.data.Preferences;

import videoeditor.videoeditorforyoutube.videomaker.R;

public class LanguageHelper {
    /**
     * Compares name with each localized string in turn and returns the code of the first match. A
     * name that matches none of them, including the English one, falls back to "en".
     */
    public static String getLanguageCode(Context context, String name) {
        if (name.equals(context.getResources().getString(R.string.arabic)))
            return "ar";
        if (name.equals(context.getResources().getString(R.string.russian)))
            return "ru";
        if (name.equals(context.getResources().getString(R.string.chinese)))
            return "zh";
        if (name.equals(context.getResources().getString(R.string.japanese)))
            return "ja";
        if (name.equals(context.getResources().getString(R.string.korean)))
            return "ko";
        if (name.equals(context.getResources().getString(R.string.portuguese)))
            return "pt";
        if (name.equals(context.getResources().getString(R.string.spanish)))
            return "es";
        if (name.equals(context.getResources().getString(R.string.thai)))
            return "th";
        if (name.equals(context.getResources().getString(R.string.all)))
            return "all";
        return "en";
    }

    /**
     * Reads the previous value stored under "FONT_CLASS"+name, defaulting to 0, then stores now
     * before returning, so every call overwrites the record. If 3 is stored and now is 5, the
     * result is true; a repeat call with 5 then returns false. A first call, with nothing stored,
     * always returns false.
     */
    public static boolean checkFontClassUpgrade(Context context, String name, int now) {
        int lastFontClass = Preferences.getPreferences(context).getInt("FONT_CLASS"+name, 0);

        saveFontClass(context, name, now);
        return (lastFontClass > 0 && now > lastFontClass);
    }


    public static void saveFontClass(Context context, String name, int now) {
        Preferences.getPreferences(context).edit().putInt("FONT_CLASS"+name, now).apply();
    }
    /**
     * Works in the opposite direction to getLanguageCode: it starts from English and lets a
     * matching code replace it, so an unknown code resolves to the English name.
     */
    public static String getLanguageName(Context context, String language) {
        int res =  R.string.english;
        if (language.equals("ar"))
            res =  R.string.arabic;
        if (language.equals("zh"))
            res =  R.string.chinese;
        if (language.equals("ja"))
            res =  R.string.japanese;
        if (language.equals("ko"))
            res =  R.string.korean;
        if (language.equals("ru"))
            res =  R.string.russian;
        if (language.equals("pt"))
            res =  R.string.portuguese;
        if (language.equals("es"))
            res =  R.string.spanish;
        if (language.equals("th"))
            res =  R.string.thai;
        if (language.equals("all"))
            res =  R.string.all;
        return context.getResources().getString(res);
    }
}
