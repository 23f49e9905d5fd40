/*
 * Persists RecentAudioEffect rows in the RECENT_AUDIO_EFFECT table through Room and reads them
 * back. Inserts go through one insertion adapter, built in the constructor, whose statement lists
 * 17 columns; its bind callback fills placeholders 1 to 17 in that same order. Each read acquires
 * a pooled RoomSQLiteQuery and runs it on the shared RoomDatabase. It then walks the Cursor, and
 * in a finally block closes the cursor and releases the query, so both are freed even when reading
 * throws. Booleans are written as 1 or 0 and read back with a non-zero test, so a row round-trips
 * to an equal set of field values.
 */
package com.jalralin.room.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.jalralin.room.entity.RecentAudioEffect;

import java.util.ArrayList;
import java.util.List;

/**
 * Instances hold no per-call state besides the database and the adapter, so the same object can
 * serve repeated inserts and queries.
 */
public final class RecentAudioEffectDaoImpl implements RecentAudioEffectDao {
    /**
     * The database every statement and query here runs on; the insertion adapter is bound to this
     * same instance.
     */
    private final RoomDatabase __db;

    /**
     * Built once in the constructor and reused by each insertRecentAudioEffect call, so the insert
     * SQL is not re-created per call.
     */
    private final EntityInsertionAdapter __insertionAdapterOfRecentAudioEffect;

