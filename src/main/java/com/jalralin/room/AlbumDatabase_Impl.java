/*
 * Implements AlbumDatabase for Room's runtime. createOpenHelper wires up a RoomOpenHelper whose
 * delegate creates, drops and validates the FAVORITE_ALBUMS table at version 4. Room calls
 * createAllTables for a new file, validateMigration after the migrations from AlbumDatabase run,
 * and onOpen on each open, which hands the database to the invalidation tracker before user
 * callbacks run. clearAllTables empties the table and compacts the file, and the DAO is created
 * lazily once per database.
 */
package com.jalralin.room;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.jalralin.room.dao.FavoriteAlbumDao;
import com.jalralin.room.dao.FavoriteAlbumDaoImpl;

import java.util.HashMap;
import java.util.HashSet;

public final class AlbumDatabase_Impl extends AlbumDatabase {
  private volatile FavoriteAlbumDao albumDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate version 4 must equal the @Database version, and the first hash string must
    // equal the one written into room_master_table; otherwise RoomOpenHelper rejects the file on
    // open.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(4) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // mFilePath is the primary key. A file created here gets all 17 columns at once, while
        // older files gain the later columns through the migrations.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `FAVORITE_ALBUMS` (`mFilePath` TEXT NOT NULL, `mId` TEXT, `mSource` TEXT, `mCover` TEXT, `mName` TEXT, `mAlbum` TEXT, `mAlbumID` INTEGER NOT NULL, `mArtist` TEXT, `mPreview` TEXT, `mDuration` TEXT, `mNameFormat` TEXT, `mIsOnlineFile` INTEGER NOT NULL, `mAudioId` TEXT, `mAudioType` INTEGER NOT NULL, `mActiveType` INTEGER NOT NULL, `mCopyright` INTEGER NOT NULL, `mMusician` TEXT, PRIMARY KEY(`mFilePath`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row id 42 holds the identity hash that RoomOpenHelper compares on every open.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"4ff6b1f81e8460c4e01e58fdcc85462e\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Used when a destructive fallback drops the table before createAllTables recreates it.
        _db.execSQL("DROP TABLE IF EXISTS `FAVORITE_ALBUMS`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase and the invalidation tracker are set before the callbacks run, so callbacks
        // work against an initialized database.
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
        // Each entry gives the column name, declared type, not-null flag and primary-key position;
        // position 1 marks mFilePath as the only key column, and 0 means the column is not part of
        // the key.
        final HashMap<String, TableInfo.Column> _columnsFavoriteAlbums = new HashMap<String, TableInfo.Column>(17);
        _columnsFavoriteAlbums.put("mFilePath", new TableInfo.Column("mFilePath", "TEXT", true, 1));
        _columnsFavoriteAlbums.put("mId", new TableInfo.Column("mId", "TEXT", false, 0));
        _columnsFavoriteAlbums.put("mSource", new TableInfo.Column("mSource", "TEXT", false, 0));
        _columnsFavoriteAlbums.put("mCover", new TableInfo.Column("mCover", "TEXT", false, 0));
        _columnsFavoriteAlbums.put("mName", new TableInfo.Column("mName", "TEXT", false, 0));
        _columnsFavoriteAlbums.put("mAlbum", new TableInfo.Column("mAlbum", "TEXT", false, 0));
        _columnsFavoriteAlbums.put("mAlbumID", new TableInfo.Column("mAlbumID", "INTEGER", true, 0));
        _columnsFavoriteAlbums.put("mArtist", new TableInfo.Column("mArtist", "TEXT", false, 0));
        _columnsFavoriteAlbums.put("mPreview", new TableInfo.Column("mPreview", "TEXT", false, 0));
        _columnsFavoriteAlbums.put("mDuration", new TableInfo.Column("mDuration", "TEXT", false, 0));
        _columnsFavoriteAlbums.put("mNameFormat", new TableInfo.Column("mNameFormat", "TEXT", false, 0));
        _columnsFavoriteAlbums.put("mIsOnlineFile", new TableInfo.Column("mIsOnlineFile", "INTEGER", true, 0));
        _columnsFavoriteAlbums.put("mAudioId", new TableInfo.Column("mAudioId", "TEXT", false, 0));
        _columnsFavoriteAlbums.put("mAudioType", new TableInfo.Column("mAudioType", "INTEGER", true, 0));
        _columnsFavoriteAlbums.put("mActiveType", new TableInfo.Column("mActiveType", "INTEGER", true, 0));
        _columnsFavoriteAlbums.put("mCopyright", new TableInfo.Column("mCopyright", "INTEGER", true, 0));
        _columnsFavoriteAlbums.put("mMusician", new TableInfo.Column("mMusician", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFavoriteAlbums = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFavoriteAlbums = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFavoriteAlbums = new TableInfo("FAVORITE_ALBUMS", _columnsFavoriteAlbums, _foreignKeysFavoriteAlbums, _indicesFavoriteAlbums);
        final TableInfo _existingFavoriteAlbums = TableInfo.read(_db, "FAVORITE_ALBUMS");
        // Any mismatch, such as a migration that left a NOT NULL column nullable, fails the open
        // and prints both schemas in the message.
        if (! _infoFavoriteAlbums.equals(_existingFavoriteAlbums)) {
          throw new IllegalStateException("Migration didn't properly handle FAVORITE_ALBUMS(com.jalralin.room.enity.Album).\n"
                  + " Expected:\n" + _infoFavoriteAlbums + "\n"
                  + " Found:\n" + _existingFavoriteAlbums);
        }
      }
    }, "4ff6b1f81e8460c4e01e58fdcc85462e", "ddfff0b8bd83f068cf4e23b51321b88b");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Registers FAVORITE_ALBUMS so that observers of queries on it are notified after writes.
    return new InvalidationTracker(this, "FAVORITE_ALBUMS");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread, because the method blocks on a write transaction and a vacuum.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `FAVORITE_ALBUMS`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint runs after the transaction ends, so the deletion is flushed from the WAL
      // before VACUUM rebuilds the file.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction, so it is skipped while an outer transaction is
      // still open on this connection.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public FavoriteAlbumDao albumDao() {
    // Double-checked locking: the common path returns without locking, and the synchronized
    // recheck makes concurrent first calls share one FavoriteAlbumDaoImpl.
    if (albumDao != null) {
      return albumDao;
    } else {
      synchronized(this) {
        if(albumDao == null) {
          albumDao = new FavoriteAlbumDaoImpl(this);
        }
        return albumDao;
      }
    }
  }
}
