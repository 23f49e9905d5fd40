/*
 * Supplies the concrete RecentAudioEffectDatabase at schema version 1, holding the single
 * RECENT_AUDIO_EFFECT table with the same column layout as the recent-album table. It builds the
 * open helper whose callback creates, drops and checks that table, lists it with the invalidation
 * tracker, clears it on request and hands out one shared RecentAudioEffectDao. RoomOpenHelper
 * drives the delegate when the file opens: createAllTables for a new file, validateMigration after
 * an upgrade, then onOpen, which stores the connection and starts change tracking.
 */
package com.jalralin.room;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.jalralin.room.dao.RecentAudioEffectDao;
import com.jalralin.room.dao.RecentAudioEffectDaoImpl;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Caches one DAO per database object, built on first request.
 */
public final class RecentAudioEffectDatabase_Impl extends RecentAudioEffectDatabase {
  private volatile RecentAudioEffectDao _recentAudioEffectDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(1) declares schema version 1. The two trailing strings are the identity hash and
    // legacy hash that RoomOpenHelper compares with the stored value when an existing file opens.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // mFilePath is the NOT NULL primary key, so a given file path can appear only once. The
        // INTEGER columns reject null, and the other TEXT columns accept it. IF NOT EXISTS leaves
        // an existing table untouched.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `RECENT_AUDIO_EFFECT` (`mFilePath` TEXT NOT NULL, `mId` TEXT, `mSource` TEXT, `mCover` TEXT, `mName` TEXT, `mAlbum` TEXT, `mAlbumID` INTEGER NOT NULL, `mArtist` TEXT, `mPreview` TEXT, `mDuration` TEXT, `mNameFormat` TEXT, `mIsOnlineFile` INTEGER NOT NULL, `mAudioId` TEXT, `mAudioType` INTEGER NOT NULL, `mActiveType` INTEGER NOT NULL, `mCopyright` INTEGER NOT NULL, `mMusician` TEXT, PRIMARY KEY(`mFilePath`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Writes the schema identity into the row with the fixed id 42, replacing any earlier
        // value so the next open matches this schema.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"d2249419714174308a6c9d1b64c1f41f\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops only RECENT_AUDIO_EFFECT. room_master_table remains until createAllTables rewrites
        // its hash row.
        _db.execSQL("DROP TABLE IF EXISTS `RECENT_AUDIO_EFFECT`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Calls each registered callback's onCreate in order. The null check skips this when no
        // list was set.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Assigning the connection and initialising invalidation tracking come before the user
        // callbacks, so those callbacks see a usable, tracked database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Expected shape of RECENT_AUDIO_EFFECT: 17 columns, no foreign keys and no indices. Each
        // Column records its name, SQLite type, not-null flag and primary-key position.
        final HashMap<String, TableInfo.Column> _columnsRecentAudioEffect = new HashMap<String, TableInfo.Column>(17);
        // Key position 1 marks mFilePath as the sole primary-key column. 0 on every other column
        // keeps it out of the key.
        _columnsRecentAudioEffect.put("mFilePath", new TableInfo.Column("mFilePath", "TEXT", true, 1));
        _columnsRecentAudioEffect.put("mId", new TableInfo.Column("mId", "TEXT", false, 0));
        _columnsRecentAudioEffect.put("mSource", new TableInfo.Column("mSource", "TEXT", false, 0));
        _columnsRecentAudioEffect.put("mCover", new TableInfo.Column("mCover", "TEXT", false, 0));
        _columnsRecentAudioEffect.put("mName", new TableInfo.Column("mName", "TEXT", false, 0));
        _columnsRecentAudioEffect.put("mAlbum", new TableInfo.Column("mAlbum", "TEXT", false, 0));
        _columnsRecentAudioEffect.put("mAlbumID", new TableInfo.Column("mAlbumID", "INTEGER", true, 0));
        _columnsRecentAudioEffect.put("mArtist", new TableInfo.Column("mArtist", "TEXT", false, 0));
        _columnsRecentAudioEffect.put("mPreview", new TableInfo.Column("mPreview", "TEXT", false, 0));
        _columnsRecentAudioEffect.put("mDuration", new TableInfo.Column("mDuration", "TEXT", false, 0));
        _columnsRecentAudioEffect.put("mNameFormat", new TableInfo.Column("mNameFormat", "TEXT", false, 0));
        _columnsRecentAudioEffect.put("mIsOnlineFile", new TableInfo.Column("mIsOnlineFile", "INTEGER", true, 0));
        _columnsRecentAudioEffect.put("mAudioId", new TableInfo.Column("mAudioId", "TEXT", false, 0));
        _columnsRecentAudioEffect.put("mAudioType", new TableInfo.Column("mAudioType", "INTEGER", true, 0));
        _columnsRecentAudioEffect.put("mActiveType", new TableInfo.Column("mActiveType", "INTEGER", true, 0));
        _columnsRecentAudioEffect.put("mCopyright", new TableInfo.Column("mCopyright", "INTEGER", true, 0));
        _columnsRecentAudioEffect.put("mMusician", new TableInfo.Column("mMusician", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRecentAudioEffect = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRecentAudioEffect = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRecentAudioEffect = new TableInfo("RECENT_AUDIO_EFFECT", _columnsRecentAudioEffect, _foreignKeysRecentAudioEffect, _indicesRecentAudioEffect);
        // Reads the actual table structure from the file. Any mismatch in columns, types,
        // nullability, keys or indices stops the open with an IllegalStateException showing the
        // expected and found shapes.
        final TableInfo _existingRecentAudioEffect = TableInfo.read(_db, "RECENT_AUDIO_EFFECT");
        if (!_infoRecentAudioEffect.equals(_existingRecentAudioEffect)) {
          throw new IllegalStateException("Migration didn't properly handle RECENT_AUDIO_EFFECT(com.jalralin.room.enity.RecentAudioEffect).\n"
                  + " Expected:\n" + _infoRecentAudioEffect + "\n"
                  + " Found:\n" + _existingRecentAudioEffect);
        }
      }
    }, "d2249419714174308a6c9d1b64c1f41f", "7e85dd162ca5d218b5d8d0e0faaf6bbe");
    // Reuses the context and file name from Room's configuration and installs the callback above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The configured factory decides which concrete SQLite open helper backs this database.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // RECENT_AUDIO_EFFECT is the one table whose changes this tracker reports to observers.
    return new InvalidationTracker(this, "RECENT_AUDIO_EFFECT");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread, since clearing, checkpointing and VACUUM block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Deleting inside a transaction means a failure before setTransactionSuccessful is rolled
      // back by endTransaction in the finally block.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `RECENT_AUDIO_EFFECT`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Once the transaction has ended, a full WAL checkpoint moves logged pages into the main
      // file and VACUUM compacts it. VACUUM runs only when no outer transaction is open, because
      // SQLite rejects it inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public RecentAudioEffectDao getRecentAudioEffectDao() {
    // Returns without locking once the DAO exists. The volatile field makes another thread's
    // assignment visible.
    if (_recentAudioEffectDao != null) {
      return _recentAudioEffectDao;
    } else {
      // The second null check under this object's lock ensures concurrent first callers share one
      // RecentAudioEffectDaoImpl.
      synchronized(this) {
        if(_recentAudioEffectDao == null) {
          _recentAudioEffectDao = new RecentAudioEffectDaoImpl(this);
        }
        return _recentAudioEffectDao;
      }
    }
  }
}
