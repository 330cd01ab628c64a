// Stand-in for the photo-movie engine's IMovieTimer: only its MovieListener, the playback events of the player.
package com.hw.photomovie.timer;

public interface IMovieTimer {
    interface MovieListener {
        /** Started. */
        void onMovieStarted();

        /** Paused. */
        void onMoviePaused();

        /** Elapsed time in ms. */
        void onMovieUpdate(int elapsed);

        /** Resumed. */
        void onMovieResumed();

        /** Reached the end. */
        void onMovieEnd();
    }
}