    public RecentAudioEffectDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfRecentAudioEffect = new EntityInsertionAdapter<RecentAudioEffect>(__db) {
            @Override
            public String createQuery() {
                // With OR REPLACE, inserting an entity whose mFilePath already exists (the
                // entity's primary key) deletes the old row and writes the new one instead of
                // failing. The column order here fixes the placeholder numbers used in bind, so
                // adding or moving a column means renumbering every bind call after it.
                return "INSERT OR REPLACE INTO `RECENT_AUDIO_EFFECT`(`mFilePath`,`mId`,`mSource`,`mCover`,`mName`,`mAlbum`,`mAlbumID`,`mArtist`,`mPreview`,`mDuration`,`mNameFormat`,`mIsOnlineFile`,`mAudioId`,`mAudioType`,`mActiveType`,`mCopyright`,`mMusician`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, RecentAudioEffect value) {
                // Each nullable String field is bound as SQL NULL when null, because bindString is
                // only given non-null text; the same null-or-string pattern repeats for every
                // String column below.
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
                // albumId is a primitive long, so it can never be null and is bound directly.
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
                // SQLite has no boolean type, so true is stored as 1 and false as 0;
                // getAllRecentAudioEffects turns it back with a non-zero test.
                _tmp = value.isOnlineFile ? 1 : 0;
                stmt.bindLong(12, _tmp);
                if (value.audioId == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.audioId);
                }
                // The int fields audioType and activeType widen to long for bindLong, so no value
                // is lost.
                stmt.bindLong(14, value.audioType);
                stmt.bindLong(15, value.activeType);
                final int _tmp_1;
                _tmp_1 = value.copyright ? 1 : 0;
                stmt.bindLong(16, _tmp_1);
                // musician fills the last placeholder, 17, matching the final column in the insert
                // list.
                if (value.musician == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindString(17, value.musician);
                }
            }
        };
        new EntityDeletionOrUpdateAdapter<RecentAudioEffect>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `RECENT_AUDIO_EFFECT` WHERE `mFilePath` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, RecentAudioEffect value) {
                if (value.filePath == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.filePath);
                }
            }
        };
        new EntityDeletionOrUpdateAdapter<RecentAudioEffect>(__db) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `RECENT_AUDIO_EFFECT` SET `mFilePath` = ?,`mId` = ?,`mSource` = ?,`mCover` = ?,`mName` = ?,`mAlbum` = ?,`mAlbumID` = ?,`mArtist` = ?,`mPreview` = ?,`mDuration` = ?,`mNameFormat` = ?,`mIsOnlineFile` = ?,`mAudioId` = ?,`mAudioType` = ?,`mActiveType` = ?,`mCopyright` = ?,`mMusician` = ? WHERE `mFilePath` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, RecentAudioEffect value) {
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
                if (value.filePath == null) {
                    stmt.bindNull(18);
                } else {
                    stmt.bindString(18, value.filePath);
                }
            }
        };
        new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM RECENT_AUDIO_EFFECT";
                return _query;
            }
        };
        new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM RECENT_AUDIO_EFFECT WHERE mFilePath = ?";
                return _query;
            }
        };
        new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM RECENT_AUDIO_EFFECT WHERE mSource = ?";
                return _query;
            }
        };
        new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "Update RECENT_AUDIO_EFFECT SET mFilePath = ? WHERE mFilePath = ?";
                return _query;
            }
        };
    }

    @Override
    public long insertRecentAudioEffect(RecentAudioEffect RecentAudioEffect) {
        // The insert runs inside an explicit transaction. If insertAndReturnId throws,
        // setTransactionSuccessful is skipped and endTransaction rolls the write back.
        __db.beginTransaction();
        try {
            // The returned id is the SQLite rowid of the written row. Under OR REPLACE a replaced
            // row comes back as a new row, so the id can differ from the one the old row had.
            long _result = __insertionAdapterOfRecentAudioEffect.insertAndReturnId(RecentAudioEffect);
            // Marks the transaction for commit only after the insert returned; endTransaction in
            // the finally block then commits it.
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public int countRecentAudioEffects() {
        // count(mFilePath) counts rows whose mFilePath is not NULL. For example, a table with
        // three rows that each have a path yields a single result row holding 3.
        final String _sql = "SELECT count(mFilePath) FROM RECENT_AUDIO_EFFECT";
        // The second argument is the number of bind arguments; this query has none. A statement
        // acquired from the pool must be released after use, which the finally block does.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            int _result;
            // An aggregate COUNT returns exactly one row even on an empty table (holding 0), so
            // the else branch only covers a cursor with no rows at all.
            if(_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            // Closing the cursor before releasing the statement returns the pooled query object
            // only after its result is no longer read; both run even if getInt throws.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<RecentAudioEffect> getAllRecentAudioEffects() {
        // No ORDER BY is given, so the order of the returned list is whatever SQLite yields and
        // callers should not rely on it.
        final String _sql = "SELECT * FROM RECENT_AUDIO_EFFECT";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            // Column positions are resolved once by name before the loop rather than per row.
            // getColumnIndexOrThrow throws IllegalArgumentException if the table lacks a column,
            // for example after a schema mismatch.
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
            // The list is pre-sized to the row count. An empty table gives an empty list, never
            // null.
            final List<RecentAudioEffect> _result = new ArrayList<RecentAudioEffect>(_cursor.getCount());
            // A fresh cursor sits before the first row, so moveToNext both advances and tells
            // whether a row exists, visiting each row exactly once.
            while(_cursor.moveToNext()) {
                final RecentAudioEffect _item;
                // Each row builds a new entity through the public no-argument constructor and then
                // sets every mapped field directly.
                _item = new RecentAudioEffect();
                final String _tmpFilePath;
                // getString returns null for a NULL column, so nullable text fields come back null
                // exactly as they were bound.
                _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath);
                _item.filePath = _tmpFilePath;
                final String _tmpId;
                _tmpId = _cursor.getString(_cursorIndexOfId);
                _item.id = _tmpId;
                final String _tmpSource;
                _tmpSource = _cursor.getString(_cursorIndexOfSource);
                _item.source = _tmpSource;
                final String _tmpCover;
                _tmpCover = _cursor.getString(_cursorIndexOfCover);
                _item.cover = _tmpCover;
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                _item.name = _tmpName;
                final String _tmpAlbum;
                _tmpAlbum = _cursor.getString(_cursorIndexOfAlbum);
                _item.album = _tmpAlbum;
                final long _tmpAlbumId;
                _tmpAlbumId = _cursor.getLong(_cursorIndexOfAlbumId);
                _item.albumId = _tmpAlbumId;
                final String _tmpArtist;
                _tmpArtist = _cursor.getString(_cursorIndexOfArtist);
                _item.artist = _tmpArtist;
                final String _tmpPreview;
                _tmpPreview = _cursor.getString(_cursorIndexOfPreview);
                _item.preview = _tmpPreview;
                final String _tmpDuration;
                _tmpDuration = _cursor.getString(_cursorIndexOfDuration);
                _item.duration = _tmpDuration;
                final String _tmpNameFormat;
                _tmpNameFormat = _cursor.getString(_cursorIndexOfNameFormat);
                _item.nameFormat = _tmpNameFormat;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsOnlineFile);
                // Any non-zero stored value reads as true; a row written by this DAO holds 1 or 0.
                _item.isOnlineFile = _tmp != 0;
                final String _tmpAudioId;
                _tmpAudioId = _cursor.getString(_cursorIndexOfAudioId);
                _item.audioId = _tmpAudioId;
                _item.audioType = _cursor.getInt(_cursorIndexOfAudioType);
                _item.activeType = _cursor.getInt(_cursorIndexOfActiveType);
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfCopyright);
                _item.copyright = _tmp_1 != 0;
                final String _tmpMusician;
                _tmpMusician = _cursor.getString(_cursorIndexOfMusician);
                _item.musician = _tmpMusician;
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
