/*
 * Queries the MediaStore for images, videos or audio, newest first, turning each row whose file
 * still exists into a MediaModel. Every load goes through one shared single-thread executor, so
 * queries run one at a time in call order, and each result is posted back to the main looper.
 * notifyMediaScan registers a newly written file so later loads can list it, inserting a row
 * directly and falling back to the media scanner.
 */
package com.calrezo.dzxc.asix.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.calrezo.dzxc.asix.entity.MediaModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 从系统媒体库读取图片、视频、音频（后台线程查询，主线程回调）
 */
public class MediaLoader {
    private static final String DATA = MediaStore.MediaColumns.DATA;
    private static final String NAME = MediaStore.MediaColumns.DISPLAY_NAME;
    private static final String DATE = MediaStore.MediaColumns.DATE_ADDED;
    private static final String WIDTH = MediaStore.MediaColumns.WIDTH;
    private static final String HEIGHT = MediaStore.MediaColumns.HEIGHT;
    private static final String DURATION = MediaStore.Video.VideoColumns.DURATION;
    /**
     * One worker thread shared by every load, so a slow query delays the ones queued after it.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public interface Callback {
        void onLoaded(ArrayList<MediaModel> list);
    }

    public static void loadImage(Context context, Callback callback) {
        load(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{DATA, NAME, WIDTH, HEIGHT}, callback);
    }

    public static void loadVideo(Context context, Callback callback) {
        load(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{DATA, NAME, DURATION, WIDTH, HEIGHT}, callback);
    }

    public static void loadAudio(Context context, Callback callback) {
        // Audio carries no width or height, so those stay unset on its models.
        load(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{DATA, NAME, DURATION}, callback);
    }

    /**
     * 将新文件加入媒体库，之后的查询即可看到
     */
    public static void notifyMediaScan(Context context, String path) {
        File file = new File(path);
        ContentValues values = new ContentValues();
        values.put(DATA, file.getAbsolutePath());
        values.put(NAME, file.getName());
        // DATE_ADDED is in seconds, while lastModified gives milliseconds.
        values.put(DATE, file.lastModified() / 1000);
        Uri uri = null;
        try {
            uri = context.getContentResolver().insert(MediaStore.Files.getContentUri("external"), values);
        } catch (RuntimeException e) {
            // Newer systems refuse direct inserts of file paths: the scanner adds the file instead.
        }
        // A null uri means the insert failed or was refused; the scanner then indexes the file
        // asynchronously.
        if (uri == null) {
            MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
        }
    }

    private static void load(Context context, Uri uri, String[] projection, Callback callback) {
        // The resolver is taken on the calling thread; only the query itself moves to the worker.
        ContentResolver resolver = context.getContentResolver();
        EXECUTOR.execute(() -> {
            ArrayList<MediaModel> list = query(resolver, uri, projection);
            MAIN.post(() -> {
                // A destroyed Activity gets no callback; any other context, such as the
                // application, always does.
                if (!(context instanceof Activity) || !((Activity) context).isDestroyed()) {
                    callback.onLoaded(list);
                }
            });
        });
    }

    private static ArrayList<MediaModel> query(ContentResolver resolver, Uri uri, String[] projection) {
        ArrayList<MediaModel> list = new ArrayList<>();
        try (Cursor cursor = resolver.query(uri, projection, null, null, DATE + " DESC")) {
            if (cursor == null) {
                return list;
            }
            // getColumnIndex returns -1 for a column left out of the projection, which lets one
            // routine serve all three media kinds: images have no duration column, and audio has
            // no size columns.
            int duration = cursor.getColumnIndex(DURATION), width = cursor.getColumnIndex(WIDTH), height = cursor.getColumnIndex(HEIGHT);
            while (cursor.moveToNext()) {
                String path = cursor.getString(cursor.getColumnIndexOrThrow(DATA));
                // The store may still list files that were deleted since.
                if (path == null || !new File(path).exists()) {
                    continue;
                }
                MediaModel model = new MediaModel();
                model.setPath(path);
                String name = cursor.getString(cursor.getColumnIndexOrThrow(NAME));
                model.setName(name == null ? new File(path).getName() : name);
                if (duration >= 0) {
                    model.setDurationV(cursor.getLong(duration));
                    model.setDuration(formatDuration(model.getDurationV()));
                }
                if (width >= 0) {
                    model.setWidth(cursor.getInt(width));
                    // Height is read whenever width is present, since each projection here lists
                    // both or neither.
                    model.setHeight(cursor.getInt(height));
                }
                list.add(model);
            }
        } catch (SecurityException e) {
            // No storage access: nothing can be listed.
        }
        return list;
    }

    private static String formatDuration(long ms) {
        // Seconds truncate toward zero: 3725000 ms is 3725 s, shown as 1:02:05, while 65000 ms
        // shows as 01:05, with two-digit minutes below an hour.
        long s = ms / 1000;
        return s >= 3600 ? String.format(Locale.US, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60)
                : String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }
}
