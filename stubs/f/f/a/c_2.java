// Stand-in for the photo-movie engine's PhotoMoviePlayer. Not done here: no music playback (the music path is kept) and
// no GL; prepare checks that each picture can be decoded, and playback advances the movie time on the main thread,
// handing each tick to the renderer and the movie listener.
package f.f.a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.hw.photomovie.render.b_2;

import f.f.a.k.a.a_2;

public class c_2 {
    /** OnPreparedListener: a = prepared (readable pictures, all pictures), b = error, c = preparing (fraction done). */
    public interface f_2 {
        void a(c_2 player, int prepared, int total);

        void b(c_2 player);

        void c(c_2 player, float progress);
    }

    static final int TICK_MS = 100;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = this::tick;
    private b_2 renderer;
    private a_2 movieListener;
    private f_2 preparedListener;
    private boolean loop;
    private a<?> movie;
    private String music;
    private boolean prepared;
    private boolean playing;
    private int elapsed;
    private int generation;

    public c_2(Context context) {
    }

    /** setMovieRenderer. */
    public void y(b_2 renderer) {
        this.renderer = renderer;
        if (movie != null) renderer.k(movie);
    }

    /** setMovieListener. */
    public void x(a_2 listener) {
        movieListener = listener;
    }

    /** setLoop. */
    public void w(boolean loop) {
        this.loop = loop;
    }

    /** setOnPreparedListener. */
    public void A(f_2 listener) {
        preparedListener = listener;
    }

    /** setDataSource: stops playback and hands the movie to the renderer. */
    public void v(a<?> movie) {
        D();
        this.movie = movie;
        if (renderer != null) renderer.k(movie);
    }

    /** setMusic: kept, not played. */
    public void z(String music) {
        this.music = music;
    }

    /** isPlaying. */
    public boolean l() {
        return playing;
    }

    /** prepare: decodes each picture off the main thread; reports on the main thread. No readable picture is an error. */
    public void p() {
        final a<?> m = movie;
        final int gen = ++generation;
        prepared = false;
        new Thread(() -> {
            int total = m == null ? 0 : m.f().size();
            int readable = 0;
            for (int i = 0; i < total; i++) {
                if (m.f().get(i).decode(64) != null) readable++;
                final float fraction = (i + 1f) / total;
                post(gen, () -> {
                    if (preparedListener != null) preparedListener.c(this, fraction);
                });
            }
            final int count = readable;
            post(gen, () -> {
                prepared = count > 0;
                if (preparedListener == null) return;
                if (prepared) preparedListener.a(this, count, total);
                else preparedListener.b(this);
            });
        }).start();
    }

    private void post(int gen, Runnable r) {
        handler.post(() -> {
            if (gen == generation) r.run();
        });
    }

    /** start: plays from the current time once prepared. */
    public void C() {
        if (!prepared || playing) return;
        playing = true;
        if (movieListener != null) {
            if (elapsed == 0) movieListener.a();
            else movieListener.g();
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
                if (movieListener != null) movieListener.i();
                return;
            }
        }
        if (renderer != null) renderer.drawFrame(elapsed);
        if (movieListener != null) movieListener.e(elapsed);
        handler.postDelayed(tick, TICK_MS);
    }

    /** pause. */
    public void o() {
        if (!playing) return;
        playing = false;
        handler.removeCallbacks(tick);
        if (movieListener != null) movieListener.b();
    }

    /** stop: back to the start; prepare is needed again. */
    public void D() {
        playing = false;
        prepared = false;
        elapsed = 0;
        generation++;
        handler.removeCallbacks(tick);
    }
}
