package com.calrezo.dzxc.asix.util;

import android.content.Context;

import com.calrezo.dzxc.asix.App;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * File operations of the file manager and the editors. The boolean ones return true only when
 * the whole operation succeeded.
 */
public final class FileUtils {

    private FileUtils() {
    }

    /** null for a blank path. */
    public static File getFileByPath(String path) {
        return path == null || path.trim().isEmpty() ? null : new File(path);
    }

    /** Copies a plain file, replacing the target; the target's folder is made when missing. */
    public static boolean copyFile(String srcPath, String destPath) {
        File src = new File(srcPath);
        File dest = new File(destPath);
        if (!src.isFile() || src.getAbsolutePath().equals(dest.getAbsolutePath())) return false;
        File parent = dest.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) return false;
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
            copy(in, out);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Copies a folder with everything in it; a folder is never copied into itself. */
    public static boolean copyDir(String srcPath, String destPath) {
        File src = new File(srcPath);
        File dest = new File(destPath);
        if (!src.isDirectory() || isInside(dest, src)) return false;
        if (!dest.isDirectory() && !dest.mkdirs()) return false;
        File[] children = src.listFiles();
        if (children == null) return false;
        for (File child : children) {
            String target = new File(dest, child.getName()).getAbsolutePath();
            boolean ok = child.isDirectory() ? copyDir(child.getAbsolutePath(), target) : copyFile(child.getAbsolutePath(), target);
            if (!ok) return false;
        }
        return true;
    }

    /** Moves a file or folder to destPath, which must not exist yet; copies and deletes across volumes. */
    public static boolean moveFile(File src, String destPath) {
        File dest = new File(destPath);
        if (!src.exists() || dest.exists() || isInside(dest, src)) return false;
        File parent = dest.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) return false;
        if (src.renameTo(dest)) return true;
        String path = src.getAbsolutePath();
        if (src.isDirectory()) return copyDir(path, destPath) && deleteDir(path);
        return copyFile(path, destPath) && deleteFile(path);
    }

    /** Deletes a plain file; false when it is missing or a folder. */
    public static boolean deleteFile(String path) {
        File file = new File(path);
        return file.isFile() && file.delete();
    }

    /** Deletes a folder and its contents. */
    public static boolean deleteDir(String path) {
        File dir = new File(path);
        if (!dir.isDirectory()) return false;
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                boolean ok = child.isDirectory() ? deleteDir(child.getAbsolutePath()) : child.delete();
                if (!ok) return false;
            }
        }
        return dir.delete();
    }

    /** A name from the clock, e.g. 20240105_134501_123. */
    public static String createFileName() {
        return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
    }

    /** Milliseconds since the epoch, as text. */
    public static String getTimeStamp() {
        return String.valueOf(System.currentTimeMillis());
    }

    /** The file at path, created empty (with its folders) when missing. */
    public static File createFile(String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null) parent.mkdirs();
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * Copies the files of assets/assetDir into App's image folder under their own names; files
     * already there are kept.
     */
    public static void copyAssets(Context context, String assetDir) {
        try {
            String[] names = context.getAssets().list(assetDir);
            if (names == null) return;
            File dir = new File(App.getContext().getImagePath());
            for (String name : names) {
                File dest = new File(dir, name);
                if (dest.exists()) continue;
                try (InputStream in = context.getAssets().open(assetDir + "/" + name); OutputStream out = new FileOutputStream(dest)) {
                    copy(in, out);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static boolean isInside(File file, File dir) {
        return (file.getAbsolutePath() + "/").startsWith(dir.getAbsolutePath() + "/");
    }

    static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
    }
}
