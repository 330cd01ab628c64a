// Stand-in for the photo-movie engine's IMovieTimer.MovieListener: playback events of the player.
package f.f.a.k.a;

public interface a_2 {
    /** Started. */
    void a();

    /** Paused. */
    void b();

    /** Elapsed time in ms. */
    void e(int elapsed);

    /** Resumed. */
    void g();

    /** Reached the end. */
    void i();
}
