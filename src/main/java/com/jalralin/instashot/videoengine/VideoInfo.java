package com.jalralin.instashot.videoengine;

/**
 * The parameters of the last export as the start screen reads them back, to offer the export
 * again when it did not finish.
 */
public class VideoInfo extends SaveParams {
}
