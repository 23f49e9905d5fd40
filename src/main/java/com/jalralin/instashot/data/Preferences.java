/*
 * Static accessors over two SharedPreferences files, where each getter supplies the value used
 * when its key was never written. Most writes go through the private put helpers, which open a
 * fresh editor per call. apply updates the in-memory copy at once and writes the file later, so a
 * read straight after a put already sees the new value. JSON values pass through putJson and
 * getJson, which turn absent or unreadable data into null; the list getters then return an empty
 * list instead.
 */
package com.jalralin.instashot.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalralin.instashot.entity.GifData;
import com.jalralin.instashot.entity.WeiChatInfo;
import com.jalralin.instashot.store.element.RecentFont;
import com.jalralin.instashot.videoengine.VideoSaveConfig;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's stored settings and state, in the "Video.Guru" preferences file (the file PathUtils
 * and SettingsStore also read "saveRootPath" and "ProfilePath" from). Writes use apply().
 * Objects and lists are kept as Gson JSON; writing null removes the key.
 */
public class Preferences {
    /**
     * Other classes read keys in this file by name, such as "saveRootPath" and "ProfilePath".
     * Renaming the file or a key leaves values already stored under the old name unread.
     */
    private static final String FILE_NAME = "Video.Guru";
    /**
     * This is the default for both the selected background name and the text colour tag.
     */
    private static final String DEFAULT_COLOR_TAG = "com.jalralin.instashot.color.0";

