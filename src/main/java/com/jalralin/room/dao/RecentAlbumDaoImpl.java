/*
 * Reads and writes the RECENT_ALBUMS table through Room, seventeen columns per row. The
 * constructor builds the insert, delete and update adapters, plus a shared statement that clears
 * the table. Each write method runs its adapter or statement inside one transaction, and
 * getAllRecentAlbums maps every cursor row back into a new RecentAlbum. Delete and update find
 * their row by mFilePath. The columns keep one fixed order, which the SQL strings, both bind
 * methods and the reading loop must all share.
 */
package com.jalralin.room.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.jalralin.room.entity.RecentAlbum;

import java.util.ArrayList;
import java.util.List;

public final class RecentAlbumDaoImpl implements RecentAlbumDao {
    private final RoomDatabase database;

    private final EntityInsertionAdapter insertionAdapter;

    private final EntityDeletionOrUpdateAdapter deletionAdapter;

    private final EntityDeletionOrUpdateAdapter updateAdapter;

    /**
     * This is the only shared statement held in a field. clearRecentAlbums acquires it on each
     * call and hands it back, so the compiled DELETE can be reused.
     */
    private final SharedSQLiteStatement clearStatement;

    public RecentAlbumDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<RecentAlbum>(database) {
            @Override
            public String createQuery() {
                // Placeholders are matched by number, not by name. A new column must therefore go
                // in the same position here, in the update SQL, in both bind methods and in
                // getAllRecentAlbums.
                return "INSERT OR REPLACE INTO `RECENT_ALBUMS`(`mFilePath`,`mId`,`mSource`,`mCover`,`mName`,`mAlbum`,`mAlbumID`,`mArtist`,`mPreview`,`mDuration`,`mNameFormat`,`mIsOnlineFile`,`mAudioId`,`mAudioType`,`mActiveType`,`mCopyright`,`mMusician`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, RecentAlbum value) {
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
                // albumId is bound with bindLong and has no null check, so this column is always
                // written as an integer.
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
                // Booleans are stored as integers, with true as 1 and false as 0;
                // getAllRecentAlbums turns any non-zero value back into true.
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
            }
        };
        // Only filePath takes part in the delete, so the other fields of the passed object make no
        // difference.
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<RecentAlbum>(database) {
            @Override
            public String createQuery() {
                // A null path binds NULL, which "= ?" never matches, so the delete removes 0 rows.
                return "DELETE FROM `RECENT_ALBUMS` WHERE `mFilePath` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, RecentAlbum value) {
                if (value.filePath == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.filePath);
                }
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<RecentAlbum>(database) {
            @Override
            public String createQuery() {
                // Under OR ABORT, a constraint violation throws out of updateRecentAlbum, and its
                // transaction is rolled back.
                return "UPDATE OR ABORT `RECENT_ALBUMS` SET `mFilePath` = ?,`mId` = ?,`mSource` = ?,`mCover` = ?,`mName` = ?,`mAlbum` = ?,`mAlbumID` = ?,`mArtist` = ?,`mPreview` = ?,`mDuration` = ?,`mNameFormat` = ?,`mIsOnlineFile` = ?,`mAudioId` = ?,`mAudioType` = ?,`mActiveType` = ?,`mCopyright` = ?,`mMusician` = ? WHERE `mFilePath` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, RecentAlbum value) {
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
                // filePath is bound both as the new value and as the key, so the row is found by
                // its current path and keeps it; this update cannot move an entry to another path.
                if (value.filePath == null) {
                    stmt.bindNull(18);
                } else {
                    stmt.bindString(18, value.filePath);
                }
            }
        };
        this.clearStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // With no WHERE clause, this deletes every row in the table.
                return "DELETE FROM RECENT_ALBUMS";
            }
        };
        // Created but not kept; no method here uses them.
        new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "Update RECENT_ALBUMS SET mFilePath = ? WHERE mFilePath = ?";
            }
        };
        new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM RECENT_ALBUMS WHERE mFilePath = ?";
            }
        };
        new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM RECENT_ALBUMS WHERE mSource = ?";
            }
        };
    }

    @Override
    public long insertRecentAlbum(RecentAlbum album) {
        // setTransactionSuccessful is called only after the insert returns, so if binding or the
        // insert throws, endTransaction in finally rolls the write back.
        this.database.beginTransaction();
        try {
            // Under REPLACE, a row that breaks a uniqueness constraint removes the old row first,
            // and the rowid of the row written is returned.
            long _rowid = insertionAdapter.insertAndReturnId(album);
            this.database.setTransactionSuccessful();
            return _rowid;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public int deleteRecentAlbum(RecentAlbum album) {
        this.database.beginTransaction();
        try {
            // Returns the number of rows deleted, which is 0 when no row has the given path.
            int _total = deletionAdapter.handle(album);
            this.database.setTransactionSuccessful();
            return _total;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public int updateRecentAlbum(RecentAlbum album) {
        this.database.beginTransaction();
        try {
            // Returns the number of rows changed; 0 means no row had this path and nothing was
            // written.
            int _total = updateAdapter.handle(album);
            this.database.setTransactionSuccessful();
            return _total;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public List<RecentAlbum> getAllRecentAlbums() {
        final String _sql = "SELECT * FROM RECENT_ALBUMS";
        // There are no bind arguments. The RoomSQLiteQuery comes from a pool and is handed back in
        // the finally block.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final Cursor _cursor = this.database.query(_statement);
        try {
            // Each index is found by name once, before the loop. getColumnIndexOrThrow throws
            // IllegalArgumentException if the result lacks a column, rather than reading a shifted
            // index.
            final int _cursorIndexOfMFilePath = _cursor.getColumnIndexOrThrow("mFilePath");
            final int _cursorIndexOfMId = _cursor.getColumnIndexOrThrow("mId");
            final int _cursorIndexOfMSource = _cursor.getColumnIndexOrThrow("mSource");
            final int _cursorIndexOfMCover = _cursor.getColumnIndexOrThrow("mCover");
            final int _cursorIndexOfMName = _cursor.getColumnIndexOrThrow("mName");
            final int _cursorIndexOfMAlbum = _cursor.getColumnIndexOrThrow("mAlbum");
            final int _cursorIndexOfMAlbumID = _cursor.getColumnIndexOrThrow("mAlbumID");
            final int _cursorIndexOfMArtist = _cursor.getColumnIndexOrThrow("mArtist");
            final int _cursorIndexOfMPreview = _cursor.getColumnIndexOrThrow("mPreview");
            final int _cursorIndexOfMDuration = _cursor.getColumnIndexOrThrow("mDuration");
            final int _cursorIndexOfMNameFormat = _cursor.getColumnIndexOrThrow("mNameFormat");
            final int _cursorIndexOfMIsOnlineFile = _cursor.getColumnIndexOrThrow("mIsOnlineFile");
            final int _cursorIndexOfMAudioId = _cursor.getColumnIndexOrThrow("mAudioId");
            final int _cursorIndexOfMAudioType = _cursor.getColumnIndexOrThrow("mAudioType");
            final int _cursorIndexOfMActiveType = _cursor.getColumnIndexOrThrow("mActiveType");
            final int _cursorIndexOfMCopyright = _cursor.getColumnIndexOrThrow("mCopyright");
            final int _cursorIndexOfMMusician = _cursor.getColumnIndexOrThrow("mMusician");
            // The list is presized to the cursor's row count, so an empty table returns an empty
            // list.
            final List<RecentAlbum> _result = new ArrayList<RecentAlbum>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final RecentAlbum _item;
                _item = new RecentAlbum();
                final String _tmpMFilePath;
                _tmpMFilePath = _cursor.getString(_cursorIndexOfMFilePath);
                _item.filePath = _tmpMFilePath;
                final String _tmpMId;
                _tmpMId = _cursor.getString(_cursorIndexOfMId);
                _item.id = _tmpMId;
                final String _tmpMSource;
                _tmpMSource = _cursor.getString(_cursorIndexOfMSource);
                _item.source = _tmpMSource;
                final String _tmpMCover;
                _tmpMCover = _cursor.getString(_cursorIndexOfMCover);
                _item.cover = _tmpMCover;
                final String _tmpMName;
                _tmpMName = _cursor.getString(_cursorIndexOfMName);
                _item.name = _tmpMName;
                final String _tmpMAlbum;
                _tmpMAlbum = _cursor.getString(_cursorIndexOfMAlbum);
                _item.album = _tmpMAlbum;
                final long _tmpMAlbumId;
                _tmpMAlbumId = _cursor.getLong(_cursorIndexOfMAlbumID);
                _item.albumId = _tmpMAlbumId;
                final String _tmpMArtist;
                _tmpMArtist = _cursor.getString(_cursorIndexOfMArtist);
                _item.artist = _tmpMArtist;
                final String _tmpMPreview;
                _tmpMPreview = _cursor.getString(_cursorIndexOfMPreview);
                _item.preview = _tmpMPreview;
                final String _tmpMDuration;
                _tmpMDuration = _cursor.getString(_cursorIndexOfMDuration);
                _item.duration = _tmpMDuration;
                final String _tmpMNameFormat;
                _tmpMNameFormat = _cursor.getString(_cursorIndexOfMNameFormat);
                _item.nameFormat = _tmpMNameFormat;
                final boolean _tmpMIsOnlineFile;
                // This reverses the 1/0 encoding used when binding. Any non-zero stored value
                // reads as true, so a stored 2 also gives true.
                _tmpMIsOnlineFile = _cursor.getInt(_cursorIndexOfMIsOnlineFile) != 0;
                _item.isOnlineFile = _tmpMIsOnlineFile;
                final String _tmpMAudioId;
                _tmpMAudioId = _cursor.getString(_cursorIndexOfMAudioId);
                _item.audioId = _tmpMAudioId;
                final int _tmpMAudioType;
                // audioType and activeType are read back as ints, matching their bindLong writes
                // at positions 14 and 15.
                _tmpMAudioType = _cursor.getInt(_cursorIndexOfMAudioType);
                _item.audioType = _tmpMAudioType;
                final int _tmpMActiveType;
                _tmpMActiveType = _cursor.getInt(_cursorIndexOfMActiveType);
                _item.activeType = _tmpMActiveType;
                final boolean _tmpMCopyright;
                _tmpMCopyright = _cursor.getInt(_cursorIndexOfMCopyright) != 0;
                _item.copyright = _tmpMCopyright;
                final String _tmpMMusician;
                _tmpMMusician = _cursor.getString(_cursorIndexOfMMusician);
                _item.musician = _tmpMMusician;
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed and the query released even if mapping throws, so neither one
            // leaks.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void clearRecentAlbums() {
        // The statement is acquired before the transaction begins and released only after
        // endTransaction in finally, so it goes back even when the delete throws.
        final SupportSQLiteStatement _stmt = clearStatement.acquire();
        this.database.beginTransaction();
        try {
            // The deleted-row count that executeUpdateDelete returns is dropped, so callers never
            // learn how many rows were removed.
            _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            // If the delete threw, setTransactionSuccessful was skipped, so ending here rolls back
            // and leaves the table as it was.
            this.database.endTransaction();
            clearStatement.release(_stmt);
        }
    }

}
