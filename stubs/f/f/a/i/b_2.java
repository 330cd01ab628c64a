// Stand-in for the photo-movie engine's GLMovieRecorder (GL + MediaCodec encoder + muxer). Not done here: no video
// encoding and no audio track. The output file is one frame per picture, drawn by the given renderer at the configured
// size (filter included) and written one after another as JPEG images (a motion-JPEG stream), whatever the extension;
// bitrate, frame rate and key-frame interval are ignored. A missing size, picture or music file is reported as the error.
package f.f.a.i;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import f.f.a.a;
import f.f.a.e.d_2;

public class b_2 {
    /** OnRecordListener: a = progress (frames written, all frames), b = finished. */
    public interface c_2 {
        void a(int current, int total);

        void b(boolean success);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private int width;
    private int height;
    private String output;
    private String music;
    private com.hw.photomovie.render.b_2 renderer;
    private volatile Exception error;

    public b_2(Context context) {
    }

    /** configOutput. */
    public void b(int width, int height, int bitrate, int frameRate, int iFrameInterval, String output) {
        this.width = width;
        this.height = height;
        this.output = output;
    }

    /** setMusic. */
    public void k(String music) {
        this.music = music;
    }

    /** setDataSource: the renderer that holds the movie and filter. */
    public void j(com.hw.photomovie.render.b_2 renderer) {
        this.renderer = renderer;
    }

    /** The error that stopped the recording, or null. */
    public Exception f() {
        return error;
    }

    /** startRecord: writes off the main thread; progress and the end are reported on the main thread. */
    public void l(c_2 listener) {
        new Thread(() -> {
            boolean ok = record(listener);
            handler.post(() -> listener.b(ok));
        }).start();
    }

    private boolean record(c_2 listener) {
        try {
            if (width <= 0 || height <= 0) throw new IllegalStateException("output size " + width + "x" + height);
            if (music != null && !new File(music).canRead()) throw new IOException("music not readable: " + music);
            d_2 source = renderer.getMovie().f();
            int total = source.size();
            if (total == 0) throw new IllegalStateException("no pictures");
            try (OutputStream out = new BufferedOutputStream(new FileOutputStream(output))) {
                for (int i = 0; i < total; i++) {
                    Bitmap frame = renderer.frameAt(i * a.SEGMENT_MS, width, height);
                    if (frame == null) throw new IOException("picture not readable: " + source.get(i).e());
                    frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    frame.recycle();
                    final int current = i + 1;
                    handler.post(() -> listener.a(current, total));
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
