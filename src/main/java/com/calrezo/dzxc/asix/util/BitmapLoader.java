package com.calrezo.dzxc.asix.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/** Decodes pictures from files, sampled down so that the longer side stays near MAX_SIDE. */
public final class BitmapLoader {
    static final int MAX_SIDE = 2048;

    private BitmapLoader() {
    }

    /** Throws IllegalArgumentException when the file is not a readable picture. */
    public static Bitmap loadBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = options.outWidth > 0 ? BitmapFactory.decodeFile(path, options) : null;
        if (bitmap == null) {
            throw new IllegalArgumentException("not a readable picture: " + path);
        }
        return bitmap;
    }
}
