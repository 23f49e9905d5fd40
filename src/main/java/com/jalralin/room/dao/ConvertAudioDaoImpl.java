/*
 * Reads and writes rows of the CONVERT_AUDIO table through Room, using three text columns: file
 * path, file name and duration. The constructor builds one adapter for each kind of write, and
 * each adapter pairs an SQL string with a bind method that copies ConvertAudio fields into
 * numbered placeholders. insert, update and delete each run their adapter inside their own
 * database transaction, and getAll maps every cursor row back into a new ConvertAudio. Delete and
 * update both find their row by mFilePath.
 */
package com.jalralin.room.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.jalralin.room.entity.ConvertAudio;

import java.util.ArrayList;
import java.util.List;

public final class ConvertAudioDaoImpl implements ConvertAudioDao {
    private final RoomDatabase database;

    /**
     * With INSERT OR REPLACE, a new row that breaks a uniqueness constraint makes SQLite delete
     * the conflicting row and write this one, so inserting the same key twice does not fail.
     */
    private final EntityInsertionAdapter insertionAdapter;

    private final EntityDeletionOrUpdateAdapter deletionAdapter;

    private final EntityDeletionOrUpdateAdapter updateAdapter;

    public ConvertAudioDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<ConvertAudio>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `CONVERT_AUDIO`(`mFilePath`,`mFileName`,`mDuration`) VALUES (?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ConvertAudio value) {
                if (value.filePath == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.filePath);
                }
                if (value.fileName == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.fileName);
                }
                if (value.duration == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.duration);
                }
            }
        };
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<ConvertAudio>(database) {
            @Override
            public String createQuery() {
                // Only filePath is read, so a ConvertAudio with just its path set is enough to
                // delete a row. A null path binds NULL, which "= ?" never matches, so the delete
                // removes 0 rows.
                return "DELETE FROM `CONVERT_AUDIO` WHERE `mFilePath` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ConvertAudio value) {
                if (value.filePath == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.filePath);
                }
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<ConvertAudio>(database) {
            @Override
            public String createQuery() {
                // Under OR ABORT, a constraint violation throws out of update(), and the
                // surrounding transaction is rolled back.
                return "UPDATE OR ABORT `CONVERT_AUDIO` SET `mFilePath` = ?,`mFileName` = ?,`mDuration` = ? WHERE `mFilePath` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ConvertAudio value) {
                if (value.filePath == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.filePath);
                }
                if (value.fileName == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.fileName);
                }
                if (value.duration == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.duration);
                }
                // The path is bound both as the new value (1) and as the WHERE key (4), so the row
                // is found by its current path and that path stays the same; this method cannot
                // move an entry to another path.
                if (value.filePath == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.filePath);
                }
            }
        };
        // Created but not kept; no method here uses them.
        new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM CONVERT_AUDIO";
            }
        };
        new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM CONVERT_AUDIO WHERE mFilePath = ?";
            }
        };
    }

    @Override
    public int update(ConvertAudio convertAudio) {
        // setTransactionSuccessful is reached only if handle returns, so any exception leaves the
        // transaction unmarked and endTransaction in finally rolls it back.
        this.database.beginTransaction();
        try {
            // handle returns the number of rows changed, which is 0 when no row has the given
            // path.
            int _total = updateAdapter.handle(convertAudio);
            this.database.setTransactionSuccessful();
            return _total;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public long insert(ConvertAudio convertAudio) {
        this.database.beginTransaction();
        try {
            // Returns the SQLite rowid of the row that was written, following the same
            // commit-or-roll-back pattern as update.
            long _rowid =  insertionAdapter.insertAndReturnId(convertAudio);
            this.database.setTransactionSuccessful();
            return _rowid;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public int delete(ConvertAudio convertAudio) {
        this.database.beginTransaction();
        try {
            // Returns the number of rows deleted, which is 0 when nothing matched the path.
            int _total = deletionAdapter.handle(convertAudio);
            this.database.setTransactionSuccessful();
            return _total;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public List<ConvertAudio> getAll() {
        final String _sql = "SELECT * FROM CONVERT_AUDIO";
        // The query has no arguments, so the pooled statement is acquired with zero bind slots.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = this.database.query(_statement);
        try {
            // Each column index is looked up by name once, before the loop. A missing column
            // throws IllegalArgumentException instead of letting the code read the wrong index.
            final int _cursorIndexOfMFilePath = _cursor.getColumnIndexOrThrow("mFilePath");
            final int _cursorIndexOfMFileName = _cursor.getColumnIndexOrThrow("mFileName");
            final int _cursorIndexOfMDuration = _cursor.getColumnIndexOrThrow("mDuration");
            // The list is sized to the row count up front, so an empty table gives an empty list,
            // never null.
            final List<ConvertAudio> _result = new ArrayList<ConvertAudio>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final ConvertAudio _item;
                _item = new ConvertAudio();
                final String _tmpMFilePath;
                _tmpMFilePath = _cursor.getString(_cursorIndexOfMFilePath);
                _item.filePath = _tmpMFilePath;
                final String _tmpMFileName;
                _tmpMFileName = _cursor.getString(_cursorIndexOfMFileName);
                _item.fileName = _tmpMFileName;
                final String _tmpMDuration;
                _tmpMDuration = _cursor.getString(_cursorIndexOfMDuration);
                _item.duration = _tmpMDuration;
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed and the pooled query released even if mapping throws, so
            // neither one leaks.
            _cursor.close();
            _statement.release();
        }
    }

}
