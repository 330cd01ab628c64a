package com.calrezo.dzxc.asix.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.calrezo.dzxc.asix.entity.FileBean;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * The device's file index: files and folders under FileCache.rootPath (hidden ones left out), kept
 * in the app's own SQLite. An entry keeps its id while its path exists; parent 0 is the top level.
 */
public class FileRepository extends SQLiteOpenHelper {
    private static FileRepository instance;

    private FileRepository(Context context) {
        super(context, "file_index.db", null, 1);
    }

    public static synchronized FileRepository getInstance(Context context) {
        if (instance == null) instance = new FileRepository(context.getApplicationContext());
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE files (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL,"
                + " path TEXT NOT NULL UNIQUE, parent INTEGER NOT NULL, dir INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS files");
        onCreate(db);
    }

    /** Re-indexes the whole tree under the storage root, then lists every entry in it. */
    public synchronized ArrayList<FileBean> queryAll(int parent) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            sync(db, new File(FileCache.rootPath), 0, true);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return query(db, "");
    }

    /** Brings one indexed folder up to date and lists its children; empty for an unknown id. */
    public synchronized ArrayList<FileBean> queryByParent(int id) {
        SQLiteDatabase db = getWritableDatabase();
        try (Cursor c = db.rawQuery("SELECT path FROM files WHERE id = ?", new String[]{String.valueOf(id)})) {
            if (c.moveToFirst()) sync(db, new File(c.getString(0)), id, false);
        }
        return query(db, " WHERE parent = ?", String.valueOf(id));
    }

    /** Folders first, then by name. */
    private ArrayList<FileBean> query(SQLiteDatabase db, String where, String... args) {
        ArrayList<FileBean> list = new ArrayList<>();
        try (Cursor c = db.rawQuery("SELECT name, path FROM files" + where + " ORDER BY dir DESC, name COLLATE NOCASE", args)) {
            while (c.moveToNext()) list.add(new FileBean(c.getString(0), c.getString(1)));
        }
        return list;
    }

    /** Adds the folder's new entries under parent and drops those gone from the disk. */
    private void sync(SQLiteDatabase db, File dir, int parent, boolean deep) {
        Set<String> present = new HashSet<>();
        File[] children = dir.listFiles();
        if (children != null) {
            for (File f : children) {
                if (f.getName().startsWith(".")) continue;
                String path = f.getAbsolutePath();
                present.add(path);
                ContentValues values = new ContentValues();
                values.put("name", f.getName());
                values.put("path", path);
                values.put("parent", parent);
                values.put("dir", f.isDirectory() ? 1 : 0);
                db.insertWithOnConflict("files", null, values, SQLiteDatabase.CONFLICT_IGNORE);
                if (deep && f.isDirectory()) sync(db, f, idOf(db, path), true);
            }
        }
        ArrayList<Integer> gone = new ArrayList<>();
        try (Cursor c = db.rawQuery("SELECT id, path FROM files WHERE parent = ?", new String[]{String.valueOf(parent)})) {
            while (c.moveToNext()) if (!present.contains(c.getString(1))) gone.add(c.getInt(0));
        }
        for (int id : gone) delete(db, id);
    }

    private int idOf(SQLiteDatabase db, String path) {
        try (Cursor c = db.rawQuery("SELECT id FROM files WHERE path = ?", new String[]{path})) {
            return c.moveToFirst() ? c.getInt(0) : -1;
        }
    }

    /** Removes an entry with everything indexed under it. */
    private void delete(SQLiteDatabase db, int id) {
        ArrayList<Integer> children = new ArrayList<>();
        try (Cursor c = db.rawQuery("SELECT id FROM files WHERE parent = ?", new String[]{String.valueOf(id)})) {
            while (c.moveToNext()) children.add(c.getInt(0));
        }
        for (int child : children) delete(db, child);
        db.delete("files", "id = ?", new String[]{String.valueOf(id)});
    }
}
