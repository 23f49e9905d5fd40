/*
 * Provides one process-wide Room database for converted audio entries, stored in ConvertAudio.db
 * at schema version 1 and built lazily under double-checked locking in getInstance.
 */
package com.jalralin.room;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.jalralin.room.dao.ConvertAudioDao;
import com.jalralin.room.entity.ConvertAudio;

@Database(entities = {ConvertAudio.class}, version = 1, exportSchema = false)
public abstract class ConvertAudioDatabase extends RoomDatabase {

    private static volatile ConvertAudioDatabase instance;

    public abstract ConvertAudioDao convertAudioDao();

    public static ConvertAudioDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (ConvertAudioDatabase.class) {
                if (instance == null) {
                    // No migrations are registered, so opening a file at an older version drops
                    // the table and recreates it empty.
                    instance = Room.databaseBuilder(
                            context.getApplicationContext(),
                            ConvertAudioDatabase.class,
                            "ConvertAudio.db"
                    ).fallbackToDestructiveMigration()
                            .build();
                }
            }
        }

        return instance;
    }

}
