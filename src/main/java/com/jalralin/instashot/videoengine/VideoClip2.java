/*
 * Holds one video or image clip of the project (its source file, trim, speed, volume, framing and
 * transition) and turns it into what the player and the editor screens need. initDuration reads
 * the VideoFileInfo to set the source limits and reset the trim to the whole source. getDuration
 * and setDuration then convert between source time and timeline time through speed.
 * getClipProperty packs the trim, timeline position and transition overlap for playback, and
 * getCornerPoints and getBounds project the unit quad through the clip's 4x4 matrix. Many
 * accessors are plain aliases of one field, so setTrimStartTime, setCutStartTime and setStartTime
 * all move cutStartTime, and copyFrom duplicates a clip.
 */
package com.jalralin.instashot.videoengine;

import android.graphics.RectF;
import android.opengl.Matrix;

import com.jalralin.instashot.data.CropInfo;
import com.jalralin.instashot.player.VideoClipProperty;
import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.util.Arrays;

import jp.co.cyberagent.android.gpuimage.model.FilterProperty;

/**
 * A video or image clip of the project, as saved in drafts. Times are in microseconds. The part
 * of the source that plays is cutStartTime..cutEndTime (getStartTime/getEndTime), inside the
 * limits sourceStartTime..sourceEndTime; startTime is where the clip begins on the timeline. The
 * clip lasts (end - start) / speed on the timeline.
 */
public class VideoClip2 extends VideoClip {
    /** Longest transition between two clips. */
    public static final long MAX_DURATION = 2000000L;
    /** Shortest transition the transition screen offers, and the step of its seek bar. */
    public static final long MIN_TRANSITION_DURATION = 200000L;
    public static final long TRANSITION_DURATION_STEP = 100000L;
    /** Blank space kept after the last clip on the timeline. */
    public static final long PADDING_DURATION = 100000L;
    /** Length given to an image clip when it is added. */
    public static final long DEFAULT_IMAGE_DURATION = 4000000L;
    /** Longest an image clip can be stretched to. */
    public static final long MAX_IMAGE_DURATION = 9999900000L;

    /**
     * copyFrom shares this reference rather than copying it; null is allowed, and the getters that
     * read it then return null, 0 or false.
     */
    @SerializedName("MC_1")
    protected VideoFileInfo fileInfo;
    /**
     * Outer limits of the source, which initDuration sets to 0 and the source length; the setters
     * here do not clamp the trim to them, so callers keep cutStartTime..cutEndTime inside.
     */
    @SerializedName("MC_2")
    protected long sourceStartTime;
    @SerializedName("MC_3")
    protected long sourceEndTime;
    /**
     * Divides the trimmed source length to give the timeline length, so 2 plays twice as fast and
     * halves the clip on the timeline.
     */
    @SerializedName("MC_4")
    protected float speed = 1.0f;
    @SerializedName("MC_5")
    protected float volume = 1.0f;
    @SerializedName("MC_6")
    protected float originalVolume = 1.0f;
    @SerializedName("MC_7")
    protected double ratio = 1.0;
    @SerializedName("MC_8")
    protected int ratioType = 7;
    @SerializedName("MC_9")
    protected int positionMode = 1;
    @SerializedName("MC_10")
    protected int rotation;
    @SerializedName("MC_11")
    protected boolean flippedHorizontally;
    @SerializedName("MC_12")
    protected boolean flippedVertically;
    @SerializedName("MC_13")
    protected CropInfo cropInfo = new CropInfo();
    @SerializedName("MC_14")
    protected FilterProperty filterProperty = new FilterProperty();
    /**
     * copyFrom and setAudioSettings replace a null value with an empty AudioSettings (type 0, no
     * overlap).
     */
    @SerializedName("MC_15")
    protected AudioSettings transition = new AudioSettings();
    @SerializedName("MC_16")
    protected int backgroundType = -1;
    /**
     * copyFrom clones this array; a null array stays null.
     */
    @SerializedName("MC_17")
    protected int[] backgroundColors = new int[]{0xFF000000, 0xFF000000};
    @SerializedName("MC_18")
    protected String backgroundPath;
    @SerializedName("MC_19")
    protected int colorStyle;
    /**
     * Column-major 4x4 OpenGL matrix, starting as identity, that getCornerPoints applies to the
     * unit quad; copyFrom copies it and needs it non-null, as it does translation.
     */
    @SerializedName("MC_20")
    protected float[] matrix = newIdentity();
    @SerializedName("MC_21")
    protected float currentScale = 1.0f;
    @SerializedName("MC_22")
    protected float[] translation = new float[2];
    @SerializedName("MC_23")
    protected int effectIndex = -1;
    @SerializedName("MC_24")
    protected int displayMode;
    @SerializedName("MC_25")
    protected float canvasRatio = 1.0f;

