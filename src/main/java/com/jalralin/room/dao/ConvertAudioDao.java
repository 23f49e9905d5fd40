/*
 * Room access to the CONVERT_AUDIO table: insert overwrites any row with a clashing key and
 * returns its row id, delete and update match by primary key and return changed-row counts, and
 * getAll reads every row.
 */
package com.jalralin.room.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.jalralin.room.entity.ConvertAudio;

import java.util.List;

@Dao
public interface ConvertAudioDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insert(ConvertAudio convertAudio);

    @Delete()
    int delete(ConvertAudio convertAudio);

    @Update()
    int update(ConvertAudio convertAudio);

    @Query("SELECT * FROM CONVERT_AUDIO")
    List<ConvertAudio> getAll();

}
