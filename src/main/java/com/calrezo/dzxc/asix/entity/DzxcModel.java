package com.calrezo.dzxc.asix.entity;

import android.database.sqlite.SQLiteStatement;

import com.calrezo.dzxc.asix.App;
import com.calrezo.dzxc.asix.util.AppDatabase;

/** An album video: its file and its pictures (comma-joined), stored in the app database. */
public class DzxcModel {
    private String path;
    private String imgpaths = "";

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getImgpaths() {
        return imgpaths;
    }

    public void setImgpaths(String imgpaths) {
        this.imgpaths = imgpaths;
    }

    /** Inserts this row; false when the insert failed. */
    public boolean save() {
        AppDatabase db = new AppDatabase(App.getContext());
        try {
            SQLiteStatement insert = db.getWritableDatabase().compileStatement("INSERT INTO dzxc (path, imgpaths) VALUES (?, ?)");
            insert.bindString(1, path);
            if (imgpaths == null) insert.bindNull(2);
            else insert.bindString(2, imgpaths);
            return insert.executeInsert() != -1;
        } finally {
            db.close();
        }
    }
}
