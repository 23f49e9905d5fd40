package com.jalralin.instashot.player;

/**
 * Stand-in for the loader of the video engine's native libraries. The stand-in engine is plain
 * Java and always present.
 */
public class PlayerLibrary {
    public static boolean isAvailable() {
        return true;
    }
}
