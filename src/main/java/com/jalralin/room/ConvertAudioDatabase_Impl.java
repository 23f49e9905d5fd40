/*
 * Implements ConvertAudioDatabase for Room's runtime with a single CONVERT_AUDIO table of three
 * columns keyed by mFilePath. createOpenHelper gives Room a delegate that creates, drops and
 * checks that table at version 1, and onOpen hands the database to the invalidation tracker before
 * user callbacks run. clearAllTables deletes all rows off the main thread and compacts the file,
 * and convertAudioDao creates one DAO lazily.
 */
package com.jalralin.room;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.jalralin.room.dao.ConvertAudioDao;
import com.jalralin.room.dao.ConvertAudioDaoImpl;

import java.util.HashMap;
import java.util.HashSet;

public final class ConvertAudioDatabase_Impl extends ConvertAudioDatabase {
  private volatile ConvertAudioDao convertAudioDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Version 1 and the first hash must agree with the @Database annotation and with the hash
    // stored by createAllTables; RoomOpenHelper compares them on open.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Only mFilePath is NOT NULL, because it is the primary key; file name and duration are
        // stored as nullable text.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `CONVERT_AUDIO` (`mFilePath` TEXT NOT NULL, `mFileName` TEXT, `mDuration` TEXT, PRIMARY KEY(`mFilePath`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"22484a61a35ec8e66025c7ba9ebd9c7d\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Called on a destructive fallback, before createAllTables runs again.
        _db.execSQL("DROP TABLE IF EXISTS `CONVERT_AUDIO`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Forwards the first-creation event to the callbacks registered on the builder, in
        // registration order.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The tracker needs this database before the callbacks run, so that later writes can
        // notify observers of CONVERT_AUDIO.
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
        // Each entry gives name, type, not-null flag and primary-key position. TableInfo.read must
        // produce an equal description, or opening fails with both schemas printed.
        final HashMap<String, TableInfo.Column> _columnsConvertAudio = new HashMap<String, TableInfo.Column>(3);
        _columnsConvertAudio.put("mFilePath", new TableInfo.Column("mFilePath", "TEXT", true, 1));
        _columnsConvertAudio.put("mFileName", new TableInfo.Column("mFileName", "TEXT", false, 0));
        _columnsConvertAudio.put("mDuration", new TableInfo.Column("mDuration", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysConvertAudio = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesConvertAudio = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoConvertAudio = new TableInfo("CONVERT_AUDIO", _columnsConvertAudio, _foreignKeysConvertAudio, _indicesConvertAudio);
        final TableInfo _existingConvertAudio = TableInfo.read(_db, "CONVERT_AUDIO");
        if (! _infoConvertAudio.equals(_existingConvertAudio)) {
          throw new IllegalStateException("Migration didn't properly handle CONVERT_AUDIO(com.jalralin.room.enity.ConvertAudio).\n"
                  + " Expected:\n" + _infoConvertAudio + "\n"
                  + " Found:\n" + _existingConvertAudio);
        }
      }
    }, "22484a61a35ec8e66025c7ba9ebd9c7d", "f2936b764a70d758abc7ec63f05d3d71");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Observers of CONVERT_AUDIO queries learn about writes through this tracker.
    return new InvalidationTracker(this, "CONVERT_AUDIO");
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // Rows are deleted inside a transaction; endTransaction in the finally block commits only if
      // setTransactionSuccessful was reached.
      _db.execSQL("DELETE FROM `CONVERT_AUDIO`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint and then VACUUM reclaim the file space; VACUUM is skipped while a
      // transaction is still open, because SQLite rejects it there.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public ConvertAudioDao convertAudioDao() {
    // Lock-free fast path after the first call; the synchronized recheck keeps two threads from
    // each building a ConvertAudioDaoImpl.
    if (convertAudioDao != null) {
      return convertAudioDao;
    } else {
      synchronized(this) {
        if(convertAudioDao == null) {
          convertAudioDao = new ConvertAudioDaoImpl(this);
        }
        return convertAudioDao;
      }
    }
  }
}
