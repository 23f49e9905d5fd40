/*
 * Room entity for the RECENT_AUDIO_EFFECT table, with the same columns as the favorite and recent
 * album tables. RecentAudioEffectDaoImpl writes it with INSERT OR REPLACE keyed on filePath and
 * reads it back field by field. Rows can be built straight from a FavoriteAlbum by copying every
 * field.
 */
package com.jalralin.room.entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

@Entity(tableName = "RECENT_AUDIO_EFFECT")
public class RecentAudioEffect {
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
     * Primary key; because the DAO inserts with OR REPLACE, saving an effect with an existing path
     * overwrites that row.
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
     * Needed by the DAO, which creates each row object with this constructor before assigning the
     * fields.
     */
    public RecentAudioEffect() {
    }

    /**
     * Ignored by Room and used to record a favorite as a recent audio effect without losing its
     * type, flags or ids.
     */
    @Ignore
    public RecentAudioEffect(FavoriteAlbum album) {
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
        // Both name and nameFormat take the favorite's name, matching the copy rule used by
        // RecentAlbum.
        name = nameFormat = album.name;
        preview = album.preview;
        source = album.source;
        musician = album.musician;
        copyright = album.copyright;
    }
}
