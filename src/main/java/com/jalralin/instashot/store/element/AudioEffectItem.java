/*
 * Builds a store sound effect either empty or by copying the fields of a saved favorite or a
 * recently used entry, so both kinds of saved record can be shown and played as the same element
 * type.
 */
package com.jalralin.instashot.store.element;

import android.content.Context;

import com.jalralin.room.entity.FavoriteAlbum;
import com.jalralin.room.entity.RecentAudioEffect;

/**
 * A sound effect of a store effect pack.
 */
public class AudioEffectItem extends BaseAudioElement {
    public String audioId;

    public AudioEffectItem() {
    }

    /**
     * The effect a saved favorite stands for.
     */
    public AudioEffectItem(Context context, FavoriteAlbum album) {
        // Entity names differ from the element's: filePath becomes path and activeType becomes
        // unlockType, which getFilePath, isAvailable and the pro filter of the store page read.
        source = album.source;
        cover = album.cover;
        name = album.name;
        // this.album is needed because the parameter is also called album and would shadow the
        // field.
        this.album = album.album;
        artist = album.artist;
        preview = album.preview;
        duration = album.duration;
        id = album.id;
        nameFormat = album.nameFormat;
        path = album.filePath;
        audioId = album.audioId;
        unlockType = album.activeType;
        copyright = album.copyright;
        musician = album.musician;
    }

    /**
     * The effect a recently used entry stands for.
     */
    public AudioEffectItem(Context context, RecentAudioEffect effect) {
        // Same mapping as the favorite constructor, taken from the recent-effect entity.
        source = effect.source;
        cover = effect.cover;
        name = effect.name;
        album = effect.album;
        artist = effect.artist;
        preview = effect.preview;
        duration = effect.duration;
        id = effect.id;
        nameFormat = effect.nameFormat;
        path = effect.filePath;
        audioId = effect.audioId;
        unlockType = effect.activeType;
        musician = effect.musician;
        copyright = effect.copyright;
    }

    public String getAudioId() {
        return audioId;
    }

    public boolean isOnlineEffect() {
        // True when source is set and does not start with "/", "file:" or "asset:"; for example
        // "/sdcard/x.mp3" gives false.
        return isOnlineSource();
    }
}
