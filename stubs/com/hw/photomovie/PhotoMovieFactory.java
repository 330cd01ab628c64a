// Stand-in for the photo-movie engine's PhotoMovieFactory: builds a movie from a picture source and a transition type.
package com.hw.photomovie;

import com.hw.photomovie.model.PhotoSource;

public final class PhotoMovieFactory {
    private PhotoMovieFactory() {
    }

    /** The transition between pictures (PhotoMovieType). The stand-in draws no transition. */
    public enum PhotoMovieType { HORIZONTAL_TRANS, VERTICAL_TRANS, SCALE, GRADIENT }

    public static PhotoMovie<Object> generatePhotoMovie(PhotoSource source, PhotoMovieType type) {
        return new PhotoMovie<>(source);
    }
}