    public VideoClip2() {
    }

    public VideoClip2(VideoClip2 clip) {
        // Copies every field through copyFrom, so a null source leaves the field defaults.
        copyFrom(clip);
    }

    /**
     * Builds a fresh array on each call, so no two clips start out sharing one matrix.
     */
    private static float[] newIdentity() {
        float[] m = new float[16];
        Matrix.setIdentityM(m, 0);
        return m;
    }

    public void copyFrom(VideoClip2 clip) {
        // A null source is ignored and leaves this clip unchanged.
        if (clip == null) {
            return;
        }
        copyClipFrom(clip);
        // Only the reference is copied, so both clips share one VideoFileInfo.
        fileInfo = clip.fileInfo;
        sourceStartTime = clip.sourceStartTime;
        sourceEndTime = clip.sourceEndTime;
        speed = clip.speed;
        volume = clip.volume;
        originalVolume = clip.originalVolume;
        ratio = clip.ratio;
        ratioType = clip.ratioType;
        positionMode = clip.positionMode;
        rotation = clip.rotation;
        flippedHorizontally = clip.flippedHorizontally;
        flippedVertically = clip.flippedVertically;
        // Crop and filter are cloned so edits on the copy do not reach the source; if either clone
        // throws, both fall back to shared references, even a crop clone that had already
        // succeeded.
        try {
            cropInfo = clip.cropInfo != null ? clip.cropInfo.clone() : null;
            filterProperty = clip.filterProperty != null ? (FilterProperty) clip.filterProperty.clone() : null;
        } catch (CloneNotSupportedException e) {
            cropInfo = clip.cropInfo;
            filterProperty = clip.filterProperty;
        }
        // A copy keeps the two clips' transitions independent, and a null transition in the source
        // becomes an empty one.
        transition = clip.transition != null ? clip.transition.copy() : new AudioSettings();
        backgroundType = clip.backgroundType;
        backgroundColors = clip.backgroundColors != null ? clip.backgroundColors.clone() : null;
        backgroundPath = clip.backgroundPath;
        colorStyle = clip.colorStyle;
        // Arrays.copyOf gives independent arrays; a null matrix or translation in the source
        // throws NullPointerException here.
        matrix = Arrays.copyOf(clip.matrix, clip.matrix.length);
        currentScale = clip.currentScale;
        translation = Arrays.copyOf(clip.translation, clip.translation.length);
        effectIndex = clip.effectIndex;
        displayMode = clip.displayMode;
        canvasRatio = clip.canvasRatio;
    }

    // ---- source file ----

    public VideoFileInfo getFileInfo() {
        return fileInfo;
    }

    public void setFileInfo(VideoFileInfo fileInfo) {
        this.fileInfo = fileInfo;
    }

    public VideoFileInfo getVideoFileInfo() {
        return fileInfo;
    }

    public void setVideoFileInfo(VideoFileInfo fileInfo) {
        this.fileInfo = fileInfo;
    }

    public VideoFileInfo getMediaInfo() {
        return fileInfo;
    }

    public VideoFileInfo getClipInfo() {
        return fileInfo;
    }

    public VideoFileInfo getSource() {
        return fileInfo;
    }

    public VideoFileInfo getVideoSource() {
        return fileInfo;
    }

    public VideoFileInfo getSourceInfo() {
        return fileInfo;
    }

    public String getPath() {
        return fileInfo != null ? fileInfo.getPath() : null;
    }

    public String getFilePath() {
        return getPath();
    }

    public String getFileName() {
        String path = getPath();
        // Keeps only the last path element, so "/a/b/clip.mp4" gives "clip.mp4"; a clip without a
        // file gives null.
        return path != null ? new File(path).getName() : null;
    }

    public boolean isImage() {
        return fileInfo != null && fileInfo.isImage();
    }

    public boolean isImageClip() {
        return isImage();
    }

    public boolean isPicture() {
        return isImage();
    }

    public boolean isPhoto() {
        return isImage();
    }

    public int getWidth() {
        // The displayed width from VideoFileInfo, already swapped for a rotation of 90 or 270
        // degrees; 0 when there is no file.
        return fileInfo != null ? fileInfo.getVideoWidth() : 0;
    }

    public int getHeight() {
        return fileInfo != null ? fileInfo.getVideoHeight() : 0;
    }

    public int getVideoWidth() {
        return getWidth();
    }

    public int getVideoHeight() {
        return getHeight();
    }

    public int getAudioTrackCount() {
        // Reports 0 or 1; a file's several audio streams are not counted.
        return fileInfo != null && fileInfo.hasAudio() ? 1 : 0;
    }

