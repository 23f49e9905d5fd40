package com.jalralin.instashot.player;

/**
 * Stand-in for the video engine's render executor interface: the engine hands GL work for its
 * surfaces to the thread that owns the GL context through this.
 */
public interface RenderExecutor {
    void execute(Runnable r);
}
