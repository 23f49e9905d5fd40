/*
 * Room entity for the CONVERT_AUDIO table, holding one row per file path with that file's name and
 * duration text.
 */
package com.jalralin.room.entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

@Entity(tableName = "CONVERT_AUDIO")
public class ConvertAudio {
    /**
     * The file path is the primary key, so a second row with the same path collides with the
     * first.
     */
    @NonNull
    @PrimaryKey
    @ColumnInfo(name = "mFilePath")
    public String filePath;

    @ColumnInfo(name = "mFileName")
    public String fileName;

    @ColumnInfo(name = "mDuration")
    public String duration;

    public ConvertAudio() {}

    @Ignore
    public ConvertAudio(String filePath, String fileName, String duration) {
        this.filePath = filePath;
        this.fileName = fileName;
        this.duration = duration;
    }

    @NonNull
    public String getFilePath() {
        return filePath;
    }
}
