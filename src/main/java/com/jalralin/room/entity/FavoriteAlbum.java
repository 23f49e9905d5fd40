/*
 * Room entity for the FAVORITE_ALBUMS table, keyed by file path, with the same column set as
 * RecentAlbum and RecentAudioEffect. Its @Ignore constructors turn each audio source into one row
 * shape. Each one sets isOnlineFile and, except the RecentAlbum copy, fixes audioType: 0 for a
 * local AudioFileInfo, 3 for a ConvertAudio, 1 for an AudioEffectItem and 0 for a StoreAudioInfo.
 * The RecentAlbum copy takes audioType over unchanged. Because isOnline reads isOnlineFile while
 * isOnlineType reads audioType, a store entry counts as online but not as online type. equals
 * matches online entries by source and other entries by file path.
 */
package com.jalralin.room.entity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.jalralin.baseutils.utils.FileUtils;
import com.jalralin.instashot.data.AudioFileInfo;
import com.jalralin.instashot.store.element.AudioEffectItem;
import com.jalralin.instashot.store.element.StoreAudioInfo;
import com.jalralin.utils.TimeFormatUtils;

@Entity(tableName = "FAVORITE_ALBUMS")
public class FavoriteAlbum {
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

    /**
     * Primary key column. Every constructor fills it, either from its source object or, for
     * RecentAlbum, by copying it.
     */
    @NonNull
    @PrimaryKey
    @ColumnInfo(name = "mFilePath")
    public String filePath;

    @ColumnInfo(name = "mCopyright")
    public boolean copyright;

    //作者
    @ColumnInfo(name = "mMusician")
    public String musician;

    @ColumnInfo(name = "mId")
    public String id;

    @ColumnInfo(name = "mAudioId")
    public String audioId;

    @ColumnInfo(name = "mAudioType")
    public int audioType;

    @ColumnInfo(name = "mActiveType")
    public int activeType;


    public FavoriteAlbum() {}

    @Ignore
    public FavoriteAlbum(AudioFileInfo audioFileInfo) {
        // Local files are never online, so isDownloadNeeded is always false for entries built
        // here.
        isOnlineFile = false;
        id = String.valueOf(audioFileInfo.getId());
        // Local entries get the fixed source label "Local", and audioId reuses the text form of
        // the local id.
        source = "Local";
        name = audioFileInfo.getName();
        album = audioFileInfo.getAlbum();
        albumId = audioFileInfo.getAlbumId();
        artist = audioFileInfo.getArtist();
        // The source duration is multiplied by 1000 before formatting, so it is treated as seconds
        // and passed on as milliseconds; for example 185 becomes 185000. The L suffix makes the
        // multiplication run in long arithmetic.
        duration = TimeFormatUtils.formatTimeMillis(audioFileInfo.getDuration() * 1000L);
        filePath = audioFileInfo.getFilePath();
        audioId = id;
        audioType = 0;
        copyright = false;
        // Local files have no separate musician field, so the artist is reused.
        musician = artist;
    }

    @Ignore
    public FavoriteAlbum(ConvertAudio convertAudio) {
        isOnlineFile = false;
        filePath = convertAudio.filePath;
        name = convertAudio.fileName;
        duration = convertAudio.duration;
        audioType = 3;
        copyright = false;
    }

    @Ignore
    public FavoriteAlbum(RecentAlbum recentAlbum) {
        duration = recentAlbum.duration;
        activeType = recentAlbum.activeType;
        album = recentAlbum.album;
        albumId = recentAlbum.albumId;
        artist = recentAlbum.artist;
        audioType = recentAlbum.audioType;
        audioId = recentAlbum.audioId;
        cover = recentAlbum.cover;
        filePath = recentAlbum.filePath;
        id = recentAlbum.id;
        isOnlineFile = recentAlbum.isOnlineFile;
        // Both name and nameFormat take the recent entry's name; the recent entry's own nameFormat
        // is not used.
        name = nameFormat = recentAlbum.name;
        preview = recentAlbum.preview;
        source = recentAlbum.source;
        copyright = recentAlbum.copyright;
        musician = recentAlbum.musician;
    }

    @Ignore
    public FavoriteAlbum(AudioEffectItem item) {
        // Effect items are online entries with audioType 1, so both isOnline and isOnlineType
        // return true for them.
        isOnlineFile = true;
        source = item.source;
        cover = item.cover;
        name = item.name;
        album = item.album;
        artist = item.artist;
        preview = item.preview;
        duration = item.duration;
        id = item.id;
        nameFormat = item.nameFormat;
        filePath = item.getFilePath();
        audioId = item.audioId;
        audioType = 1;
        activeType = item.getUnlockType();
        copyright = item.copyright;
        musician = item.musician;
    }

    @Ignore
    public FavoriteAlbum(StoreAudioInfo storeAudioInfo) {
        // Store audio is online but keeps audioType 0, and audioId takes the store id rather than
        // a separate audio id.
        isOnlineFile = true;
        source = storeAudioInfo.source;
        cover = storeAudioInfo.cover;
        name = storeAudioInfo.name;
        album = storeAudioInfo.album;
        artist = storeAudioInfo.artist;
        preview = storeAudioInfo.preview;
        duration = storeAudioInfo.duration;
        id = storeAudioInfo.id;
        nameFormat = storeAudioInfo.nameFormat;
        filePath = storeAudioInfo.getFilePath();
        audioId = storeAudioInfo.id;
        audioType = 0;
        activeType = storeAudioInfo.getUnlockType();
        copyright = storeAudioInfo.copyright;
        musician = storeAudioInfo.musician;
    }

    public long getAlbumId() {
        return albumId;
    }

    public String getAlbum() {
        return album;
    }

    public boolean isOnlineType() {
        return audioType == 1;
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

    public String getSource() {
        return source;
    }

    /**
     * True only for online entries whose file is not yet present at filePath; local and converted
     * entries always return false.
     */
    public boolean isDownloadNeeded() {
        return isOnlineFile && !FileUtils.isFileExists(filePath);
    }

    public boolean isOnline() {
        return isOnlineFile;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (!(obj instanceof FavoriteAlbum)) {
            return false;
        }
        // Online entries compare by source and others by file path. For example, two online
        // entries with the same source but different paths are equal.
        return isOnline() ? source.equals(((FavoriteAlbum)obj).source)
                : filePath.equals(((FavoriteAlbum)obj).filePath);
    }

    public String getAudioId() {
        return audioId;
    }

    public String getDuration() {
        return duration;
    }
}
