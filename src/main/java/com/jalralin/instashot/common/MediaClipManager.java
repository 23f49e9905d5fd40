package com.jalralin.instashot.common;

import android.content.Context;

import com.jalralin.instashot.data.MediaClipData;
import com.jalralin.instashot.videoengine.AudioSettings;
import com.jalralin.instashot.videoengine.VideoClip2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The clips of the project's main track, in play order. Each clip's timeline start is kept equal
 * to the end of the clip before it, less the transition between them, so the clips follow each
 * other without gaps. Registered callbacks hear about every insert, removal, move and change.
 * Times are in microseconds.
 */
public class MediaClipManager {
    private static volatile MediaClipManager instance;

    private final List<MediaClip> clips = new ArrayList<>();
    private final List<MediaClipCallback> callbacks = new ArrayList<>();
    private final List<ClipListener> clipListeners = new ArrayList<>();
    private MediaClip selectedClip;
    private List<VideoClip2> savedState;

    /** Ratio, width over height, of the output canvas. */
    private double ratio = 1.0;
    private double canvasRatio = 1.0;
    private double originalModeRatio = 1.0;
    private boolean originalRatio;
    private double defaultSpeed = 1.0;
    private long trimStart;
    private long trimEnd;
    private boolean muted;

    private MediaClipManager() {
    }

    public static MediaClipManager getInstance(Context context) {
        if (instance == null) {
            synchronized (MediaClipManager.class) {
                if (instance == null) {
                    instance = new MediaClipManager();
                }
            }
        }
        return instance;
    }

    // ---- listeners ----

