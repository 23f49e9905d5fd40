package com.jalralin.instashot.common;

/**
 * An audio clip as the main edit screen handles it on the audio track.
 */
public class AudioTrackClip extends AudioClip {
    public AudioTrackClip(AudioClip clip) {
        super(clip);
    }
}
