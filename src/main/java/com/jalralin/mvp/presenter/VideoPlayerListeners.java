package com.jalralin.mvp.presenter;

/**
 * The listeners of the player (VideoPlayer). The state arrives as onRectChanged(state, 0, 0, 0),
 * the playback position (microseconds) as onSeek.
 */
public interface VideoPlayerListeners {
    interface PositionListener {
        void onSeek(long positionUs);
    }

    interface RectListener {
        void onRectChanged(int left, int top, int right, int bottom);
    }
}
