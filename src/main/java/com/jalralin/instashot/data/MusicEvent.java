package com.jalralin.instashot.data;

/**
 * Posted by WaveformCache when the waveform of an audio file has been computed.
 */
public class MusicEvent {
    public final String sourcePath;
    public final byte[] waveform;

    public MusicEvent(String sourcePath, byte[] waveform) {
        this.sourcePath = sourcePath;
        this.waveform = waveform;
    }
}
