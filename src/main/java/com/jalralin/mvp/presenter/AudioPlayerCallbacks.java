/*
 * Joins VideoPlayer.RectListener and VideoPlayer.PositionListener into one callback type that adds
 * no members.
 */
package com.jalralin.mvp.presenter;

public interface AudioPlayerCallbacks extends VideoPlayer.RectListener, VideoPlayer.PositionListener {
}
