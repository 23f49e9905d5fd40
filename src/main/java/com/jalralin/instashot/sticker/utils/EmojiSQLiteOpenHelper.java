/*
 * Opens the local emoji.db at schema version 1. It holds a single emoji_history table whose rows
 * pair an autoincrementing id with a unicode text value.
 */
package com.jalralin.instashot.sticker.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class EmojiSQLiteOpenHelper extends SQLiteOpenHelper {
    public EmojiSQLiteOpenHelper(Context context) {
        this(context, "emoji.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // This runs only when the database file is first created, so edits to this statement do
        // not reach a database that already exists.
        db.execSQL("CREATE TABLE emoji_history (_id INTEGER PRIMARY KEY AUTOINCREMENT, unicode text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public EmojiSQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }
}