    /**
     * Sets the source limits from the file: 0..file length for a video, and the default image
     * length for an image. The whole source is used at first.
     */
    public void initDuration() {
        sourceStartTime = 0;
        // A missing file is handled like an image and gets DEFAULT_IMAGE_DURATION.
        if (isImage() || fileInfo == null) {
            sourceEndTime = DEFAULT_IMAGE_DURATION;
        } else {
            // The engine gives seconds, so 12.5 s becomes 12,500,000 µs; the cast drops fractions
            // of a microsecond.
            sourceEndTime = (long) (fileInfo.getDuration() * 1000.0 * 1000.0);
        }
        // The trim is reset to the whole source, so calling this after trimming undoes the trim.
        cutStartTime = sourceStartTime;
        cutEndTime = sourceEndTime;
    }

    // ---- times ----

    /** Start of the used part of the source. */
    @Override
    public long getStartTime() {
        // Unlike VideoClip, this returns the source trim start, not the timeline position kept in
        // startTime; getEndTime likewise returns cutEndTime.
        return cutStartTime;
    }

    public void setStartTime(long startTime) {
        cutStartTime = startTime;
    }

    public long getEndTime() {
        return cutEndTime;
    }

    public void setEndTime(long endTime) {
        cutEndTime = endTime;
    }

    public long getCutStartTime() {
        return cutStartTime;
    }

    public void setCutStartTime(long time) {
        cutStartTime = time;
    }

    public long getCutEndTime() {
        return cutEndTime;
    }

    public void setCutEndTime(long time) {
        cutEndTime = time;
    }

    public long getTrimStart() {
        return cutStartTime;
    }

    public long getTrimEnd() {
        return cutEndTime;
    }

    public long getTrimStartTime() {
        return cutStartTime;
    }

    public long getTrimEndTime() {
        return cutEndTime;
    }

    public void setTrimStartTime(long time) {
        cutStartTime = time;
    }

    public void setTrimEndTime(long time) {
        cutEndTime = time;
    }

    public long getSourceStartTime() {
        return sourceStartTime;
    }

    public void setSourceStartTime(long time) {
        sourceStartTime = time;
    }

    public long getSourceEndTime() {
        return sourceEndTime;
    }

    public void setSourceEndTime(long time) {
        sourceEndTime = time;
    }

    public long getOriginalStartTime() {
        return sourceStartTime;
    }

    public long getOriginalEndTime() {
        return sourceEndTime;
    }

    /** Length of the whole source. */
    public long getOriginalDuration() {
        return sourceEndTime - sourceStartTime;
    }

    /** Length of the used part of the source, at speed 1. */
    public long getCutDuration() {
        return cutEndTime - cutStartTime;
    }

    /** Length of the clip on the timeline: the used part played at the clip's speed. */
    @Override
    public long getDuration() {
        // Trim 0..3,000,000 gives 1,500,000 at speed 2 and 6,000,000 at 0.5; the float result is
        // truncated, and a speed of 0 gives an infinite quotient that the cast turns into
        // Long.MAX_VALUE.
        return (long) ((cutEndTime - cutStartTime) / speed);
    }

    /** Sets the length on the timeline: the used part of the source is that length at the clip's speed. */
    @Override
    public void setDuration(long duration) {
        // Inverse of getDuration: 1,500,000 at speed 2 moves cutEndTime to cutStartTime +
        // 3,000,000; truncation both ways can make a round trip differ by a microsecond.
        cutEndTime = cutStartTime + (long) (duration * speed);
    }

    public long getDurationUs() {
        return getDuration();
    }

    public long getPlayDuration() {
        return getDuration();
    }

    public long getPlaybackDuration() {
        return getDuration();
    }

    // ---- speed and volume ----

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public void setAudioVolume(float volume) {
        this.volume = volume;
    }

    public boolean isMuted() {
        // Zero and negative volumes both count as muted.
        return volume <= 0f;
    }

    public float getOriginalVolume() {
        return originalVolume;
    }

    public void setOriginalVolume(float originalVolume) {
        this.originalVolume = originalVolume;
    }

    // ---- transition ----

    public AudioSettings getTransition() {
        return transition;
    }

    public AudioSettings getTransitionInfo() {
        return transition;
    }

    /** Longest transition this clip allows next to another: half its length, at most MAX_DURATION. */
    public long getMaxTransitionDuration() {
        // Uses the timeline length, so speed counts: a 3,000,000 µs clip allows 1,500,000, while a
        // 10 s clip is capped at 2,000,000.
        return Math.min(getDuration() / 2, MAX_DURATION);
    }

    public AudioSettings getAudioSettings() {
        return transition;
    }

