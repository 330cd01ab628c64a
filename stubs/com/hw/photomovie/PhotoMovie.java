// Stand-in for the photo-movie engine's PhotoMovie: a picture source shown one picture per segment.
package com.hw.photomovie;

import com.hw.photomovie.model.PhotoSource;

public class PhotoMovie<T> {
    /** How long each picture is shown, in ms. */
    public static final int SEGMENT_MS = 3000;
    private final PhotoSource source;

    PhotoMovie(PhotoSource source) {
        this.source = source;
    }

    /** The picture source. */
    public PhotoSource getPhotoSource() {
        return source;
    }

    public int getDuration() {
        return source.size() * SEGMENT_MS;
    }
}
