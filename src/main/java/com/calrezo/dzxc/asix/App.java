package com.calrezo.dzxc.asix;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.blankj.utilcode.util.Utils;
import com.toupin.lib.screening.CastManager;

import java.io.File;

public class App extends Application {
    private static App instance;
    /** true once a cast device is connected. */
    public boolean deviceConnected;
    private CastManager castManager;

    public static App getContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // utilcode's own init provider comes from manifest merging, which this build has none of
        Utils.init(this);
    }

    /** The app's storage root: external files dir, or the internal one when there is none. */
    public File getRootDirectory() {
        File dir = getExternalFilesDir(null);
        return dir != null ? dir : getFilesDir();
    }

    private String dir(String name) {
        File dir = new File(getRootDirectory(), name);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public String getImagePath() {
        return dir("image");
    }

    public String getVideoPath() {
        return dir("video");
    }

    public String getDownloadDir() {
        return dir("download");
    }

    public String getRecordDir() {
        return dir("record");
    }

    public void copyToClipboard(String text) {
        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText(getPackageName(), text));
    }

    public CastManager getCastManager() {
        if (castManager == null) castManager = new CastManager();
        return castManager;
    }
}