    public void setAudioSettings(AudioSettings settings) {
        // Stores a copy so later changes to the caller's object do not reach this clip; null
        // clears the transition.
        transition = settings != null ? settings.copy() : new AudioSettings();
    }

    // ---- display ----

    public double getAspectRatio() {
        return ratio;
    }

    public void setAspectRatio(double ratio) {
        this.ratio = ratio;
    }

    public double getRatio() {
        return ratio;
    }

    public void setRatio(double ratio) {
        this.ratio = ratio;
    }

    public int getRatioType() {
        return ratioType;
    }

    public void setRatioType(int ratioType) {
        this.ratioType = ratioType;
    }

    public int getRatioMode() {
        return ratioType;
    }

    public void setMode(int mode) {
        this.ratioType = mode;
    }

    public int getPositionMode() {
        return positionMode;
    }

    public void setPositionMode(int positionMode) {
        this.positionMode = positionMode;
    }

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    public void setCanvasRatio(float canvasRatio) {
        this.canvasRatio = canvasRatio;
    }

    public int getRotation() {
        return rotation;
    }

    public boolean isFlippedHorizontally() {
        return flippedHorizontally;
    }

    public boolean isFlippedVertically() {
        return flippedVertically;
    }

    public CropInfo getCropInfo() {
        return cropInfo;
    }

    public void setCropInfo(CropInfo cropInfo) {
        this.cropInfo = cropInfo;
    }

    public FilterProperty getFilterProperty() {
        return filterProperty;
    }

    public void setFilterProperty(FilterProperty filterProperty) {
        this.filterProperty = filterProperty;
    }

    public int getBackgroundType() {
        return backgroundType;
    }

    public void setBackgroundType(int backgroundType) {
        this.backgroundType = backgroundType;
    }

    public int[] getBackgroundColors() {
        return backgroundColors;
    }

    public void setBackgroundColors(int[] colors) {
        this.backgroundColors = colors;
    }

    public String getBackgroundPath() {
        return backgroundPath;
    }

    public int getColorStyle() {
        return colorStyle;
    }

    public void setColorStyle(int colorStyle) {
        this.colorStyle = colorStyle;
    }

    public float[] getMatrix() {
        return matrix;
    }

    public void setEffectIndex(int effectIndex) {
        this.effectIndex = effectIndex;
    }

    /** Limits for the frame extractor, in source time. */
    public long getMinPosition() {
        return getStartTime();
    }

    public long getMaxPosition() {
        return getEndTime();
    }

    /** Builds what the player needs to play this clip. */
    public VideoClipProperty getClipProperty() {
        VideoClipProperty property = new VideoClipProperty();
        property.startTime = getStartTime();
        property.endTime = getEndTime();
        // Timeline position from the field, unlike startTime and endTime above, which are source
        // trim points.
        property.startTimeInVideo = startTime;
        // AudioSettings.getDuration already returns 0 for type 0, so a clip with no transition has
        // no overlap.
        property.overlapDuration = transition != null ? transition.getDuration() : 0;
        property.volume = volume;
        property.speed = speed;
        property.path = getPath();
        property.isImage = isImage();
        property.hasAudio = fileInfo != null && fileInfo.hasAudio();
        // The player gets a reference to this clip itself, not a copy.
        property.mData = this;
        return property;
    }

    public RectF getBounds() {
        RectF bounds = new RectF(-1f, -1f, 1f, 1f);
        float[] corners = getCornerPoints();
        // Uses only the projected top-left and bottom-right corners, ordered with min and max so a
        // flip still gives a positive rect; with the identity matrix the result is -1, -1, 1, 1.
        bounds.set(Math.min(corners[0], corners[4]), Math.min(corners[1], corners[5]),
                Math.max(corners[0], corners[4]), Math.max(corners[1], corners[5]));
        return bounds;
    }

    /** Corners of the clip in normalised device coordinates after the clip's matrix. */
    public float[] getCornerPoints() {
        // Four homogeneous points (x, y, 0, 1) for the top-left, top-right, bottom-right and
        // bottom-left corners of the -1..1 quad, with y up.
        float[] src = new float[]{-1f, 1f, 0f, 1f, 1f, 1f, 0f, 1f, 1f, -1f, 0f, 1f, -1f, -1f, 0f, 1f};
        float[] out = new float[8];
        float[] v = new float[4];
        for (int i = 0; i < 4; i++) {
            // Each corner is multiplied by the matrix and only x and y are kept, so out holds x0,
            // y0 to x3, y3; a matrix scaling by 0.5 puts top-left at -0.5, 0.5.
            Matrix.multiplyMV(v, 0, matrix, 0, src, i * 4);
            out[i * 2] = v[0];
            out[i * 2 + 1] = v[1];
        }
        return out;
    }
}
