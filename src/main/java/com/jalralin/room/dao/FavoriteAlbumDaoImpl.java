/*
 * Maps FavoriteAlbum fields to and from the favorite_albums table, whose rows are matched on
 * mFilePath. The constructor builds three adapters that share one database: an INSERT OR REPLACE
 * writer, and a delete and an update that both match on mFilePath. insert, delete and update each
 * run their adapter inside a transaction, so a write that throws is rolled back. The three readers
 * bind one argument or none to a pooled RoomSQLiteQuery, copy each cursor row field by field into
 * a new FavoriteAlbum, and close the cursor and release the statement in a finally block.
 */
package com.jalralin.room.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.jalralin.room.entity.FavoriteAlbum;

import java.util.ArrayList;
import java.util.List;

public final class FavoriteAlbumDaoImpl implements FavoriteAlbumDao {
  /**
   * Every adapter and query in this class runs against this database.
   */
  private final RoomDatabase __db;

  /**
   * Writes a whole album and replaces any existing row with the same key.
   */
  private final EntityInsertionAdapter<FavoriteAlbum> __insertionAdapterOfFavoriteAlbum;

  /**
   * Removes the row whose mFilePath equals the album's filePath.
   */
  private final EntityDeletionOrUpdateAdapter<FavoriteAlbum> __deletionAdapterOfFavoriteAlbum;

  /**
   * Rewrites every column of the row whose mFilePath equals the album's filePath.
   */
  private final EntityDeletionOrUpdateAdapter<FavoriteAlbum> __updateAdapterOfFavoriteAlbum;

