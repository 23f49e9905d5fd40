package com.jalralin.instashot.common;

import android.net.Uri;
import android.opengl.Matrix;

import com.jalralin.instashot.player.VideoClipProperty;
import com.jalralin.instashot.videoengine.AudioSettings;
import com.jalralin.instashot.videoengine.VideoClip2;

import java.io.File;

import jp.co.cyberagent.android.gpuimage.model.FilterProperty;

/**
 * A clip of the project's main track, as the editor works on it. It adds to the saved clip data
 * its place on the timeline (timeline start/end, kept up to date by MediaClipManager) and the
 * copy, split and layout operations of the editing screens. Times are in microseconds.
 */
public class MediaClip extends VideoClip2 {
    /** Set while clips are being loaded into the project. */
    private static volatile boolean loading;
    /** Cleared while the clip order is being changed, so per-clip refreshes wait. */
    private static volatile boolean updateFlag = true;

    /** Snapshot taken by backupState. */
    private transient VideoClip2 backup;
    private transient float initialScale = 1.0f;

    public MediaClip() {
    }

    public MediaClip(VideoClip2 clip) {
        super(clip);
    }

    public static boolean isLoading() {
        return loading;
    }

    public static void setLoading(boolean value) {
        loading = value;
    }

    public static void setUpdateFlag(boolean value) {
        updateFlag = value;
    }

    public static boolean getUpdateFlag() {
        return updateFlag;
    }

    // ---- identity ----

    public Uri getUri() {
        String path = getPath();
        return path != null ? Uri.fromFile(new File(path)) : null;
    }

    public String getKey() {
        Uri uri = getUri();
        return uri != null ? uri.toString() : null;
    }

    public String getStoragePath() {
        String path = getPath();
        return path != null ? new File(path).getParent() : null;
    }

    /** A clip without a source file stands for an empty slot of the timeline. */
    public boolean isBlank() {
        return fileInfo == null || getPath() == null;
    }

    public boolean isBlankClip() {
        return isBlank();
    }

    public boolean isPlaceholder() {
        return isBlank();
    }

    public boolean isGif() {
        String path = getPath();
        return path != null && path.toLowerCase().endsWith(".gif");
    }

    /** A clip whose source could not be read. */
    public boolean isInvalid() {
        return fileInfo == null || !fileInfo.isValid();
    }

    public boolean isDisabled() {
        return isInvalid();
    }

    public boolean isFromGallery() {
        String path = getPath();
        return path != null && !path.startsWith("/data/");
    }

    public void setIndex(int index) {
        this.index = index;
    }

    // ---- limits ----

    /** Earliest source time the start can be trimmed to. */
    public long getStartLimit() {
        return isImage() || isBlank() ? 0 : sourceStartTime;
    }

    /** Latest source time the end can be trimmed to. Images can be stretched. */
    public long getEndLimit() {
        return isImage() || isBlank() ? MAX_IMAGE_DURATION : sourceEndTime;
    }

    public long getCutStartLimit() {
        return getStartLimit();
    }

    public long getCutEndLimit() {
        return getEndLimit();
    }

    /** Moves the bound getCutStartLimit reads (the trim range itself is left alone); images keep theirs. */
    public void setCutStart(long time) {
        if (!isImage() && !isBlank()) {
            sourceStartTime = time;
        }
    }

    /** Moves the bound getCutEndLimit reads (the trim range itself is left alone); images keep theirs. */
    public void setCutEnd(long time) {
        if (!isImage() && !isBlank()) {
            sourceEndTime = time;
        }
    }

    /** Length of the whole source the clip is cut from. */
    public long getTotalDuration() {
        return sourceEndTime - sourceStartTime;
    }

    public long getTrimDuration() {
        return getDuration();
    }

    public long getContentEnd() {
        return getEndTime();
    }

    public long getClipStart() {
        return getTimelineStart();
    }

    public long getClipEnd() {
        return getTimelineEnd();
    }

