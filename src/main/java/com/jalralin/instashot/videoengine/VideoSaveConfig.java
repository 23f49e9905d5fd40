package com.jalralin.instashot.videoengine;

/**
 * Settings of the last export, kept with the "last save" information of a draft. Callers only
 * store and clear it.
 */
public class VideoSaveConfig extends VideoInfo {
}
