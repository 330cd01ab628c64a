// Stand-in for the photo-movie engine's PhotoData: one picture of a movie.
package com.hw.photomovie.model;

import android.graphics.Bitmap;

public abstract class PhotoData {
    protected final String uri;

    protected PhotoData(String uri) {
        this.uri = uri;
    }

    /** The picture's path or content uri. */
    public String getUri() {
        return uri;
    }

    /** Decodes the picture with its longer side at most maxSide; null when it can't be read. */
    public abstract Bitmap decode(int maxSide);
}
