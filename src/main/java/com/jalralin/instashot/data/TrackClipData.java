package com.jalralin.instashot.data;

/**
 * The track index saved in a project file (AppClipManager.getTrackIndex).
 */
public class TrackClipData {
    public int trackIndex;
}
