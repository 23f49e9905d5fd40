package com.jalralin.instashot.videoengine;

import com.google.gson.annotations.SerializedName;

/**
 * The transition from a media clip into the next one: its type (0 = none), the asset it uses and
 * how long it lasts, in microseconds. The two clips overlap for that time.
 */
public class AudioSettings {
    @SerializedName("TI_1")
    private int type;
    @SerializedName("TI_2")
    private String path;
    @SerializedName("TI_3")
    private long duration;

    public int getType() {
        return type;
    }

    /** Transition number in the transition list; the same as its type. */
    public int getIndex() {
        return type;
    }

    public String getPath() {
        return path;
    }

    public void setSource(int type, String path) {
        this.type = type;
        this.path = path;
    }

    /** Chooses transition type with its parameter (the asset it uses); the same as setSource. */
    public void setType(int type, String param) {
        setSource(type, param);
    }

    public String getParam() {
        return path;
    }

    /** How long the transition lasts: 0 for type 0 (none), whatever duration is kept for it. */
    public long getDuration() {
        return type != 0 ? duration : 0;
    }

    public long getDurationUs() {
        return getDuration();
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /** True when a transition is chosen and lasts some time. */
    public boolean isEnabled() {
        return type != 0 && duration > 0;
    }

    public boolean hasTransition() {
        return isEnabled();
    }

    public void reset() {
        type = 0;
        path = null;
        duration = 0;
    }

    public AudioSettings copy() {
        AudioSettings settings = new AudioSettings();
        settings.copyFrom(this);
        return settings;
    }

    public void copyFrom(AudioSettings settings) {
        type = settings.type;
        path = settings.path;
        duration = settings.duration;
    }
}
