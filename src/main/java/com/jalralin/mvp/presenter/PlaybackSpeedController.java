/*
 * Extends AudioEffectContract with looping, muting, applying an audio clip with its album entry,
 * and two-way speed conversion.
 */
package com.jalralin.mvp.presenter;

import com.jalralin.instashot.common.AudioClip;
import com.jalralin.room.entity.FavoriteAlbum;

interface PlaybackSpeedController extends AudioEffectContract {
    void setLooping(boolean looping);
    void setMuted(boolean muted);
    void applyClip(AudioClip clip, FavoriteAlbum album);
    float toSpeed(float speed);
    float fromSpeed(float speed);
}
