/*
 * Declares Room queries for the RECENT_AUDIO_EFFECT table: list every row, count rows, and insert
 * one row with replacement on conflict.
 */
package com.jalralin.room.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.jalralin.room.entity.RecentAudioEffect;

import java.util.List;

@Dao
public interface RecentAudioEffectDao {
    @Query("SELECT * FROM RECENT_AUDIO_EFFECT")
    List<RecentAudioEffect> getAllRecentAudioEffects();

    /**
     * count(mFilePath) counts only rows whose mFilePath is not NULL.
     */
    @Query("SELECT count(mFilePath) FROM RECENT_AUDIO_EFFECT")
    int countRecentAudioEffects();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insertRecentAudioEffect(RecentAudioEffect recentAudioEffect);
}
