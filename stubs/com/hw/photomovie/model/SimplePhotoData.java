// Stand-in for the photo-movie engine's SimplePhotoData: a picture from a file path or a content uri.
package com.hw.photomovie.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class SimplePhotoData extends PhotoData {
    private final Context context;

    /**
     * The state argument is ignored in this stub, while the library keeps it as the picture's load
     * state (such as PhotoData.STATE_LOCAL).
     */
    public SimplePhotoData(Context context, String uri, int state) {
        super(uri);
        this.context = context.getApplicationContext();
    }

    private InputStream open() throws IOException {
        if (uri.startsWith("content:") || uri.startsWith("file:")) {
            return context.getContentResolver().openInputStream(Uri.parse(uri));
        }
        return new FileInputStream(uri);
    }

    @Override
    public Bitmap decode(int maxSide) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = open()) {
            BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
        if (options.outWidth <= 0 || options.outHeight <= 0) return null;
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= maxSide) sample *= 2;
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        try (InputStream in = open()) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
    }
}
