/*
 * Provides one process-wide Room database for favorite albums, stored in Album.db at schema
 * version 4. getInstance builds it lazily. Files at version 1, 2 or 3 are upgraded step by step by
 * adding columns, and a version with no migration path is dropped and recreated empty.
 */
package com.jalralin.room;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.jalralin.room.dao.FavoriteAlbumDao;
import com.jalralin.room.entity.FavoriteAlbum;

@Database(entities = {FavoriteAlbum.class}, version = 4, exportSchema = false)
public abstract class AlbumDatabase extends RoomDatabase {

    // volatile lets the double-checked locking in getInstance publish a fully built instance to
    // other threads.
    private static volatile AlbumDatabase instance;
    private static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // SQLite gives VARCHAR columns TEXT affinity, which matches the TEXT type the
            // generated schema check expects.
            database.execSQL("ALTER TABLE favorite_albums ADD mAudioId VARCHAR(50)");
            // A NOT NULL column added to existing rows needs a DEFAULT, so mAudioType starts at 0
            // and mActiveType starts at 1.
            database.execSQL("ALTER TABLE favorite_albums ADD mAudioType INTEGER NOT NULL DEFAULT 0");
            database.execSQL("ALTER TABLE favorite_albums ADD mActiveType INTEGER NOT NULL DEFAULT 1");
        }
    };

    private static final Migration MIGRATION_2_3 = new Migration(2, 3) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE favorite_albums ADD mCopyright INTEGER NOT NULL DEFAULT 0");
        }
    };

    private static final Migration MIGRATION_3_4 = new Migration(3, 4) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("ALTER TABLE favorite_albums ADD mMusician VARCHAR(50)");
        }
    };

    public abstract FavoriteAlbumDao albumDao();

    public static AlbumDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (AlbumDatabase.class) {
                if (instance == null) {
                    // Uses the application context, so the singleton holds no reference to an
                    // activity or another shorter-lived context.
                    instance = Room.databaseBuilder(
                            context.getApplicationContext(),
                            AlbumDatabase.class,
                            "Album.db"
                    ).fallbackToDestructiveMigration()
                            .addMigrations(MIGRATION_1_2)
                            .addMigrations(MIGRATION_2_3)
                            .addMigrations(MIGRATION_3_4)
                            .build();
                }
            }
        }

        return instance;
    }

}
