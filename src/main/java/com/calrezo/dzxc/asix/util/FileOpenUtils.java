/*
 * Turns a path into a content URI from the app's FileProvider, types it by its extension and hands
 * it to a system chooser titled in Chinese.
 */
package com.calrezo.dzxc.asix.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.Locale;

/**
 * Opens a file with another app: an ACTION_VIEW chooser for the file's MIME type.
 */
public final class FileOpenUtils {

    private FileOpenUtils() {
    }

    public static void openFile(Context context, String path) {
        File file = new File(path);
        // The authority must match the provider declared under the package name plus
        // .fileprovider; getUriForFile throws for a file outside that provider's configured paths.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        // The read grant lets the chosen app read the content URI.
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, getMimeType(file))
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(intent, "选择打开方式");
        // Starting an activity from a non-Activity context, such as the application, needs a new
        // task.
        if (!(context instanceof Activity)) chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    /** By extension, e.g. "a.PDF" gives application/pdf; any type for an unknown one. */
    static String getMimeType(File file) {
        if (file.isDirectory()) return "resource/folder";
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String type = dot < 0 ? null
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase(Locale.ROOT));
        return type != null ? type : "*/*";
    }
}
