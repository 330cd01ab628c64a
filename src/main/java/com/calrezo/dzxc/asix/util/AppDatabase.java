package com.calrezo.dzxc.asix.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The app's own SQLite database. Table dzxc: the album videos made (path) and their pictures (imgpaths). */
public final class AppDatabase extends SQLiteOpenHelper {
    public AppDatabase(Context context) {
        super(context, "dzxc.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE dzxc (id INTEGER PRIMARY KEY AUTOINCREMENT, path TEXT NOT NULL, imgpaths TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
