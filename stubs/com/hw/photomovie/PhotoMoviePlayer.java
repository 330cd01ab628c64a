// Stand-in for the photo-movie engine's PhotoMoviePlayer. Not done here: no music playback (the music path is kept) and
// no GL; prepare checks that each picture can be decoded, and playback advances the movie time on the main thread,
// handing each tick to the renderer and the movie listener.
package com.hw.photomovie;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.hw.photomovie.render.GLSurfaceMovieRenderer;
import com.hw.photomovie.timer.IMovieTimer;

public class PhotoMoviePlayer {
    /** OnPreparedListener: prepared (readable pictures, all pictures), error, preparing (fraction done). */
    public interface OnPreparedListener {
        void onPrepared(PhotoMoviePlayer player, int prepared, int total);

        void onError(PhotoMoviePlayer player);

        void onPreparing(PhotoMoviePlayer player, float progress);
    }

    static final int TICK_MS = 100;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = this::tick;
    private GLSurfaceMovieRenderer renderer;
    private IMovieTimer.MovieListener movieListener;
    private OnPreparedListener preparedListener;
    private boolean loop;
    private PhotoMovie<?> movie;
    private String music;
    private boolean prepared;
    private boolean playing;
    private int elapsed;
    private int generation;

    public PhotoMoviePlayer(Context context) {
    }

    public void setMovieRenderer(GLSurfaceMovieRenderer renderer) {
        this.renderer = renderer;
        if (movie != null) renderer.setPhotoMovie(movie);
    }

    public void setMovieListener(IMovieTimer.MovieListener listener) {
        movieListener = listener;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        preparedListener = listener;
    }

    /** Stops playback and hands the movie to the renderer. */
    public void setDataSource(PhotoMovie<?> movie) {
        stop();
        this.movie = movie;
        if (renderer != null) renderer.setPhotoMovie(movie);
    }

    /** Kept, not played. */
    public void setMusic(String music) {
        this.music = music;
    }

    public boolean isPlaying() {
        return playing;
    }

    /** Decodes each picture off the main thread; reports on the main thread. No readable picture is an error. */
    public void prepare() {
        final PhotoMovie<?> m = movie;
        final int gen = ++generation;
        prepared = false;
        new Thread(() -> {
            int total = m == null ? 0 : m.getPhotoSource().size();
            int readable = 0;
            for (int i = 0; i < total; i++) {
                if (m.getPhotoSource().get(i).decode(64) != null) readable++;
                final float fraction = (i + 1f) / total;
                post(gen, () -> {
                    if (preparedListener != null) preparedListener.onPreparing(this, fraction);
                });
            }
            final int count = readable;
            post(gen, () -> {
                prepared = count > 0;
                if (preparedListener == null) return;
                if (prepared) preparedListener.onPrepared(this, count, total);
                else preparedListener.onError(this);
            });
        }).start();
    }

    private void post(int gen, Runnable r) {
        handler.post(() -> {
            if (gen == generation) r.run();
        });
    }

    /** Plays from the current time once prepared. */
    public void start() {
        if (!prepared || playing) return;
        playing = true;
        if (movieListener != null) {
            if (elapsed == 0) movieListener.onMovieStarted();
            else movieListener.onMovieResumed();
        }
        if (renderer != null) renderer.drawFrame(elapsed);
        handler.postDelayed(tick, TICK_MS);
    }

    private void tick() {
        elapsed += TICK_MS;
        if (elapsed >= movie.getDuration()) {
            elapsed = 0;
            if (!loop) {
                playing = false;
                if (movieListener != null) movieListener.onMovieEnd();
                return;
            }
        }
        if (renderer != null) renderer.drawFrame(elapsed);
        if (movieListener != null) movieListener.onMovieUpdate(elapsed);
        handler.postDelayed(tick, TICK_MS);
    }

    public void pause() {
        if (!playing) return;
        playing = false;
        handler.removeCallbacks(tick);
        if (movieListener != null) movieListener.onMoviePaused();
    }

    /** Back to the start; prepare is needed again. */
    public void stop() {
        playing = false;
        prepared = false;
        elapsed = 0;
        generation++;
        handler.removeCallbacks(tick);
    }
}