    /**
     * MODE_PRIVATE keeps the file to this app. Android returns the same cached instance for a
     * given name, so calling this on every access is cheap.
     */
    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The "GraphicsProcConfig" file, where AppSettings reads the text defaults (KEY_TEXT_COLOR,
     * KEY_TEXT_FONT) that the text screen writes through this.
     */
    public static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences("GraphicsProcConfig", Context.MODE_PRIVATE);
    }

    private static void putString(Context context, String key, String value) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        // Null removes the key instead of storing it, so the matching getter returns its default
        // again.
        if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, value);
        }
        editor.apply();
    }

    private static void putInt(Context context, String key, int value) {
        getPreferences(context).edit().putInt(key, value).apply();
    }

    private static void putLong(Context context, String key, long value) {
        getPreferences(context).edit().putLong(key, value).apply();
    }

    private static void putBoolean(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    private static void putJson(Context context, String key, Object value) {
        // Null goes through to putString and so removes the key. Any other value, even an empty
        // list, is stored as JSON text such as "[]".
        putString(context, key, value == null ? null : new Gson().toJson(value));
    }

    /**
     * Null when the key is absent or its JSON cannot be read.
     */
    private static <T> T getJson(Context context, String key, Type type) {
        String json = getPreferences(context).getString(key, null);
        // An absent key and an empty string both give null without calling Gson.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        // Any parse failure, such as JSON that does not fit the requested type, is logged and
        // turned into null, so callers fall back to their defaults.
        try {
            return new Gson().fromJson(json, type);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // Workspace and drafts

    /**
     * The current workspace (draft profile) file. Stored under "ProfilePath", which SettingsStore
     * also reads to keep a text style per profile.
     */
    public static String getWorkspacePath(Context context) {
        // Returns "" rather than null when no workspace was set.
        return getPreferences(context).getString("ProfilePath", "");
    }

    public static void setWorkspacePath(Context context, String path) {
        putString(context, "ProfilePath", path);
    }

    public static void setDraftInfo(Context context, String draftInfo) {
        putString(context, "DraftInfo", draftInfo);
    }

    public static void setDraftSaved(Context context, boolean saved) {
        putBoolean(context, "DraftSaved", saved);
    }

    public static void setDraftOpened(Context context, boolean opened) {
        putBoolean(context, "DraftOpened", opened);
    }

    /**
     * The draft the home screen opens: it becomes the workspace path VideoWorkspace reads.
     */
    public static void setLastDraftPath(Context context, String path) {
        // This writes the same key as setWorkspacePath, so the two can never hold different paths.
        setWorkspacePath(context, path);
    }

    public static void setCurrentDraftId(Context context, int id) {
        putInt(context, "CurrentDraftId", id);
    }

    public static void setRedoUsed(Context context, boolean used) {
        putBoolean(context, "RedoUsed", used);
    }

    /**
     * -1 when no count is stored.
     */
    public static int getItemCountForGc(Context context) {
        return getPreferences(context).getInt("ItemCountForGc", -1);
    }

    public static void setItemCountForGc(Context context, int count) {
        putInt(context, "ItemCountForGc", count);
    }

    public static String getCrashFootprint(Context context) {
        // Returns null when nothing is stored.
        return getPreferences(context).getString("CrashFootprint", null);
    }

    public static void setCrashFootprint(Context context, String footprint) {
        putString(context, "CrashFootprint", footprint);
    }

    public static String getOldExtStoragePath(Context context) {
        return getPreferences(context).getString("OldExtStoragePath", "");
    }

    // Last save

    /**
     * The parameters of the export last started, as SaveParamsHelper keeps them ("SaveParams");
     * a finished export forgets them.
     */
    public static VideoSaveConfig getSavedConfig(Context context) {
        // Returns null when nothing is stored or the JSON cannot be read as a VideoSaveConfig.
        return getJson(context, "SaveParams", VideoSaveConfig.class);
    }

    public static void setSavedConfig(Context context, VideoSaveConfig config) {
        // Passing null removes the key, after which getSavedConfig returns null.
        putJson(context, "SaveParams", config);
    }

    /**
     * Milliseconds since the epoch; 0 when nothing was saved.
     */
    public static long getLastSaveTime(Context context) {
        return getPreferences(context).getLong("LastSaveTime", 0);
    }

    public static void setLastSaveTime(Context context, long time) {
        putLong(context, "LastSaveTime", time);
    }

    /**
     * The clip count written when an export starts.
     */
    public static int getSavedItemCount(Context context) {
        return getPreferences(context).getInt("SavedItemCount", 0);
    }

    public static void setSavedItemCount(Context context, int count) {
        putInt(context, "SavedItemCount", count);
    }

    public static void setWorkspaceDuration(Context context, float duration) {
        // There is no float helper, so this writes through its own editor, still committed with
        // apply.
        getPreferences(context).edit().putFloat("WorkspaceDuration", duration).apply();
    }

    public static void setSaveFlag(Context context, boolean flag) {
        putBoolean(context, "SaveFlag", flag);
    }

    /**
     * The folder saves go to when one was chosen ("saveRootPath", as PathUtils reads it); null
     * when none was.
     */
    public static String getSavePath(Context context) {
        return getPreferences(context).getString("saveRootPath", null);
    }

    /**
     * The folder chosen for saves (FolderSelectorFragment); the save folder is its Video.Guru
     * (PathUtils.getVideoDirectory).
     */
    public static void setSavePath(Context context, String path) {
        putString(context, "saveRootPath", path);
    }

    public static boolean isMigrateFileFinished(Context context) {
        return getPreferences(context).getBoolean("MigrateFileFinished", false);
    }

    public static void setMigrateFileFinished(Context context, boolean finished) {
        putBoolean(context, "MigrateFileFinished", finished);
    }

    public static int getMigrateFileFailedCount(Context context) {
        return getPreferences(context).getInt("MigrateFileFailedCount", 0);
    }

    public static void setMigrateFileFailedCount(Context context, int count) {
        putInt(context, "MigrateFileFailedCount", count);
    }

    // Canvas background and ratio

    /**
     * -1 means the stored colours are used.
     */
    public static int getBackgroundType(Context context) {
        return getPreferences(context).getInt("BackgroundType", -1);
    }

    public static void setBackgroundType(Context context, int type) {
        putInt(context, "BackgroundType", type);
    }

    public static int getBackgroundColor(Context context) {
        // Returns black when nothing is stored.
        return getPreferences(context).getInt("BackgroundColor", Color.BLACK);
    }

    public static void setBackgroundColor(Context context, int color) {
        putInt(context, "BackgroundColor", color);
    }

    /**
     * Black and black when nothing is stored.
     */
    public static int[] getBackgroundColors(Context context) {
        int[] colors = getJson(context, "BackgroundColors", int[].class);
        // When nothing is stored, each call builds a new two-element array, so callers may change
        // it without affecting later reads.
        return colors != null ? colors : new int[]{Color.BLACK, Color.BLACK};
    }

    public static void setBackgroundColors(Context context, int[] colors) {
        putJson(context, "BackgroundColors", colors);
    }

    public static void setBackgroundColorStyle(Context context, int style) {
        putInt(context, "BackgroundColorStyle", style);
    }

    public static String getSelectedBackgroundName(Context context) {
        // Falls back to DEFAULT_COLOR_TAG when unset.
        return getPreferences(context).getString("SelectedBackgroundName", DEFAULT_COLOR_TAG);
    }

    public static void setSelectedBackgroundName(Context context, String name) {
        putString(context, "SelectedBackgroundName", name);
    }

    /**
     * 7 keeps the clip's own ratio; callers treat any other value as 1.
     */
    public static int getRatioType(Context context) {
        // The default of 1 means a fresh install does not keep the clip's own ratio.
        return getPreferences(context).getInt("RatioType", 1);
    }

    public static void setPositionMode(Context context, int mode) {
        putInt(context, "PositionMode", mode);
    }

    public static void setDefaultZoom(Context context, boolean defaultZoom) {
        putBoolean(context, "DefaultZoom", defaultZoom);
    }

    // Editing

    public static int getCutSetting(Context context) {
        // Returns 0 when unset.
        return getPreferences(context).getInt("CutSetting", 0);
    }

    public static void setSpeedHintShown(Context context, boolean shown) {
        putBoolean(context, "SpeedHintShown", shown);
    }

    public static void setImageDuration(Context context, long durationUs) {
        putLong(context, "ImageDuration", durationUs);
    }

    public static int getAddType(Context context) {
        return getPreferences(context).getInt("AddType", 0);
    }

    public static int getSavedValue(Context context) {
        return getPreferences(context).getInt("SavedValue", 0);
    }

    public static boolean isEmojiEnabled(Context context) {
        // Emoji are on unless false was stored.
        return getPreferences(context).getBoolean("EmojiEnabled", true);
    }

    public static String getVideoSource(Context context) {
        // Returns "" when unset.
        return getPreferences(context).getString("VideoSource", "");
    }

    public static void setVideoSource(Context context, String source) {
        putString(context, "VideoSource", source);
    }

    // Text

    public static String getTextColorTag(Context context) {
        // Falls back to the same DEFAULT_COLOR_TAG as the background selection.
        return getPreferences(context).getString("TextColorTag", DEFAULT_COLOR_TAG);
    }

    public static void setTextColorTag(Context context, String tag) {
        putString(context, "TextColorTag", tag);
    }

    public static String getTextBorderStyleId(Context context) {
        return getPreferences(context).getString("TextBorderStyleId", "");
    }

    public static String getShadowStoreKey(Context context) {
        return getPreferences(context).getString("ShadowStoreKey", "");
    }

    /**
     * The font last chosen; "" once it has been added to the recent fonts.
     */
    public static String getSelectedFontName(Context context) {
        return getPreferences(context).getString("SelectedFontName", "");
    }

    public static void setSelectedFontName(Context context, String name) {
        // Passing null removes the key, and the getter then returns "", the same as storing "".
        putString(context, "SelectedFontName", name);
    }

    public static String getSelectedFontPath(Context context) {
        return getPreferences(context).getString("SelectedFontPath", "");
    }

    public static void setSelectedFontPath(Context context, String path) {
        putString(context, "SelectedFontPath", path);
    }

    /**
     * Never null; empty when nothing is stored.
     */
    public static List<RecentFont.Entry> getRecentFonts(Context context) {
        // The anonymous TypeToken subclass keeps the generic element type, which Gson needs to
        // build RecentFont.Entry objects instead of generic maps.
        List<RecentFont.Entry> fonts = getJson(context, "RecentFonts",
                new TypeToken<ArrayList<RecentFont.Entry>>() {}.getType());
        // Each call builds a new list, from the JSON or empty, so changes reach the file only
        // through saveRecentFonts.
        return fonts != null ? fonts : new ArrayList<>();
    }

    public static void saveRecentFonts(Context context, List<RecentFont.Entry> fonts) {
        // Overwrites the whole stored list in one write.
        putJson(context, "RecentFonts", fonts);
    }

    /**
     * 1 lists the store's fonts (the default; the imported ones follow them), 0 the local font cache.
     */
    public static int getFontListType(Context context) {
        return getPreferences(context).getInt("FontListType", 1);
    }

    /**
     * Imported font files. Never null.
     */
    public static List<String> getFontPaths(Context context) {
        List<String> paths = getJson(context, "FontPaths",
                new TypeToken<ArrayList<String>>() {}.getType());
        // This also returns a newly built list each time, so edits persist only through
        // setFontPaths.
        return paths != null ? paths : new ArrayList<>();
    }

    public static void setFontPaths(Context context, List<String> paths) {
        putJson(context, "FontPaths", paths);
    }

    // GIFs and audio

    /**
     * Most recent first. Never null.
     */
    public static ArrayList<GifData> getRecentGifs(Context context) {
        // Gson keeps the stored order. Putting the newest entry first is up to whoever calls
        // saveRecentGifs.
        ArrayList<GifData> gifs = getJson(context, "RecentGifs",
                new TypeToken<ArrayList<GifData>>() {}.getType());
        return gifs != null ? gifs : new ArrayList<>();
    }

    public static void saveRecentGifs(Context context, List<GifData> gifs) {
        // Replaces the stored list; passing null removes the key, and the getter then returns an
        // empty list.
        putJson(context, "RecentGifs", gifs);
    }

    public static void setAudioTab(Context context, int tab) {
        putInt(context, "AudioTab", tab);
    }

    public static void setMusicTab(Context context, int tab) {
        putInt(context, "MusicTab", tab);
    }

    /**
     * The tab the music screen opens on: 0 the albums, 1 the user's own music (see getMusicTab).
     */
    public static int getAudioTab(Context context) {
        return getPreferences(context).getInt("AudioTab", 0);
    }

    /**
     * Within the user's own music: 0 the device's music, 1 the audio extracted from videos.
     */
    public static int getMusicTab(Context context) {
        return getPreferences(context).getInt("MusicTab", 0);
    }

    public static int getAdShowCount(Context context) {
        // Returns 0 until a count is stored.
        return getPreferences(context).getInt("AdShowCount", 0);
    }

    public static void setAdShowCount(Context context, int count) {
        putInt(context, "AdShowCount", count);
    }

    /**
     * This and the conversion and migration flags below default to false, so on a fresh install
     * every step reads as not yet done.
     */
    public static boolean isAudioConverted(Context context) {
        return getPreferences(context).getBoolean("AudioConverted", false);
    }

    public static void setAudioConverted(Context context, boolean converted) {
        putBoolean(context, "AudioConverted", converted);
    }

    public static boolean isAudioInfoUpdated(Context context) {
        return getPreferences(context).getBoolean("AudioInfoUpdated", false);
    }

    public static void setAudioInfoUpdated(Context context, boolean updated) {
        putBoolean(context, "AudioInfoUpdated", updated);
    }

    public static boolean isAudioPathConverted(Context context) {
        return getPreferences(context).getBoolean("AudioPathConverted", false);
    }

    public static void setAudioPathConverted(Context context, boolean converted) {
        putBoolean(context, "AudioPathConverted", converted);
    }

    public static boolean isFavoriteInfoUpdated(Context context) {
        return getPreferences(context).getBoolean("FavoriteInfoUpdated", false);
    }

    public static void setFavoriteInfoUpdated(Context context, boolean updated) {
        putBoolean(context, "FavoriteInfoUpdated", updated);
    }

    public static boolean isFavoritePathConverted(Context context) {
        return getPreferences(context).getBoolean("FavoritePathConverted", false);
    }

    public static void setFavoritePathConverted(Context context, boolean converted) {
        putBoolean(context, "FavoritePathConverted", converted);
    }

    public static boolean isAlbumMigrated(Context context) {
        // Reads true only after setAlbumMigrated(true).
        return getPreferences(context).getBoolean("AlbumMigrated", false);
    }

    public static void setAlbumMigrated(Context context, boolean migrated) {
        putBoolean(context, "AlbumMigrated", migrated);
    }

    // Gallery

    /**
     * The folder last opened in a gallery picker; null when none was.
     */
    public static String getLastDirectoryPath(Context context) {
        return getPreferences(context).getString("LastDirectoryPath", null);
    }

    public static void setLastDirectoryPath(Context context, String path) {
        putString(context, "LastDirectoryPath", path);
    }

    public static int getWallTabIndex(Context context) {
        // Returns 0, the first tab, when unset.
        return getPreferences(context).getInt("WallTabIndex", 0);
    }

    public static void setWallTabIndex(Context context, int index) {
        putInt(context, "WallTabIndex", index);
    }

    /**
     * Whether the long-press hint is still wanted: true until it is hidden after a long press.
     */
    public static boolean shouldShowLongPressHint(Context context) {
        // Calling setLongPressHintShown(false) writes the same key, after which this returns
        // false.
        return getPreferences(context).getBoolean("LongPressHintShown", true);
    }

    public static void setLongPressHintShown(Context context, boolean shown) {
        putBoolean(context, "LongPressHintShown", shown);
    }

    /**
     * These JSON strings are stored and returned unparsed. Null removes the key, and the getter
     * then returns null.
     */
    public static String getClipsJson(Context context) {
        return getPreferences(context).getString("ClipsJson", null);
    }

    public static void setClipsJson(Context context, String json) {
        putString(context, "ClipsJson", json);
    }

    public static String getRemovedClipsJson(Context context) {
        return getPreferences(context).getString("RemovedClipsJson", null);
    }

    public static void setRemovedClipsJson(Context context, String json) {
        putString(context, "RemovedClipsJson", json);
    }

    public static String getMaterialSelectionJson(Context context) {
        return getPreferences(context).getString("MaterialSelectionJson", null);
    }

    public static void setMaterialSelectionJson(Context context, String json) {
        putString(context, "MaterialSelectionJson", json);
    }

    // Account, products and promotions

    public static String getProductsJson(Context context) {
        return getPreferences(context).getString("ProductsJson", null);
    }

    public static void setProductsJson(Context context, String json) {
        // Like the other raw JSON setters, this stores the string without checking that it parses.
        putString(context, "ProductsJson", json);
    }

    public static void setProductsUpdateTime(Context context, long time) {
        putLong(context, "ProductsUpdateTime", time);
    }

    public static WeiChatInfo getWeiChatInfo(Context context) {
        // Returns null when nothing is stored or the JSON cannot be read as a WeiChatInfo.
        return getJson(context, "WeiChatInfo", WeiChatInfo.class);
    }

    public static void setWeChatLoginPending(Context context, boolean pending) {
        putBoolean(context, "WeChatLoginPending", pending);
    }

    public static boolean shouldShowLoginHint(Context context) {
        // Returns true until false is stored.
        return getPreferences(context).getBoolean("ShowLoginHint", true);
    }

    /**
     * The launch and prompt counters below all start at 0 and are stored whole, so an increment is
     * a get followed by a set done by the caller.
     */
    public static int getVipLaunchCount(Context context) {
        return getPreferences(context).getInt("VipLaunchCount", 0);
    }

    public static void setVipLaunchCount(Context context, int count) {
        putInt(context, "VipLaunchCount", count);
    }

    public static int getNextVipPullCount(Context context) {
        return getPreferences(context).getInt("NextVipPullCount", 0);
    }

    public static void setNextVipPullCount(Context context, int count) {
        putInt(context, "NextVipPullCount", count);
    }

    public static boolean isVipPullActive(Context context) {
        return getPreferences(context).getBoolean("VipPullActive", false);
    }

    public static void setVipPullActive(Context context, boolean active) {
        putBoolean(context, "VipPullActive", active);
    }

    public static int getTotalLaunchCount(Context context) {
        return getPreferences(context).getInt("TotalLaunchCount", 0);
    }

    public static void setTotalLaunchCount(Context context, int count) {
        putInt(context, "TotalLaunchCount", count);
    }

    public static int getRateDialogShowCount(Context context) {
        return getPreferences(context).getInt("RateDialogShowCount", 0);
    }

    public static void setRateDialogShowCount(Context context, int count) {
        putInt(context, "RateDialogShowCount", count);
    }

    public static int getRateTriggerCount(Context context) {
        return getPreferences(context).getInt("RateTriggerCount", 0);
    }

    public static void setRateTriggerCount(Context context, int count) {
        putInt(context, "RateTriggerCount", count);
    }

    /**
     * Set once the user has rated, sent feedback or declined for good.
     */
    public static void setRateFinished(Context context, boolean finished) {
        putBoolean(context, "RateFinished", finished);
    }

    public static boolean isRateFinished(Context context) {
        // Returns false until setRateFinished(true) is called.
        return getPreferences(context).getBoolean("RateFinished", false);
    }

    // Device, analytics and app state

    /**
     * "" when unknown.
     */
    public static String getGpuModel(Context context) {
        return getPreferences(context).getString("GpuModel", "");
    }

    public static void setLogServerHost(Context context, boolean useDefault) {
        // Only a boolean flag is stored; no host string is kept.
        putBoolean(context, "LogServerUseDefaultHost", useDefault);
    }

    public static boolean isAnalyticsErrorReported(Context context) {
        return getPreferences(context).getBoolean("AnalyticsErrorReported", false);
    }

    public static void setAnalyticsErrorReported(Context context, boolean reported) {
        putBoolean(context, "AnalyticsErrorReported", reported);
    }

    public static boolean useSecondaryTracker(Context context) {
        // Returns false by default.
        return getPreferences(context).getBoolean("UseSecondaryTracker", false);
    }

    /**
     * -1 when no language was chosen.
     */
    public static int getSavedLanguageIndex(Context context) {
        return getPreferences(context).getInt("LanguageIndex", -1);
    }

    public static int getSavedVersionCode(Context context) {
        // Returns -1 when no version code was stored.
        return getPreferences(context).getInt("VersionCode", -1);
    }

    /**
     * -1 when none was drawn.
     */
    public static int getAutoTagsRandomInt(Context context) {
        return getPreferences(context).getInt("AutoTagsRandomInt", -1);
    }

    public static boolean isAutoTagsSet(Context context) {
        // Returns false until a value is stored.
        return getPreferences(context).getBoolean("AutoTagsSet", false);
    }

    public static long getSavedDataSize(Context context) {
        // Returns 0 when unset.
        return getPreferences(context).getLong("SavedDataSize", 0);
    }

    // Save and draft state kept for VideoEditPresenter2

    /**
     * Read and cleared before the missing-media check of a save.
     */
    public static boolean isSaveCheckPending(Context context) {
        return getPreferences(context).getBoolean("SaveCheckPending", false);
    }

    public static void setSaveCheckPending(Context context, boolean pending) {
        putBoolean(context, "SaveCheckPending", pending);
    }

    /**
     * Set when a save starts; -1 after a save failed.
     */
    public static void setSaveStartCode(Context context, int code) {
        putInt(context, "SaveStartCode", code);
    }

    /**
     * A save muxes with FFmpeg when canMuxWithoutFfmpeg is false or shouldForceFfmpegMux is true;
     * SaveSettings.setUseFfmpegMux stores the outcome before a save.
     */
    public static boolean canMuxWithoutFfmpeg(Context context) {
        // Nothing stored means false, so under the rule above a fresh install muxes with FFmpeg
        // even when shouldForceFfmpegMux is also false.
        return getPreferences(context).getBoolean("SaveSettingV0", false);
    }

    public static boolean shouldForceFfmpegMux(Context context) {
        // Defaults to false, so FFmpeg is forced only when true was stored explicitly.
        return getPreferences(context).getBoolean("SaveSettingK1", false);
    }

    /**
     * Given to the save parameters with a floor of 1024.
     */
    public static int getSaveMaxTextureSize(Context context) {
        // The default is 0, which the floor turns into 1024, while a stored 4096 passes through
        // unchanged.
        return getPreferences(context).getInt("SaveParamR", 0);
    }

    /**
     * Raised to 1 when negative, before a draft is saved.
     */
    public static int getDraftSaveValue(Context context) {
        // Returns 0 when unset, which is not negative and so is kept as is.
        return getPreferences(context).getInt("DraftSaveValue", 0);
    }

    public static void setDraftSaveValue(Context context, int value) {
        putInt(context, "DraftSaveValue", value);
    }
}