  public FavoriteAlbumDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFavoriteAlbum = new EntityInsertionAdapter<FavoriteAlbum>(__db) {
      @Override
      public String createQuery() {
        // The 17 column names and the 17 placeholders must stay in the same order as the bind
        // indices below, so adding a field means changing all three together. OR REPLACE drops an
        // existing row with the same key before inserting, so a second insert for the same
        // filePath overwrites the first instead of failing.
        return "INSERT OR REPLACE INTO `FAVORITE_ALBUMS`(`mFilePath`,`mId`,`mSource`,`mCover`,`mName`,`mAlbum`,`mAlbumID`,`mArtist`,`mPreview`,`mDuration`,`mNameFormat`,`mIsOnlineFile`,`mAudioId`,`mAudioType`,`mActiveType`,`mCopyright`,`mMusician`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FavoriteAlbum value) {
        // Nullable String fields are bound as SQL NULL when null, because bindString does not
        // accept a null value.
        if (value.filePath == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.filePath);
        }
        if (value.id == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.id);
        }
        if (value.source == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.source);
        }
        if (value.cover == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.cover);
        }
        if (value.name == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.name);
        }
        if (value.album == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.album);
        }
        // albumId is a primitive long, so it is bound directly with no null check.
        stmt.bindLong(7, value.albumId);
        if (value.artist == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.artist);
        }
        if (value.preview == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.preview);
        }
        if (value.duration == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.duration);
        }
        if (value.nameFormat == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.nameFormat);
        }
        final int _tmp;
        // SQLite has no boolean type, so the flag is stored as 1 for true and 0 for false.
        _tmp = value.isOnlineFile ? 1 : 0;
        stmt.bindLong(12, _tmp);
        if (value.audioId == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.audioId);
        }
        // audioType and activeType are ints, bound as longs at positions 14 and 15.
        stmt.bindLong(14, value.audioType);
        stmt.bindLong(15, value.activeType);
        final int _tmp_1;
        _tmp_1 = value.copyright ? 1 : 0;
        stmt.bindLong(16, _tmp_1);
        if (value.musician == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.musician);
        }
      }
    };
    // The single placeholder is the key, so only filePath matters to a delete; every other field
    // of the album is ignored.
    this.__deletionAdapterOfFavoriteAlbum = new EntityDeletionOrUpdateAdapter<FavoriteAlbum>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `FAVORITE_ALBUMS` WHERE `mFilePath` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FavoriteAlbum value) {
        // In SQL, mFilePath = NULL is never true, so deleting an album whose filePath is null
        // removes nothing and returns 0.
        if (value.filePath == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.filePath);
        }
      }
    };
    this.__updateAdapterOfFavoriteAlbum = new EntityDeletionOrUpdateAdapter<FavoriteAlbum>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation fail the statement instead of replacing another
        // row. The WHERE clause reuses the current filePath, so an update cannot move a row to a
        // new path.
        return "UPDATE OR ABORT `FAVORITE_ALBUMS` SET `mFilePath` = ?,`mId` = ?,`mSource` = ?,`mCover` = ?,`mName` = ?,`mAlbum` = ?,`mAlbumID` = ?,`mArtist` = ?,`mPreview` = ?,`mDuration` = ?,`mNameFormat` = ?,`mIsOnlineFile` = ?,`mAudioId` = ?,`mAudioType` = ?,`mActiveType` = ?,`mCopyright` = ?,`mMusician` = ? WHERE `mFilePath` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FavoriteAlbum value) {
        // Positions 1 to 17 are bound exactly as in the insert adapter, and both blocks must
        // change together.
        if (value.filePath == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.filePath);
        }
        if (value.id == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.id);
        }
        if (value.source == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.source);
        }
        if (value.cover == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.cover);
        }
        if (value.name == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.name);
        }
        if (value.album == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.album);
        }
        stmt.bindLong(7, value.albumId);
        if (value.artist == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.artist);
        }
        if (value.preview == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.preview);
        }
        if (value.duration == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.duration);
        }
        if (value.nameFormat == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.nameFormat);
        }
        final int _tmp;
        _tmp = value.isOnlineFile ? 1 : 0;
        stmt.bindLong(12, _tmp);
        if (value.audioId == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.audioId);
        }
        stmt.bindLong(14, value.audioType);
        stmt.bindLong(15, value.activeType);
        final int _tmp_1;
        _tmp_1 = value.copyright ? 1 : 0;
        stmt.bindLong(16, _tmp_1);
        if (value.musician == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.musician);
        }
        // Position 18 fills the WHERE clause with the same filePath as position 1. For example, if
        // an album stored under path A has its filePath set to B before update is called, the
        // statement looks for B, changes nothing, and returns 0, leaving the row for A untouched.
        if (value.filePath == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.filePath);
        }
      }
    };
    // Prepared statements that are created but not kept
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM FAVORITE_ALBUMS";
        return _query;
      }
    };
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM FAVORITE_ALBUMS WHERE mFilePath = ?";
        return _query;
      }
    };
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM FAVORITE_ALBUMS WHERE mSource = ?";
        return _query;
      }
    };
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "Update FAVORITE_ALBUMS SET mFilePath = ? WHERE mFilePath = ?";
        return _query;
      }
    };
  }

  @Override
  public long insert(final FavoriteAlbum album) {
    // Wrapping the write in a transaction means a failure inside the adapter leaves the table
    // unchanged.
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfFavoriteAlbum.insertAndReturnId(album);
      // Marking success before the return lets the finally block commit; if the adapter throws,
      // this line is skipped and endTransaction rolls the write back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(final FavoriteAlbum album) {
    __db.beginTransaction();
    try {
      // handle returns the number of rows deleted: 0 when no row has this filePath, and at most 1
      // when filePath is the table's key.
      int _total = __deletionAdapterOfFavoriteAlbum.handle(album);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(final FavoriteAlbum album) {
    __db.beginTransaction();
    try {
      // Returns 0 when no row matches the album's current filePath, so the caller can tell that
      // nothing was written.
      int _total = __updateAdapterOfFavoriteAlbum.handle(album);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public FavoriteAlbum getByFilePath(final String filePath) {
    final String _sql = "SELECT * FROM favorite_albums WHERE mFilePath = ? LIMIT 1";
    // acquire takes a pooled query with room for one argument; it must be released afterwards so
    // the pool can reuse it.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null path binds NULL, and since mFilePath = NULL never matches, getByFilePath(null) always
    // returns null.
    if (filePath == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, filePath);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up by name once, before any row is read, and
      // getColumnIndexOrThrow fails at once if the table is missing one of these columns.
      final int _cursorIndexOfFilePath = _cursor.getColumnIndexOrThrow("mFilePath");
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("mId");
      final int _cursorIndexOfSource = _cursor.getColumnIndexOrThrow("mSource");
      final int _cursorIndexOfCover = _cursor.getColumnIndexOrThrow("mCover");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("mName");
      final int _cursorIndexOfAlbum = _cursor.getColumnIndexOrThrow("mAlbum");
      final int _cursorIndexOfAlbumId = _cursor.getColumnIndexOrThrow("mAlbumID");
      final int _cursorIndexOfArtist = _cursor.getColumnIndexOrThrow("mArtist");
      final int _cursorIndexOfPreview = _cursor.getColumnIndexOrThrow("mPreview");
      final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("mDuration");
      final int _cursorIndexOfNameFormat = _cursor.getColumnIndexOrThrow("mNameFormat");
      final int _cursorIndexOfIsOnlineFile = _cursor.getColumnIndexOrThrow("mIsOnlineFile");
      final int _cursorIndexOfAudioId = _cursor.getColumnIndexOrThrow("mAudioId");
      final int _cursorIndexOfAudioType = _cursor.getColumnIndexOrThrow("mAudioType");
      final int _cursorIndexOfActiveType = _cursor.getColumnIndexOrThrow("mActiveType");
      final int _cursorIndexOfCopyright = _cursor.getColumnIndexOrThrow("mCopyright");
      final int _cursorIndexOfMusician = _cursor.getColumnIndexOrThrow("mMusician");
      final FavoriteAlbum _result;
      // moveToFirst is false on an empty result, and with LIMIT 1 at most one row is ever read.
      if(_cursor.moveToFirst()) {
        _result = new FavoriteAlbum();
        // getString returns null for a NULL column, so nullable fields read back exactly as they
        // were bound.
        _result.filePath = _cursor.getString(_cursorIndexOfFilePath);
        _result.id = _cursor.getString(_cursorIndexOfId);
        _result.source = _cursor.getString(_cursorIndexOfSource);
        _result.cover = _cursor.getString(_cursorIndexOfCover);
        _result.name = _cursor.getString(_cursorIndexOfName);
        _result.album = _cursor.getString(_cursorIndexOfAlbum);
        _result.albumId = _cursor.getLong(_cursorIndexOfAlbumId);
        _result.artist = _cursor.getString(_cursorIndexOfArtist);
        _result.preview = _cursor.getString(_cursorIndexOfPreview);
        _result.duration = _cursor.getString(_cursorIndexOfDuration);
        _result.nameFormat = _cursor.getString(_cursorIndexOfNameFormat);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsOnlineFile);
        // Any nonzero value reads as true, which matches the 1/0 encoding used when writing.
        _result.isOnlineFile = _tmp != 0;
        _result.audioId = _cursor.getString(_cursorIndexOfAudioId);
        _result.audioType = _cursor.getInt(_cursorIndexOfAudioType);
        _result.activeType = _cursor.getInt(_cursorIndexOfActiveType);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfCopyright);
        _result.copyright = _tmp_1 != 0;
        _result.musician = _cursor.getString(_cursorIndexOfMusician);
      } else {
        // A missing row gives null rather than an exception, so callers must check the result.
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed before the query is returned to the pool, and both happen even if
      // mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public FavoriteAlbum getBySource(final String source) {
    // Same lookup as getByFilePath but on mSource. With no ORDER BY, which of several albums
    // sharing a source is returned depends on SQLite's row order.
    final String _sql = "SELECT * FROM favorite_albums WHERE mSource = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null source binds NULL, which matches no row, so the method returns null.
    if (source == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, source);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfFilePath = _cursor.getColumnIndexOrThrow("mFilePath");
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("mId");
      final int _cursorIndexOfSource = _cursor.getColumnIndexOrThrow("mSource");
      final int _cursorIndexOfCover = _cursor.getColumnIndexOrThrow("mCover");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("mName");
      final int _cursorIndexOfAlbum = _cursor.getColumnIndexOrThrow("mAlbum");
      final int _cursorIndexOfAlbumId = _cursor.getColumnIndexOrThrow("mAlbumID");
      final int _cursorIndexOfArtist = _cursor.getColumnIndexOrThrow("mArtist");
      final int _cursorIndexOfPreview = _cursor.getColumnIndexOrThrow("mPreview");
      final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("mDuration");
      final int _cursorIndexOfNameFormat = _cursor.getColumnIndexOrThrow("mNameFormat");
      final int _cursorIndexOfIsOnlineFile = _cursor.getColumnIndexOrThrow("mIsOnlineFile");
      final int _cursorIndexOfAudioId = _cursor.getColumnIndexOrThrow("mAudioId");
      final int _cursorIndexOfAudioType = _cursor.getColumnIndexOrThrow("mAudioType");
      final int _cursorIndexOfActiveType = _cursor.getColumnIndexOrThrow("mActiveType");
      final int _cursorIndexOfCopyright = _cursor.getColumnIndexOrThrow("mCopyright");
      final int _cursorIndexOfMusician = _cursor.getColumnIndexOrThrow("mMusician");
      final FavoriteAlbum _result;
      if(_cursor.moveToFirst()) {
        _result = new FavoriteAlbum();
        _result.filePath = _cursor.getString(_cursorIndexOfFilePath);
        _result.id = _cursor.getString(_cursorIndexOfId);
        _result.source = _cursor.getString(_cursorIndexOfSource);
        _result.cover = _cursor.getString(_cursorIndexOfCover);
        _result.name = _cursor.getString(_cursorIndexOfName);
        _result.album = _cursor.getString(_cursorIndexOfAlbum);
        _result.albumId = _cursor.getLong(_cursorIndexOfAlbumId);
        _result.artist = _cursor.getString(_cursorIndexOfArtist);
        _result.preview = _cursor.getString(_cursorIndexOfPreview);
        _result.duration = _cursor.getString(_cursorIndexOfDuration);
        _result.nameFormat = _cursor.getString(_cursorIndexOfNameFormat);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsOnlineFile);
        _result.isOnlineFile = _tmp != 0;
        _result.audioId = _cursor.getString(_cursorIndexOfAudioId);
        _result.audioType = _cursor.getInt(_cursorIndexOfAudioType);
        _result.activeType = _cursor.getInt(_cursorIndexOfActiveType);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfCopyright);
        _result.copyright = _tmp_1 != 0;
        _result.musician = _cursor.getString(_cursorIndexOfMusician);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<FavoriteAlbum> getAll() {
    final String _sql = "SELECT * FROM FAVORITE_ALBUMS";
    // No arguments are bound, so the pooled query is acquired with zero slots.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfFilePath = _cursor.getColumnIndexOrThrow("mFilePath");
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("mId");
      final int _cursorIndexOfSource = _cursor.getColumnIndexOrThrow("mSource");
      final int _cursorIndexOfCover = _cursor.getColumnIndexOrThrow("mCover");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("mName");
      final int _cursorIndexOfAlbum = _cursor.getColumnIndexOrThrow("mAlbum");
      final int _cursorIndexOfAlbumId = _cursor.getColumnIndexOrThrow("mAlbumID");
      final int _cursorIndexOfArtist = _cursor.getColumnIndexOrThrow("mArtist");
      final int _cursorIndexOfPreview = _cursor.getColumnIndexOrThrow("mPreview");
      final int _cursorIndexOfDuration = _cursor.getColumnIndexOrThrow("mDuration");
      final int _cursorIndexOfNameFormat = _cursor.getColumnIndexOrThrow("mNameFormat");
      final int _cursorIndexOfIsOnlineFile = _cursor.getColumnIndexOrThrow("mIsOnlineFile");
      final int _cursorIndexOfAudioId = _cursor.getColumnIndexOrThrow("mAudioId");
      final int _cursorIndexOfAudioType = _cursor.getColumnIndexOrThrow("mAudioType");
      final int _cursorIndexOfActiveType = _cursor.getColumnIndexOrThrow("mActiveType");
      final int _cursorIndexOfCopyright = _cursor.getColumnIndexOrThrow("mCopyright");
      final int _cursorIndexOfMusician = _cursor.getColumnIndexOrThrow("mMusician");
      // Sizing the list to the cursor's row count avoids regrowing it while rows are added.
      final List<FavoriteAlbum> _result = new ArrayList<FavoriteAlbum>(_cursor.getCount());
      // A new cursor sits before the first row, so moveToNext both advances and ends the loop
      // after the last row; an empty table skips the loop entirely.
      while(_cursor.moveToNext()) {
        final FavoriteAlbum _item;
        _item = new FavoriteAlbum();
        _item.filePath = _cursor.getString(_cursorIndexOfFilePath);
        _item.id = _cursor.getString(_cursorIndexOfId);
        _item.source = _cursor.getString(_cursorIndexOfSource);
        _item.cover = _cursor.getString(_cursorIndexOfCover);
        _item.name = _cursor.getString(_cursorIndexOfName);
        _item.album = _cursor.getString(_cursorIndexOfAlbum);
        _item.albumId = _cursor.getLong(_cursorIndexOfAlbumId);
        _item.artist = _cursor.getString(_cursorIndexOfArtist);
        _item.preview = _cursor.getString(_cursorIndexOfPreview);
        _item.duration = _cursor.getString(_cursorIndexOfDuration);
        _item.nameFormat = _cursor.getString(_cursorIndexOfNameFormat);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsOnlineFile);
        _item.isOnlineFile = _tmp != 0;
        _item.audioId = _cursor.getString(_cursorIndexOfAudioId);
        _item.audioType = _cursor.getInt(_cursorIndexOfAudioType);
        _item.activeType = _cursor.getInt(_cursorIndexOfActiveType);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfCopyright);
        _item.copyright = _tmp_1 != 0;
        _item.musician = _cursor.getString(_cursorIndexOfMusician);
        _result.add(_item);
      }
      // The result is never null: an empty table yields an empty list.
      return _result;
    } finally {
      // Cleanup runs even if a column lookup or row conversion throws partway through the list.
      _cursor.close();
      _statement.release();
    }
  }

}