    /** Source time shown for the clip's cover frame. */
    public long getCoverPosition() {
        return getStartTime();
    }

    public long getTimestamp() {
        return getStartTime();
    }

    public long getDelayOffset() {
        return fileInfo != null ? (long) (fileInfo.getStartOffsetSeconds() * 1000.0 * 1000.0) : 0;
    }

    /**
     * Sets the start relative to the source limits, e.g. 0 puts the start back at the first
     * usable source time.
     */
    public void setStartOffsetUs(int offsetUs) {
        cutStartTime = sourceStartTime + offsetUs;
    }

    // ---- timeline ----

    public long getTimelineStart() {
        return startTime;
    }

    public void setTimelineStart(long time) {
        startTime = time;
    }

    public long getTimelineOffset() {
        return startTime;
    }

    public long getTimelineEnd() {
        return startTime + getDuration();
    }

    public long getTimelineDuration() {
        return getDuration();
    }

    // ---- speed ----

    public float getDisplaySpeed() {
        return speed;
    }

    public float getOriginalSpeed() {
        return backup != null ? backup.getSpeed() : speed;
    }

    public void setBackgroundMode(int type) {
        setBackgroundType(type);
    }

    public void setBgType(int type) {
        setBackgroundType(type);
    }

    public void setTrimStart(long time) {
        cutStartTime = time;
    }

    public void setTrimEnd(long time) {
        cutEndTime = time;
    }

    public void setInitialStart(long time) {
        cutStartTime = time;
    }

    public void setInitialEnd(long time) {
        cutEndTime = time;
    }

    /** Sets the used part of the source. */
    public void setTimeRange(long start, long end) {
        cutStartTime = start;
        cutEndTime = end;
    }

    public void updateTimeRange(long start, long end) {
        setTimeRange(start, end);
    }

    public long getPlaybackDurationUs() {
        return getDuration();
    }

    public void setBgColors(int[] colors) {
        setBackgroundColors(colors);
    }

    // ---- copies ----

    public MediaClip copy() {
        return new MediaClip(this);
    }

    public MediaClip cloneClip() {
        return new MediaClip(this);
    }

    public MediaClip copyClip() {
        return new MediaClip(this);
    }

    public MediaClip duplicate() {
        return new MediaClip(this);
    }

    public VideoClip2 cloneInfo() {
        return new VideoClip2(this);
    }

    public VideoClip2 copyClipInfo() {
        return new VideoClip2(this);
    }

    public VideoClip2 toVideoClip() {
        return new VideoClip2(this);
    }

    public VideoClip2 getVideoClip() {
        return new VideoClip2(this);
    }

    /**
     * The clip as the first of a transition preview: a copy with its own filter, keeping the
     * transition.
     */
    public VideoClip2 createFrontCopy() {
        VideoClip2 copy = new VideoClip2(this);
        copy.setFilterProperty(cloneFilter());
        return copy;
    }

    /**
     * The clip as the second of a transition preview: a copy with its own filter and no transition
     * of its own.
     */
    public VideoClip2 createBackCopy() {
        VideoClip2 copy = createFrontCopy();
        copy.getTransition().reset();
        return copy;
    }

    private FilterProperty cloneFilter() {
        try {
            return getFilterProperty() != null ? (FilterProperty) getFilterProperty().clone() : new FilterProperty();
        } catch (CloneNotSupportedException e) {
            return getFilterProperty();
        }
    }

    public VideoClipProperty getPlaybackInfo() {
        return getClipProperty();
    }

    public void updateTrim(long start, long end) {
        setTimeRange(start, end);
    }

    public void setStartPositionUs(long time) {
        startTime = time;
    }

    public long getStartOffsetUs() {
        return startTime;
    }

    public void backupState() {
        backup = new VideoClip2(this);
    }

    /** Takes back the transition saved with the clip when an edit started. */
    public void restoreFrom(AudioSettings settings) {
        setAudioSettings(settings);
    }

