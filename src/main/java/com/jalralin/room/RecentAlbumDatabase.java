/*
 * Provides one process-wide Room database for recently used albums, stored in RecentAlbum.db at
 * schema version 2 and built lazily in getInstance. A version 1 file keeps its rows and gains a
 * mMusician column; an older version without a migration is dropped and recreated empty.
 */
package com.jalralin.room;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.jalralin.room.dao.RecentAlbumDao;
import com.jalralin.room.entity.RecentAlbum;

@Database(entities = {RecentAlbum.class}, version = 2, exportSchema = false)
public abstract class RecentAlbumDatabase extends RoomDatabase {

    // volatile is needed for the double-checked locking below to publish a fully built database.
    private static volatile RecentAlbumDatabase instance;
    private static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // The new column is nullable, so existing rows need no default and read back with
            // mMusician null.
            database.execSQL("ALTER TABLE recent_albums ADD mMusician VARCHAR(50)");
        }
    };
    public abstract RecentAlbumDao recentAlbumDao();

    public static RecentAlbumDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (RecentAlbumDatabase.class) {
                if (instance == null) {
                    instance = Room.databaseBuilder(
                            context.getApplicationContext(),
                            RecentAlbumDatabase.class,
                            "RecentAlbum.db"
                    ).fallbackToDestructiveMigration()
                            .addMigrations(MIGRATION_1_2)
                            .build();
                }
            }
        }

        return instance;
    }

}
