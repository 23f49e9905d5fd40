/*
 * Rebuilds an album track from a saved favorite or a recently used album entry by copying the same
 * fields, with filePath mapped to path and activeType to unlockType. Unlike the sound-effect type,
 * it carries no audio id.
 */
package com.jalralin.instashot.store.element;

import android.content.Context;

import com.jalralin.room.entity.FavoriteAlbum;
import com.jalralin.room.entity.RecentAlbum;

/**
 * A track of a store album.
 */
public class StoreAudioInfo extends BaseAudioElement {

    public StoreAudioInfo() {
    }

    /**
     * The track a saved favorite stands for.
     */
    public StoreAudioInfo(Context context, FavoriteAlbum album) {
        // Each field is a plain assignment, so a null in the entity stays null here, and
        // availability is then judged from source and path alone.
        source = album.source;
        cover = album.cover;
        name = album.name;
        this.album = album.album;
        artist = album.artist;
        preview = album.preview;
        duration = album.duration;
        id = album.id;
        nameFormat = album.nameFormat;
        path = album.filePath;
        unlockType = album.activeType;
        copyright = album.copyright;
        musician = album.musician;
    }

    /**
     * The track a recently used entry stands for.
     */
    public StoreAudioInfo(Context context, RecentAlbum album) {
        // Same mapping as the favorite constructor, taken from the recent-album entity.
        source = album.source;
        cover = album.cover;
        name = album.name;
        this.album = album.album;
        artist = album.artist;
        preview = album.preview;
        duration = album.duration;
        id = album.id;
        nameFormat = album.nameFormat;
        path = album.filePath;
        unlockType = album.activeType;
        copyright = album.copyright;
        musician = album.musician;
    }

    public boolean isOnlineAudio() {
        // A track counts as online only when source is non-empty and is neither a device path nor
        // an asset, so "asset:..." gives false; needsDownload also checks that the file is
        // missing.
        return isOnlineSource();
    }
}
