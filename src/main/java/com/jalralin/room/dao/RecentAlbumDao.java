/*
 * Declares Room's data-access contract for the RECENT_ALBUMS table: read every row, insert with
 * replacement, delete or update one entity, and empty the table. RecentAlbumDaoImpl implements it.
 */
package com.jalralin.room.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.jalralin.room.entity.RecentAlbum;

import java.util.List;

@Dao
public interface RecentAlbumDao {
    @Query("SELECT * FROM RECENT_ALBUMS")
    List<RecentAlbum> getAllRecentAlbums();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insertRecentAlbum(RecentAlbum album);

    @Delete
    int deleteRecentAlbum(RecentAlbum album);

    @Query("DELETE FROM RECENT_ALBUMS")
    void clearRecentAlbums();

    @Update
    int updateRecentAlbum(RecentAlbum album);
}
