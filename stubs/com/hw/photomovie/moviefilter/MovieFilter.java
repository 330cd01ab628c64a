// Stand-in for the photo-movie engine's movie filters (IMovieFilter and its GL shader filters): a colour matrix that the
// stand-in renderer draws each picture through.
package com.hw.photomovie.moviefilter;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

public final class MovieFilter {
    private final ColorMatrix matrix;

    public MovieFilter(ColorMatrix matrix) {
        this.matrix = new ColorMatrix(matrix);
    }

    public void applyTo(Paint paint) {
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
    }
}
