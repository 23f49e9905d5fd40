package com.jalralin.instashot.common;

import com.jalralin.instashot.player.AudioClipProperty;
import com.jalralin.instashot.videoengine.VideoClip;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * An audio item of the project: music, a sound effect or a voice-over recording. startTime is its
 * place on the timeline and cutStartTime..cutEndTime the part of the file that plays; duration is
 * the length of the whole file. Times are in microseconds.
 */
public class AudioClip extends VideoClip {
    /** clipType of music clips (local or from the app's library). */
    public static final int TYPE_MUSIC = 0;
    /** clipType of sound effects. */
    public static final int TYPE_EFFECT = 1;
    /** clipType of voice-over recordings. */
    public static final int TYPE_RECORD = 2;

    @SerializedName("AC_1")
    public String path;
    @SerializedName("AC_2")
    public long duration;
    @SerializedName("AC_3")
    public float volume = 1.0f;
    @SerializedName("AC_4")
    public float speed = 1.0f;
    @SerializedName("AC_5")
    public long fadeInDuration;
    @SerializedName("AC_6")
    public long fadeOutDuration;
    @SerializedName("AC_7")
    public int clipType;
    @SerializedName("AC_8")
    public String title;
    @SerializedName("AC_9")
    public List<Long> markers = new ArrayList<>();
    @SerializedName("AC_10")
    public int markerColor;
    /** Row of the waveform line the clip is drawn on. */
    public transient int lineIndex;
    public transient byte[] waveformData;
    /** Range last sent to the player; -1 when it must be sent again. */
    public transient long cachedStartTime = -1;
    public transient long cachedEndTime = -1;

    /**
     * Copies every field of the given clip; null gives a clip with the defaults.
     */
    public AudioClip(AudioClip clip) {
        if (clip == null) {
            return;
        }
        copyClipFrom(clip);
        path = clip.path;
        duration = clip.duration;
        volume = clip.volume;
        speed = clip.speed;
        fadeInDuration = clip.fadeInDuration;
        fadeOutDuration = clip.fadeOutDuration;
        clipType = clip.clipType;
        title = clip.title;
        markers = new ArrayList<>(clip.markers);
        markerColor = clip.markerColor;
        lineIndex = clip.lineIndex;
        waveformData = clip.waveformData;
        cachedStartTime = clip.cachedStartTime;
        cachedEndTime = clip.cachedEndTime;
    }

    /** What the player needs to play this clip. */
    public AudioClipProperty createProperty() {
        AudioClipProperty property = new AudioClipProperty();
        property.startTime = cutStartTime;
        property.endTime = cutEndTime;
        property.startTimeInVideo = startTime;
        property.speed = speed;
        property.volume = volume;
        return property;
    }

    public int getType() {
        return clipType;
    }

    public boolean isMusic() {
        return clipType != TYPE_EFFECT && clipType != TYPE_RECORD;
    }

    public boolean isEffect() {
        return clipType == TYPE_EFFECT;
    }

    public boolean isRecord() {
        return clipType == TYPE_RECORD;
    }

    public String getName() {
        return title;
    }

    public String getDisplayName() {
        return title != null ? title : (path != null ? new java.io.File(path).getName() : "");
    }
}
