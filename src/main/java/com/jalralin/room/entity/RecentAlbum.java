/*
 * Room entity for the RECENT_ALBUMS table, keyed by file path, with the same columns as
 * FavoriteAlbum. Room fills it through the empty constructor. The @Ignore constructor copies a
 * FavoriteAlbum field by field, so an entry can move between favorites and recents without losing
 * its type, flags or ids.
 */
package com.jalralin.room.entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.jalralin.baseutils.utils.FileUtils;

@Entity(tableName = "RECENT_ALBUMS")
public class RecentAlbum {
    @ColumnInfo(name = "mCover")
    public String cover;

    @ColumnInfo(name = "mName")
    public String name;

    @ColumnInfo(name = "mAlbum")
    public String album;

    @ColumnInfo(name = "mAlbumID")
    public long albumId;

    @ColumnInfo(name = "mArtist")
    public String artist;

    @ColumnInfo(name = "mIsOnlineFile")
    public boolean isOnlineFile;

    @ColumnInfo(name = "mSource")
    public String source;

    @ColumnInfo(name = "mPreview")
    public String preview;

    @ColumnInfo(name = "mDuration")
    public String duration;

    @ColumnInfo(name = "mNameFormat")
    public String nameFormat;

    @ColumnInfo(name = "mAudioType")
    public int audioType;

    @ColumnInfo(name = "mActiveType")
    public int activeType;

    //作者
    @ColumnInfo(name = "mMusician")
    public String musician;

    /**
     * Primary key, so one recent row exists per file path.
     */
    @NonNull
    @PrimaryKey
    @ColumnInfo(name = "mFilePath")
    public String filePath;

    @ColumnInfo(name = "mId")
    public String id;

    @ColumnInfo(name = "mAudioId")
    public String audioId;

    @ColumnInfo(name = "mCopyright")
    public boolean copyright;

    /**
     * The constructor Room uses when reading rows; all fields start at Java defaults until Room
     * sets them.
     */
    public RecentAlbum() {
    }

    public long getAlbumId() {
        return albumId;
    }

    public String getAlbum() {
        return album;
    }

    @NonNull
    public String getFilePath() {
        return filePath;
    }

    public String getCover() {
        return cover;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    /**
     * Ignored by Room and used only by code that converts a favorite into a recent entry.
     */
    @Ignore
    public RecentAlbum(FavoriteAlbum album) {
        duration = album.duration;
        activeType = album.activeType;
        albumId = album.albumId;
        this.album = album.album;
        artist = album.artist;
        audioType = album.audioType;
        audioId = album.audioId;
        cover = album.cover;
        filePath = album.filePath;
        id = album.id;
        isOnlineFile = album.isOnlineFile;
        // Both name and nameFormat take the favorite's name; the favorite's nameFormat is not
        // copied.
        name = nameFormat = album.name;
        preview = album.preview;
        source = album.source;
        musician = album.musician;
        copyright = album.copyright;
    }

    /**
     * Type 1 is the value FavoriteAlbum assigns to effect items. Store entries copied with type 0
     * return false here even when isOnline is true.
     */
    public boolean isOnlineType() {
        return audioType == 1;
    }

    /**
     * Only online entries can need a download, and only when no file exists yet at filePath.
     */
    public boolean isDownloadNeeded() {
        return isOnlineFile && !FileUtils.isFileExists(filePath);
    }

    public boolean isOnline() {
        return isOnlineFile;
    }

    public String getAudioId() {
        return audioId;
    }

    public String getDuration() {
        return duration;
    }
}
