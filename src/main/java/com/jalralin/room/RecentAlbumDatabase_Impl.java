/*
 * Supplies the concrete RecentAlbumDatabase at schema version 2, holding the single RECENT_ALBUMS
 * table. It builds the SQLite open helper whose RoomOpenHelper callback creates, drops and checks
 * that table, registers it with the invalidation tracker, empties it on request and hands out one
 * shared RecentAlbumDao. On open, RoomOpenHelper runs createAllTables for a new file or
 * validateMigration after an upgrade. onOpen then records the connection and starts change
 * tracking before any user callbacks run.
 */
package com.jalralin.room;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.jalralin.room.dao.RecentAlbumDao;
import com.jalralin.room.dao.RecentAlbumDaoImpl;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Each database object holds at most one DAO, created on first request.
 */
public final class RecentAlbumDatabase_Impl extends RecentAlbumDatabase {
  private volatile RecentAlbumDao _recentAlbumDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(2) declares schema version 2. The two strings after the delegate are the identity
    // hash and the legacy hash, which RoomOpenHelper compares with the value stored in an existing
    // file on open.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // mFilePath is the NOT NULL primary key, so each file path has at most one row. The
        // INTEGER columns reject null, while the TEXT columns other than the key accept it. IF NOT
        // EXISTS makes running this on an existing table a no-op.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `RECENT_ALBUMS` (`mFilePath` TEXT NOT NULL, `mId` TEXT, `mSource` TEXT, `mCover` TEXT, `mName` TEXT, `mAlbum` TEXT, `mAlbumID` INTEGER NOT NULL, `mArtist` TEXT, `mPreview` TEXT, `mDuration` TEXT, `mNameFormat` TEXT, `mIsOnlineFile` INTEGER NOT NULL, `mAudioId` TEXT, `mAudioType` INTEGER NOT NULL, `mActiveType` INTEGER NOT NULL, `mCopyright` INTEGER NOT NULL, `mMusician` TEXT, PRIMARY KEY(`mFilePath`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Stores the schema identity in the row with the fixed id 42. INSERT OR REPLACE overwrites
        // any earlier hash, so the next open sees this schema's value.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"4124763d7fca49dbd751cfac956f4783\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops only RECENT_ALBUMS. room_master_table remains, and its hash row is overwritten
        // when createAllTables runs again.
        _db.execSQL("DROP TABLE IF EXISTS `RECENT_ALBUMS`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Passes creation to each registered callback in list order. The null check skips the loop
        // when no callback list was set.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The connection is stored and invalidation tracking is initialised before the user
        // callbacks run, so those callbacks already work against a tracked, assigned database.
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
        // Expected shape of RECENT_ALBUMS: 17 columns, no foreign keys and no indices. Each Column
        // takes its name, SQLite type, not-null flag and primary-key position.
        final HashMap<String, TableInfo.Column> _columnsRecentAlbums = new HashMap<String, TableInfo.Column>(17);
        // Position 1 makes mFilePath the first and only key column. Every other column passes 0,
        // meaning it is not part of the key.
        _columnsRecentAlbums.put("mFilePath", new TableInfo.Column("mFilePath", "TEXT", true, 1));
        _columnsRecentAlbums.put("mId", new TableInfo.Column("mId", "TEXT", false, 0));
        _columnsRecentAlbums.put("mSource", new TableInfo.Column("mSource", "TEXT", false, 0));
        _columnsRecentAlbums.put("mCover", new TableInfo.Column("mCover", "TEXT", false, 0));
        _columnsRecentAlbums.put("mName", new TableInfo.Column("mName", "TEXT", false, 0));
        _columnsRecentAlbums.put("mAlbum", new TableInfo.Column("mAlbum", "TEXT", false, 0));
        _columnsRecentAlbums.put("mAlbumID", new TableInfo.Column("mAlbumID", "INTEGER", true, 0));
        _columnsRecentAlbums.put("mArtist", new TableInfo.Column("mArtist", "TEXT", false, 0));
        _columnsRecentAlbums.put("mPreview", new TableInfo.Column("mPreview", "TEXT", false, 0));
        _columnsRecentAlbums.put("mDuration", new TableInfo.Column("mDuration", "TEXT", false, 0));
        _columnsRecentAlbums.put("mNameFormat", new TableInfo.Column("mNameFormat", "TEXT", false, 0));
        _columnsRecentAlbums.put("mIsOnlineFile", new TableInfo.Column("mIsOnlineFile", "INTEGER", true, 0));
        _columnsRecentAlbums.put("mAudioId", new TableInfo.Column("mAudioId", "TEXT", false, 0));
        _columnsRecentAlbums.put("mAudioType", new TableInfo.Column("mAudioType", "INTEGER", true, 0));
        _columnsRecentAlbums.put("mActiveType", new TableInfo.Column("mActiveType", "INTEGER", true, 0));
        _columnsRecentAlbums.put("mCopyright", new TableInfo.Column("mCopyright", "INTEGER", true, 0));
        _columnsRecentAlbums.put("mMusician", new TableInfo.Column("mMusician", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRecentAlbums = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRecentAlbums = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRecentAlbums = new TableInfo("RECENT_ALBUMS", _columnsRecentAlbums, _foreignKeysRecentAlbums, _indicesRecentAlbums);
        // Reads the live table's structure from the file. Any difference from the expected
        // columns, types, nullability, keys or indices aborts the open with an
        // IllegalStateException that prints both shapes.
        final TableInfo _existingRecentAlbums = TableInfo.read(_db, "RECENT_ALBUMS");
        if (!_infoRecentAlbums.equals(_existingRecentAlbums)) {
          throw new IllegalStateException("Migration didn't properly handle RECENT_ALBUMS(com.jalralin.room.enity.RecentAlbum).\n"
                  + " Expected:\n" + _infoRecentAlbums + "\n"
                  + " Found:\n" + _existingRecentAlbums);
        }
      }
    }, "4124763d7fca49dbd751cfac956f4783", "5c00853bf3aee8f852e316f0f073dc87");
    // The helper configuration reuses the context and file name from Room's configuration and
    // attaches the callback built above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory supplied in the configuration decides which SQLite open helper implementation is
    // used.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Registers RECENT_ALBUMS as the one table whose writes are reported to observers of this
    // database.
    return new InvalidationTracker(this, "RECENT_ALBUMS");
  }

  @Override
  public void clearAllTables() {
    // Refuses to run on the main thread, because the delete, checkpoint and VACUUM below all
    // block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The delete runs in a transaction. If setTransactionSuccessful is not reached,
      // endTransaction in the finally block rolls it back.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `RECENT_ALBUMS`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint writes logged pages back to the main
      // file, and VACUUM then compacts it. VACUUM is skipped while an outer transaction is still
      // open, since SQLite refuses it inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public RecentAlbumDao recentAlbumDao() {
    // Lock-free path once the DAO exists. The volatile field makes an instance published by
    // another thread visible here.
    if (_recentAlbumDao != null) {
      return _recentAlbumDao;
    } else {
      // Re-checks under this database's own lock, so concurrent first callers all get the same
      // RecentAlbumDaoImpl.
      synchronized(this) {
        if(_recentAlbumDao == null) {
          _recentAlbumDao = new RecentAlbumDaoImpl(this);
        }
        return _recentAlbumDao;
      }
    }
  }
}
