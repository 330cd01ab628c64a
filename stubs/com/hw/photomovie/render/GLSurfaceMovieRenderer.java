// Stand-in for the photo-movie engine's GLSurfaceMovieRenderer. Not done here: no GL and no transition animation; a frame
// is the current picture centre-cropped to the frame size on a Canvas, drawn through the movie filter.
package com.hw.photomovie.render;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.hw.photomovie.moviefilter.MovieFilter;

import com.hw.photomovie.PhotoMovie;
import com.hw.photomovie.model.PhotoSource;

public class GLSurfaceMovieRenderer {
    protected PhotoMovie<?> movie;
    protected MovieFilter filter;
    private int photoIndex = -1;
    private Bitmap photo;

    public GLSurfaceMovieRenderer() {
    }

    /** A renderer with the other one's filter (its movie is set with setPhotoMovie). */
    public GLSurfaceMovieRenderer(GLSurfaceMovieRenderer other) {
        this.filter = other.filter;
    }

    public void setPhotoMovie(PhotoMovie<?> movie) {
        this.movie = movie;
        photoIndex = -1;
    }

    public void setMovieFilter(MovieFilter filter) {
        this.filter = filter;
    }

    public PhotoMovie<?> getMovie() {
        return movie;
    }

    /** Called by the player as the movie time goes on; this renderer draws on no view. */
    public void drawFrame(int elapsed) {
    }

    /** The frame shown at elapsed ms, or null when the movie has no readable picture there. */
    public synchronized Bitmap frameAt(int elapsed, int width, int height) {
        PhotoSource source = movie.getPhotoSource();
        if (source.size() == 0) return null;
        int index = Math.min(elapsed / PhotoMovie.SEGMENT_MS, source.size() - 1);
        if (index != photoIndex) {
            photo = source.get(index).decode(Math.max(width, height));
            photoIndex = index;
        }
        if (photo == null) return null;
        Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        float scale = Math.max(width / (float) photo.getWidth(), height / (float) photo.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate((width - photo.getWidth() * scale) / 2f, (height - photo.getHeight() * scale) / 2f);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        if (filter != null) filter.applyTo(paint);
        new Canvas(frame).drawBitmap(photo, matrix, paint);
        return frame;
    }
}
