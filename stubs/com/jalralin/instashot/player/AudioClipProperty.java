package com.jalralin.instashot.player;

/**
 * Stand-in for the video engine's audio clip description: the used part of the file
 * (startTime..endTime, microseconds of the source), where it starts on the timeline, its speed
 * and volume.
 */
public class AudioClipProperty {
    public long startTime;
    public long endTime;
    public long startTimeInVideo;
    public float speed = 1.0F;
    public float volume = 1.0F;
}