    public void updateInfo(AudioSettings settings) {
        setAudioSettings(settings);
    }

    // ---- player ----

    public VideoClipProperty getProperty() {
        return getClipProperty();
    }

    public VideoClipProperty createClipProperty() {
        return getClipProperty();
    }

    public VideoClipProperty toVideoClipProperty() {
        return getClipProperty();
    }

    /** Puts the used part back to the whole source. */
    public void reset() {
        cutStartTime = sourceStartTime;
        cutEndTime = sourceEndTime;
    }

    /** Sets a new clip up from its file: limits, used part and speed. */
    public void initialize() {
        initDuration();
        speed = 1.0f;
    }

    /** Keeps the used part inside the source limits after a change. */
    public void updateDuration() {
        cutStartTime = Math.max(getStartLimit(), cutStartTime);
        cutEndTime = Math.min(getEndLimit(), Math.max(cutStartTime, cutEndTime));
    }

    public void update() {
        updateDuration();
    }

    public void refresh() {
        updateDuration();
    }

    public void notifyChanged() {
        updateDuration();
    }

    public void applyChanges() {
        updateDuration();
    }

    public void release() {
        backup = null;
    }

    // ---- layout on the canvas ----

    /** Ratio of the clip as displayed, width over height, after rotation. */
    public float getVideoRatio() {
        int w = getWidth();
        int h = getHeight();
        if (w <= 0 || h <= 0) {
            return (float) ratio;
        }
        return rotation % 180 == 0 ? (float) w / h : (float) h / w;
    }

    public float getClipRatio() {
        return getVideoRatio();
    }

    public int getOutputWidth() {
        return getWidth();
    }

    public int getOutputHeight() {
        return getHeight();
    }

    public float getCurrentScale() {
        return currentScale;
    }

    public float getInitialScale() {
        return initialScale;
    }

    /** Scale at which the clip fills the canvas instead of fitting in it. */
    public float getFillRatio() {
        float clipRatio = getVideoRatio();
        if (clipRatio <= 0 || canvasRatio <= 0) {
            return 1.0f;
        }
        return clipRatio > canvasRatio ? clipRatio / canvasRatio : canvasRatio / clipRatio;
    }

    /** Scale step for a slider value, e.g. 25 gives 1.25 and -25 gives 0.75. */
    public float calculateScale(int value) {
        return 1.0f + value / 100.0f;
    }

    public int getZoomType() {
        return currentScale == 1.0f ? 0 : 1;
    }

    public float[] getTranslation() {
        return translation;
    }

    public void postScale(float scale) {
        currentScale *= scale;
        updateMatrix();
    }

    public void postTranslate(float dx, float dy) {
        translation[0] += dx;
        translation[1] += dy;
        updateMatrix();
    }

    public void setTranslation(float x, float y) {
        translation[0] = x;
        translation[1] = y;
        updateMatrix();
    }

    public void resetTransform() {
        currentScale = 1.0f;
        translation[0] = 0;
        translation[1] = 0;
        updateMatrix();
    }

    public void resetLayout() {
        resetTransform();
    }

    /** Turns the clip a quarter turn clockwise. */
    public void rotate90(boolean update) {
        rotation = (rotation + 90) % 360;
        if (update) {
            updateMatrix();
        }
    }

    /** Mirrors the clip left to right. */
    public void flip(boolean update) {
        flippedHorizontally = !flippedHorizontally;
        if (update) {
            updateMatrix();
        }
    }

    private void updateMatrix() {
        Matrix.setIdentityM(matrix, 0);
        Matrix.translateM(matrix, 0, translation[0], translation[1], 0f);
        Matrix.scaleM(matrix, 0, currentScale * (flippedHorizontally ? -1f : 1f),
                currentScale * (flippedVertically ? -1f : 1f), 1f);
        Matrix.rotateM(matrix, 0, -rotation, 0f, 0f, 1f);
    }
}
