package com.jalralin.event;

/**
 * Posted sticky when a video's audio has been extracted. filePath is the source clip's path,
 * fileName the generated file name (without directory or extension), duration the clip's
 * duration.
 */
public class ConvertAudioEvent {
    public String filePath;
    public String fileName;
    public long duration;

    public ConvertAudioEvent(String filePath, String fileName, long duration) {
        this.filePath = filePath;
        this.fileName = fileName;
        this.duration = duration;
    }
}
