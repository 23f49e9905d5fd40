/*
 * Holds the gallery selection as an ordered list of MediaExamineState entries. A second list keeps
 * deselected or retired entries whose examine results come back when the same uri is picked again.
 * As a lazily created singleton, it also carries the clip under examination and the block flag the
 * delegate uses to examine one clip at a time. Queries scan the selection in list order. Both
 * lists can be stored as JSON in Preferences and read back once.
 */
package com.jalralin.mvp.presenter2;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.jalralin.baseutils.utils.AppLogger;
import com.jalralin.instashot.common.MediaClip;
import com.jalralin.instashot.data.Preferences;
import com.jalralin.instashot.videoengine.VideoClip2;
import com.jalralin.workspace.converter.UriTypeConverter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VideoSelectionHelper {
    private static final String TAG = "VideoSelectionHelper";

    /**
     * Shared by every caller of getInstance, so the selection outlives any single delegate.
     */
    private static VideoSelectionHelper sInstance;
    private MediaClip examiningClip;
    private boolean blockageExamine = false;
    /**
     * Entries taken out of the selection while available; toggleClip revives them for the same
     * uri.
     */
    private List<MediaExamineState> removedClips = new ArrayList<>();
    private List<MediaExamineState> clips = new ArrayList<>();

    private Gson gson;

    private VideoSelectionHelper() {
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(Uri.class, new UriTypeConverter());
        // The values are java.lang.reflect.Modifier FINAL, TRANSIENT and STATIC, so fields with
        // any of these are left out of the JSON. Uri fields go through UriTypeConverter.
        builder.excludeFieldsWithModifiers(16, 128, 8);
        gson = builder.create();
    }

    /**
     * A match also calls syncClipInfo on the entry before returning, so each lookup has that side
     * effect.
     */
    private MediaExamineState findRemovedClip(Uri uri) {
        for (MediaExamineState clipWrapper : removedClips) {
            if (clipWrapper.uri.equals(uri)) {
                clipWrapper.syncClipInfo();
                return clipWrapper;
            }
        }
        return null;
    }

    public static VideoSelectionHelper getInstance() {
        if (sInstance == null) {
            synchronized (VideoSelectionHelper.class) {
                if (sInstance == null) {
                    sInstance = new VideoSelectionHelper();
                    AppLogger.logError(TAG, "getInstance");
                }
            }
        }
        return sInstance;
    }

    MediaClip getExaminingClip() {
        return examiningClip;
    }

    /**
     * Counts entries with response -1, the value the delegate sets when an examine fails or times
     * out.
     */
    int countPendingClips() {
        int count = 0;
        for (MediaExamineState clipWrapper : clips) {
            if (clipWrapper.examineResponse == -1) {
                count++;
            }
        }

        return count;
    }

    /**
     * Takes the first match in list order, so clips are examined in the order they were selected
     * or swapped.
     */
    MediaExamineState findFirstReadyClip() {
        MediaExamineState clipWrapper;
        for (int i = 0; i < clips.size(); i++) {
            clipWrapper = clips.get(i);
            if (clipWrapper.isUnexamined()) {
                return clipWrapper;
            }
        }

        return null;
    }

    int countReadyClips() {
        int count = 0;
        for (MediaExamineState clipWrapper : clips) {
            if (clipWrapper.isUnexamined()) {
                count++;
            }
        }
        return count;
    }

    boolean isBlockageExamine() {
        return blockageExamine;
    }

    /**
     * False while anything is unexamined. Otherwise true when no clip is under examine or its
     * entry cannot be found by path; else true only if that entry is available.
     */
    boolean isReadyToApply() {
        for (MediaExamineState clipWrapper : clips) {
            if (clipWrapper.isUnexamined()) {
                return false;
            }
        }

        MediaExamineState clipWrapper = findClipByMedia(examiningClip);
        return clipWrapper == null ||  clipWrapper.isAvailable();
    }

    public boolean hasClips() {
        return clips.size() > 0;
    }

    void logClips() {
        for (int i = 0; i < clips.size(); i++) {
            AppLogger.logError(TAG, "index=" + i + ", clip=" + clips.get(i));
        }
    }

    boolean containsUri(Uri uri) {
        for (MediaExamineState clipWrapper : clips) {
            if (clipWrapper.uri.equals(uri)) {
                return true;
            }
        }
        return false;
    }

    public List<MediaExamineState> getSelectedClips() {
        List<MediaExamineState> readyClips = new ArrayList<>();
        for (MediaExamineState clipWrapper : clips) {
            if (clipWrapper.isAvailable()) {
                readyClips.add(clipWrapper);
            }
        }
        return readyClips;
    }

    public int indexOfClip(MediaExamineState clipWrapper) {
        return clips.indexOf(clipWrapper);
    }

    public int getClipCount() {
        return clips.size();
    }

    /**
     * An out-of-range index gives null rather than an exception.
     */
    public MediaExamineState getClipAt(int index) {
        return index >= 0 && index < clips.size() ? clips.get(index) : null;
    }

    public MediaExamineState findClipByUri(Uri uri) {
        for (MediaExamineState clipWrapper : clips) {
            if (clipWrapper.uri.equals(uri)) {
                return clipWrapper;
            }
        }

        return null;
    }

    /**
     * Matches on the file path of the stored clip info. Entries without info never match, and a
     * null clip gives null.
     */
    public MediaExamineState findClipByMedia(VideoClip2 videoClip) {
        if (videoClip != null) {
            for (MediaExamineState clipWrapper : clips) {
                if (clipWrapper.clipInfo != null && clipWrapper.clipInfo.getFileInfo().getPath().equals(videoClip.getFileInfo().getPath())) {
                    return clipWrapper;
                }
            }
        }

        return null;
    }

    public int indexOfUri(Uri uri) {
        for (int i = 0; i < clips.size(); i++) {
            if (clips.get(i).uri.equals(uri)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Each list is written only when non-empty, so an empty list leaves any earlier stored JSON in
     * place. Errors are printed and ignored.
     */
    public void saveInstanceState(Context context, Bundle outState) {
        AppLogger.logError(TAG, "onSaveInstanceState");
        try {
            if (removedClips != null && removedClips.size() > 0) {
                Preferences.setRemovedClipsJson(context, gson.toJson(removedClips, new TypeToken<List<MediaExamineState>>() {}.getType()));
            }
            if (clips != null && clips.size() > 0) {
                Preferences.setClipsJson(context, gson.toJson(clips, new TypeToken<List<MediaExamineState>>() {}.getType()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A list is replaced only when its stored JSON is non-empty. The finally block clears both
     * stored values even on failure, so a saved state is read back at most once.
     */
    public void restoreInstanceState(Context context, Bundle savedState) {
        AppLogger.logError(TAG, "onRestoreInstanceState");
        try {
            String removedClipJson = Preferences.getRemovedClipsJson(context);
            String clipJson = Preferences.getClipsJson(context);
            if (!TextUtils.isEmpty(removedClipJson)) {
                removedClips.clear();
                List<MediaExamineState> clipWrappers = gson.fromJson(removedClipJson, new TypeToken<List<MediaExamineState>>() {}.getType());
                removedClips.addAll(clipWrappers);
            }
            if (!TextUtils.isEmpty(clipJson)) {
                clips.clear();
                List<MediaExamineState> clipWrappers = gson.fromJson(clipJson, new TypeToken<List<MediaExamineState>>() {}.getType());
                clips.addAll(clipWrappers);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Preferences.setRemovedClipsJson(context, null);
            Preferences.setClipsJson(context, null);
        }
    }

    void setExaminingClip(MediaClip examiningClip) {
        this.examiningClip = examiningClip;
    }

    public void setBlockageExamine(boolean blockageExamine) {
        this.blockageExamine = blockageExamine;
        AppLogger.logError(TAG, "setBlockageExamine, blockageExamine=" + blockageExamine);
    }

    /**
     * For an unselected uri, its removed entry is revived, keeping its earlier info and result, or
     * a new one is made with the uri and the given index; either is appended at the end. For a
     * selected uri, an available entry's data is kept in the removed list, copied into an existing
     * entry for that uri or added, and then it leaves the selection.
     */
    void toggleClip(Uri uri, int older) {
        MediaExamineState clipWrapper = findClipByUri(uri);
        if (clipWrapper == null) {

            MediaExamineState removedClip = findRemovedClip(uri);
            if (removedClip == null) {
                clipWrapper = new MediaExamineState();
                clipWrapper.uri = uri;
                clipWrapper.index = older;
            } else {
                clipWrapper = removedClip;
                removedClips.remove(removedClip);
            }

            clips.add(clipWrapper);
        } else {
            MediaExamineState removedClip = findRemovedClip(uri);
            if (clipWrapper.isAvailable()) {
                if (removedClip != null) {
                    removedClip.copyFrom(clipWrapper);
                } else {
                    removedClips.add(clipWrapper);
                }
            }

            clips.remove(clipWrapper);
        }
    }

    /**
     * Available entries not yet in the removed list are kept there. The selection, the examining
     * clip and the block flag are then reset.
     */
    public void destroySelectedClips() {
        for (MediaExamineState clizeState : clips) {
            if (clizeState != null && clizeState.isAvailable() && (findRemovedClip(clizeState.uri) == null)) {
                removedClips.add(clizeState);
            }
        }
        clips.clear();
        examiningClip = null;
        blockageExamine = false;
        AppLogger.logError(TAG, "destroy selected clips");
    }

    /**
     * Collections.swap throws IndexOutOfBoundsException for an index outside the list.
     */
    public void swapClips(int start, int end) {
        Collections.swap(clips, start, end);
    }
}
