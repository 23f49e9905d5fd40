package com.jalralin.instashot.player;

/**
 * Stand-in for the video engine's image loader interface: the engine asks it for a decoded frame
 * handle of an image clip (0 = failure).
 */
public interface IImageLoader {
    long loadImage(String path);
}
