/*
 * A plain holder for one audio file's MediaStore values. Setters fill it and getters read it back,
 * with getFilePath and getFileName returning the same fields as getPath and getName. id has no
 * setter here, so it keeps its default of 0.
 */
package com.jalralin.instashot.data;

/**
 * One local audio file found in the MediaStore by AudioFileProvider.
 */
public class AudioFileInfo {
    private long id;
    private String path;
    private String displayName;
    private int type;
    private long dateModified;
    /**
     * As the MediaStore gives it, in milliseconds.
     */
    private long duration;
    private String album;
    private String artist;
    private long albumId;

    /**
     * Nothing in this class assigns id, so this returns 0.
     */
    public long getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Same as getPath.
     */
    public String getFilePath() {
        return path;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * The display name, e.g. "song.mp3".
     */
    public String getName() {
        return displayName;
    }

    /**
     * Same as getName.
     */
    public String getFileName() {
        return displayName;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setDateModified(long dateModified) {
        this.dateModified = dateModified;
    }

    /**
     * The value is returned exactly as stored by setDuration; nothing converts it to another unit.
     */
    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public long getAlbumId() {
        return albumId;
    }

    /**
     * The value is stored as given, with no check against the MediaStore.
     */
    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }
}
