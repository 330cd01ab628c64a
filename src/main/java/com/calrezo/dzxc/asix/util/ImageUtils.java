package com.calrezo.dzxc.asix.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;

import com.calrezo.dzxc.asix.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

    /** Scales the bitmap down so it fits the screen; a bitmap that already fits is returned as it is. */
    public static Bitmap processBitmap(Context context, Bitmap bitmap) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        float scale = Math.min((float) dm.widthPixels / bitmap.getWidth(), (float) dm.heightPixels / bitmap.getHeight());
        if (scale >= 1f) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    /** A file name made of the current time, e.g. IMG_20240101_120000_123.png. */
    public static String getFileName() {
        return "IMG_" + FileUtils.createFileName() + ".png";
    }

    /** Decodes a Base64 image (a "data:image/...;base64," prefix is allowed); null when it is no image. */
    public static Bitmap toBitmap(String base64) {
        byte[] bytes = Base64.decode(base64.substring(base64.indexOf(',') + 1), Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /** Saves the bitmap as a PNG into the app's image folder, tells the media store, and returns its path. */
    public static String saveBitmap(Context context, Bitmap bitmap) {
        File file = new File(App.getContext().getImagePath(), getFileName());
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new IllegalStateException("cannot save " + file, e);
        }
        MediaLoader.notifyMediaScan(context, file.getAbsolutePath());
        return file.getAbsolutePath();
    }

    /** Draws top over bottom, stretched to bottom's size, into a new bitmap. */
    public static Bitmap mergeBitmap(Bitmap bottom, Bitmap top) {
        Bitmap result = Bitmap.createBitmap(bottom.getWidth(), bottom.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(bottom, 0, 0, null);
        canvas.drawBitmap(top, null, new Rect(0, 0, bottom.getWidth(), bottom.getHeight()), null);
        return result;
    }

    /** Renders the view as it is laid out into a bitmap of its size. */
    public static Bitmap viewToBitmap(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
