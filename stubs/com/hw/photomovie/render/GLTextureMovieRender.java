// Stand-in for the photo-movie engine's GLTextureMovieRender: shows the stand-in renderer's frames in a GLTextureView
// (a new frame when the picture or the filter changes; nothing while the view is paused or not laid out).
package com.hw.photomovie.render;

import com.hw.photomovie.moviefilter.MovieFilter;

import com.hw.photomovie.PhotoMovie;

public class GLTextureMovieRender extends GLSurfaceMovieRenderer {
    private final GLTextureView view;
    private int shownIndex = -1;
    private int elapsed;

    public GLTextureMovieRender(GLTextureView view) {
        this.view = view;
    }

    @Override
    public void setPhotoMovie(PhotoMovie<?> movie) {
        super.setPhotoMovie(movie);
        shownIndex = -1;
    }

    @Override
    public void setMovieFilter(MovieFilter filter) {
        super.setMovieFilter(filter);
        shownIndex = -1;
        drawFrame(elapsed);
    }

    @Override
    public void drawFrame(int elapsed) {
        this.elapsed = elapsed;
        int index = elapsed / PhotoMovie.SEGMENT_MS;
        if (movie == null || view.isPaused() || index == shownIndex || view.getWidth() == 0 || view.getHeight() == 0) return;
        shownIndex = index;
        view.setImageBitmap(frameAt(elapsed, view.getWidth(), view.getHeight()));
    }
}