    public void registerCallback(MediaClipCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void unregisterCallback(MediaClipCallback callback) {
        callbacks.remove(callback);
    }

    public void addClipListener(ClipListener listener) {
        if (listener != null && !clipListeners.contains(listener)) {
            clipListeners.add(listener);
        }
    }

    public void removeClipListener(ClipListener listener) {
        clipListeners.remove(listener);
    }

    // ---- lookups ----

    public List<MediaClip> getClips() {
        return clips;
    }

    public int getClipCount() {
        return clips.size();
    }

    public int size() {
        return clips.size();
    }

    public int getSize() {
        return clips.size();
    }

    public MediaClip getClip(int index) {
        return index >= 0 && index < clips.size() ? clips.get(index) : null;
    }

    public MediaClip get(int index) {
        return getClip(index);
    }

    public MediaClip getClipAt(int index) {
        return getClip(index);
    }

    /** Clip that plays at the given timeline time; the last clip for times past the end. */
    public MediaClip getClipAt(long timeUs) {
        return getClip(getClipIndex(timeUs));
    }

    public MediaClip findClipAt(long timeUs) {
        return getClipAt(timeUs);
    }

    public MediaClip getClipAtPosition(long timeUs) {
        return getClipAt(timeUs);
    }

    public MediaClip getClipAtTime(long timeUs) {
        return getClipAt(timeUs);
    }

    /** Index of the clip that plays at the given timeline time, or -1 when there is none. */
    public int getClipIndex(long timeUs) {
        if (clips.isEmpty() || timeUs < 0) {
            return -1;
        }
        for (int i = 0; i < clips.size(); i++) {
            if (timeUs < getClipEndTime(i)) {
                return i;
            }
        }
        return clips.size() - 1;
    }

    public int indexOf(MediaClip clip) {
        return clips.indexOf(clip);
    }

    public int indexOfClip(MediaClip clip) {
        return clips.indexOf(clip);
    }

    public MediaClip getSelectedClip() {
        return selectedClip;
    }

    public void setSelectedClip(MediaClip clip) {
        selectedClip = clip;
    }

    public int getCurrentClipIndex() {
        return clips.indexOf(selectedClip);
    }

    public int getImageCount() {
        int count = 0;
        for (MediaClip clip : clips) {
            if (clip.isImage()) {
                count++;
            }
        }
        return count;
    }

    public int getVideoCount() {
        return clips.size() - getImageCount();
    }

    // ---- times ----

    /** Timeline start of clip index. */
    public long getClipStartTime(int index) {
        MediaClip clip = getClip(index);
        return clip != null ? clip.getTimelineStart() : 0;
    }

    public long getStartTime(int index) {
        return getClipStartTime(index);
    }

    public long getClipStartTimeUs(int index) {
        return getClipStartTime(index);
    }

    public long getClipStart(int index) {
        return getClipStartTime(index);
    }

    public long getClipPosition(int index) {
        return getClipStartTime(index);
    }

    public long getClipEndTime(int index) {
        MediaClip clip = getClip(index);
        return clip != null ? clip.getTimelineEnd() : 0;
    }

    /** Length of clip index on the strip: its own less half of each transition it shares with a neighbour. */
    public long getClipDuration(int index) {
        MediaClip clip = getClip(index);
        return clip != null ? clip.getDuration() - getOverlap(index - 1) / 2 - getOverlap(index) / 2 : 0;
    }

    /** Length of the whole track: the end of the last clip. */
    public long getTotalDuration() {
        return clips.isEmpty() ? 0 : getClipEndTime(clips.size() - 1);
    }

    public long getDuration() {
        return getTotalDuration();
    }

    public long getDurationUs() {
        return getTotalDuration();
    }

    public long getTotalDurationUs() {
        return getTotalDuration();
    }

    /** Longest time anything may reach on the timeline: the end of the track. */
    public long getMaxDuration() {
        return getTotalDuration();
    }

    /** Length of the transition after clip index, 0 when there is none. */
    public long getTransitionTime(int index) {
        MediaClip clip = getClip(index);
        return clip != null && clip.getTransition() != null && clip.getTransition().isEnabled()
                ? clip.getTransition().getDuration() : 0;
    }

    public long getTrimStart() {
        return trimStart;
    }

    public long getTrimEnd() {
        return trimEnd;
    }

    /**
     * Longest transition the two neighbouring clips allow: at most half of either clip, and never
     * more than VideoClip2.MAX_DURATION.
     */
    public long getTransitionLimit(int fromIndex, int toIndex) {
        MediaClip from = getClip(fromIndex);
        MediaClip to = getClip(toIndex);
        if (from == null || to == null) {
            return 0;
        }
        long limit = Math.min(from.getDuration(), to.getDuration()) / 2;
        return Math.min(limit, VideoClip2.MAX_DURATION);
    }

    /** Recomputes every clip's timeline start from the clip lengths and transitions. */
    public void refreshOffsets() {
        long position = 0;
        for (int i = 0; i < clips.size(); i++) {
            MediaClip clip = clips.get(i);
            clip.setTimelineStart(position);
            position += clip.getDuration() - getOverlap(i);
        }
        trimEnd = getTotalDuration();
    }

    /** Time that clip index and the next one play together in the transition between them; none after the last. */
    private long getOverlap(int index) {
        MediaClip clip = getClip(index);
        AudioSettings transition = clip != null ? clip.getTransition() : null;
        return index < clips.size() - 1 && transition != null && transition.isEnabled()
                ? Math.min(transition.getDuration(), getTransitionLimit(index, index + 1)) : 0;
    }

    public void updateDurations() {
        refreshOffsets();
    }

    public void updateClips() {
        refreshOffsets();
        notifyAllChanged();
    }

    public void refreshClip(int index) {
        MediaClip clip = getClip(index);
        if (clip != null) {
            refreshOffsets();
            notifyChanged(index, clip);
        }
    }

    // ---- changes ----

    public void addClip(int index, MediaClip clip) {
        insertClip(index, clip);
    }

    public void addClip(MediaClip clip) {
        insertClip(clips.size(), clip);
    }

    public void insertClip(int index, MediaClip clip) {
        if (clip == null) {
            return;
        }
        index = Math.max(0, Math.min(index, clips.size()));
        clip.setRatio(ratio);
        clips.add(index, clip);
        refreshOffsets();
        for (MediaClipCallback callback : new ArrayList<>(callbacks)) {
            callback.onItemInserted(index, clip);
        }
        for (ClipListener listener : new ArrayList<>(clipListeners)) {
            listener.onClipInserted(index, clip);
        }
    }

    public MediaClip removeClipAt(int index) {
        MediaClip clip = getClip(index);
        if (clip == null) {
            return null;
        }
        clips.remove(index);
        if (selectedClip == clip) {
            selectedClip = null;
        }
        refreshOffsets();
        for (MediaClipCallback callback : new ArrayList<>(callbacks)) {
            callback.onItemRemoved(index, clip);
        }
        for (ClipListener listener : new ArrayList<>(clipListeners)) {
            listener.onClipRemoved(index, clip);
        }
        return clip;
    }

    public MediaClip removeClip(int index) {
        return removeClipAt(index);
    }

    /**
     * Called when a cut screen takes the clip to play it alone; the clip stays in the project, so
     * only its selection on the track is dropped.
     */
    public void detach(MediaClip clip) {
        clip.selected = false;
    }

    public void moveClip(int fromIndex, int toIndex) {
        if (getClip(fromIndex) == null || toIndex < 0 || toIndex >= clips.size() || fromIndex == toIndex) {
            return;
        }
        MediaClip clip = clips.remove(fromIndex);
        clips.add(toIndex, clip);
        refreshOffsets();
        for (MediaClipCallback callback : new ArrayList<>(callbacks)) {
            callback.onItemMoved(clip, fromIndex, toIndex);
        }
        for (ClipListener listener : new ArrayList<>(clipListeners)) {
            listener.onClipMoved(clip, fromIndex, toIndex);
        }
    }

    public void setClipSpeed(MediaClip clip, float speed) {
        if (clip == null || speed <= 0) {
            return;
        }
        clip.setSpeed(speed);
        refreshClip(clips.indexOf(clip));
    }

    /**
     * Sets the used part of the clip's source. Returns false when the range is empty or lies
     * outside the clip's limits.
     */
    public boolean setRange(MediaClip clip, long startTime, long endTime) {
        return setRange(clip, startTime, endTime, true);
    }

    public boolean setRange(MediaClip clip, long startTime, long endTime, boolean notify) {
        if (clip == null || endTime <= startTime || startTime < clip.getStartLimit()
                || endTime > clip.getEndLimit()) {
            return false;
        }
        clip.setCutStartTime(startTime);
        clip.setCutEndTime(endTime);
        refreshOffsets();
        if (notify) {
            notifyChanged(clips.indexOf(clip), clip);
        }
        return true;
    }

    /** Sets an image clip (or any clip) to last durationUs from the given start. */
    public boolean setRange(MediaClip clip, int startTime, long durationUs, boolean notify) {
        if (clip == null) {
            return false;
        }
        return setRange(clip, (long) startTime, (long) (startTime + durationUs * clip.getSpeed()), notify);
    }

    public boolean adjustClipRange(MediaClip clip, long startTime, long endTime, boolean notify) {
        return setRange(clip, startTime, endTime, notify);
    }

    public void trimClip(MediaClip clip, long startTime, long endTime, boolean notify) {
        updateClipTime(clip, startTime, endTime, notify);
    }

    public void updateClipRange(MediaClip clip, long startTime, long endTime) {
        setRange(clip, startTime, endTime, true);
    }

    public void updateClipTime(MediaClip clip, long startTime, long endTime, boolean notify) {
        if (clip == null) {
            return;
        }
        clip.setCutStartTime(startTime);
        clip.setCutEndTime(endTime);
        refreshOffsets();
        if (notify) {
            notifyChanged(clips.indexOf(clip), clip);
        }
    }

    private void notifyChanged(int index, MediaClip clip) {
        if (index < 0) {
            return;
        }
        for (MediaClipCallback callback : new ArrayList<>(callbacks)) {
            callback.onItemChanged(index, clip);
        }
        for (ClipListener listener : new ArrayList<>(clipListeners)) {
            listener.onClipReplaced(index, clip);
        }
    }

    private void notifyAllChanged() {
        for (int i = 0; i < clips.size(); i++) {
            notifyChanged(i, clips.get(i));
        }
    }

    /** Keeps a copy of every clip, e.g. before a volume change that may be cancelled. */
    public void saveClipState() {
        savedState = new ArrayList<>();
        for (MediaClip clip : clips) {
            savedState.add(new VideoClip2(clip));
        }
    }

    /** Lets go of the copies that saveClipState kept; the clips stay as they are. */
    public void release() {
        savedState = null;
    }

    // ---- volume ----

    public boolean isMuted() {
        return muted;
    }

    /** Mutes or unmutes the original sound of every clip. */
    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    /** True when the project has video clips and none of them plays sound. */
    public boolean isAllMuted() {
        boolean hasVideo = false;
        for (MediaClip clip : clips) {
            if (!clip.isImage()) {
                if (clip.getVolume() > 0) {
                    return false;
                }
                hasVideo = true;
            }
        }
        return hasVideo;
    }

    // ---- canvas ----

    public double getRatio() {
        return ratio;
    }

    /** Every clip keeps the project's ratio; Save takes the output's shape from the first. */
    public void setRatio(float ratio) {
        this.ratio = ratio;
        for (MediaClip clip : clips) {
            clip.setRatio(ratio);
        }
    }

    public double getOutputRatio() {
        return ratio;
    }

    public double getCanvasRatio() {
        return canvasRatio;
    }

    public void setCanvasRatio(float canvasRatio) {
        this.canvasRatio = canvasRatio;
    }

    /** Ratio of the first clip as displayed, used when the canvas follows the clips. */
    public double getOriginalRatio() {
        MediaClip clip = getClip(0);
        return clip != null ? clip.getVideoRatio() : 1.0;
    }

    public boolean isOriginalRatio() {
        return originalRatio;
    }

    public void setOriginalRatio(boolean originalRatio) {
        this.originalRatio = originalRatio;
    }

    /** The canvas ratio under its crop screen's name, which a crop puts back on the clips as it ends. */
    public double getDisplayRatio() {
        return ratio;
    }

    public void setDisplayRatio(double displayRatio) {
        setRatio((float) displayRatio);
    }

    public double getOriginalModeRatio() {
        return originalModeRatio;
    }

    public void setOriginalModeRatio(double originalModeRatio) {
        this.originalModeRatio = originalModeRatio;
    }

    /** 1 when the canvas follows the clips' own ratio, 0 otherwise. */
    public int getRatioMode() {
        return originalRatio ? 1 : 0;
    }

    /** 7 while the canvas follows the first clip (the Ratio screen's Original), which a draft records. */
    public int getPositionMode() {
        return originalRatio ? 7 : 1;
    }

    public double getDefaultSpeed() {
        return defaultSpeed;
    }

    public void setDefaultSpeed(float defaultSpeed) {
        this.defaultSpeed = defaultSpeed;
    }

    /** Speed used for clips added in the special display mode (7): always normal speed. */
    public double getSpecialSpeed() {
        return 1.0;
    }

    // ---- drafts ----

    /**
     * Replaces the clips with those of a draft, on the ratio its clips keep, or with none for a new
     * project, on the first canvas ratio.
     */
    public void restore(MediaClipData data) {
        for (ClipListener listener : new ArrayList<>(clipListeners)) {
            listener.onClipsReset();
        }
        clips.clear();
        selectedClip = null;
        originalRatio = false;
        if (data != null && data.clipList != null) {
            for (VideoClip2 info : data.clipList) {
                clips.add(new MediaClip(info));
            }
        }
        ratio = clips.isEmpty() ? 1.0 : clips.get(0).getRatio();
        canvasRatio = ratio;
        trimStart = data != null ? (long) data.trimStart : 0;
        trimEnd = data != null ? (long) data.trimEnd : 0;
        originalRatio = data != null && data.positionMode;
        muted = data != null && data.muted;
        refreshOffsets();
        List<MediaClip> inserted = Collections.unmodifiableList(new ArrayList<>(clips));
        for (MediaClipCallback callback : new ArrayList<>(callbacks)) {
            callback.onItemAllInserted(inserted);
        }
        for (ClipListener listener : new ArrayList<>(clipListeners)) {
            listener.onClipListLoaded(inserted);
        }
    }

    public boolean isAvailable(Context context) {
        return checkClipPaths(context);
    }

    /** True when every clip's file still exists. */
    public boolean checkClipPaths(Context context) {
        for (MediaClip clip : clips) {
            if (!clip.isBlank() && !new java.io.File(clip.getPath()).exists()) {
                return false;
            }
        }
        return true;
    }
}
