/*
 * Room access to the favorite_albums table: insert overwrites any row with a clashing key, delete
 * and update match by primary key and return changed-row counts, and the readers look up one album
 * by file path or by source, or load them all.
 */
package com.jalralin.room.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.jalralin.room.entity.FavoriteAlbum;

import java.util.List;

@Dao
public interface FavoriteAlbumDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insert(FavoriteAlbum album);

    @Delete()
    int delete(FavoriteAlbum album);

    @Update()
    int update(FavoriteAlbum album);

    @Query("SELECT * FROM favorite_albums WHERE mFilePath = :filePath LIMIT 1")
    FavoriteAlbum getByFilePath(String filePath);

    /**
     * LIMIT 1 means that when several albums share a source, only one of them comes back, with no
     * ORDER BY to choose which.
     */
    @Query("SELECT * FROM favorite_albums WHERE mSource = :source LIMIT 1")
    FavoriteAlbum getBySource(String source);

    @Query("SELECT * FROM FAVORITE_ALBUMS")
    List<FavoriteAlbum> getAll();

}
