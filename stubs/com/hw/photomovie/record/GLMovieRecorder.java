// Stand-in for the photo-movie engine's GLMovieRecorder (GL + MediaCodec encoder + muxer). Not done here: no video
// encoding and no audio track. The output file is one frame per picture, drawn by the given renderer at the configured
// size (filter included) and written one after another as JPEG images (a motion-JPEG stream), whatever the extension;
// bitrate, frame rate and key-frame interval are ignored. A missing size, picture or music file is reported as the error.
package com.hw.photomovie.record;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import com.hw.photomovie.PhotoMovie;
import com.hw.photomovie.model.PhotoSource;
import com.hw.photomovie.render.GLSurfaceMovieRenderer;

public class GLMovieRecorder {
    /** OnRecordListener: progress (frames written, all frames), then the end. */
    public interface OnRecordListener {
        void onRecordProgress(int current, int total);

        void onRecordFinish(boolean success);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private int width;
    private int height;
    private String output;
    private String music;
    private GLSurfaceMovieRenderer renderer;
    private volatile Exception error;

    public GLMovieRecorder(Context context) {
    }

    public void configOutput(int width, int height, int bitrate, int frameRate, int iFrameInterval, String output) {
        this.width = width;
        this.height = height;
        this.output = output;
    }

    public void setMusic(String music) {
        this.music = music;
    }

    /** The renderer that holds the movie and filter. */
    public void setDataSource(GLSurfaceMovieRenderer renderer) {
        this.renderer = renderer;
    }

    /** The error that stopped the recording, or null (the stand-in reports every error here, not only the audio track's). */
    public Exception getAudioRecordException() {
        return error;
    }

    /** Writes off the main thread; progress and the end are reported on the main thread. */
    public void startRecord(OnRecordListener listener) {
        new Thread(() -> {
            boolean ok = record(listener);
            handler.post(() -> listener.onRecordFinish(ok));
        }).start();
    }

    private boolean record(OnRecordListener listener) {
        try {
            if (width <= 0 || height <= 0) throw new IllegalStateException("output size " + width + "x" + height);
            if (music != null && !new File(music).canRead()) throw new IOException("music not readable: " + music);
            PhotoSource source = renderer.getMovie().getPhotoSource();
            int total = source.size();
            if (total == 0) throw new IllegalStateException("no pictures");
            try (OutputStream out = new BufferedOutputStream(new FileOutputStream(output))) {
                for (int i = 0; i < total; i++) {
                    Bitmap frame = renderer.frameAt(i * PhotoMovie.SEGMENT_MS, width, height);
                    if (frame == null) throw new IOException("picture not readable: " + source.get(i).getUri());
                    frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    frame.recycle();
                    final int current = i + 1;
                    handler.post(() -> listener.onRecordProgress(current, total));
                }
            }
            return true;
        } catch (Exception e) {
            error = e;
            if (output != null) new File(output).delete();
            return false;
        }
    }
}
