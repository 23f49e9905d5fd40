/*
 * Declares the database holding RecentAudioEffect rows at schema version 1 and keeps a single
 * process-wide instance of it. Callers reach the table through that instance's DAO.
 */
package com.jalralin.room;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.jalralin.room.dao.RecentAudioEffectDao;
import com.jalralin.room.entity.RecentAudioEffect;

/**
 * exportSchema = false means no schema file is written during the build.
 */
@Database(entities = {RecentAudioEffect.class}, version = 1, exportSchema = false)
public abstract class RecentAudioEffectDatabase extends RoomDatabase {

    private static volatile RecentAudioEffectDatabase instance;

    public static RecentAudioEffectDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (RecentAudioEffectDatabase.class) {
                if (instance == null) {
                    // Built on the application context, so the database never holds on to the
                    // caller's activity. fallbackToDestructiveMigration drops and recreates the
                    // table, losing saved effects, when no migration path covers the stored
                    // version, instead of failing the open.
                    instance = Room.databaseBuilder(context.getApplicationContext(),
                            RecentAudioEffectDatabase.class, "RecentAudioEffect.db").fallbackToDestructiveMigration().build();
                }
            }
        }
        return instance;
    }

    public abstract RecentAudioEffectDao getRecentAudioEffectDao();
}
