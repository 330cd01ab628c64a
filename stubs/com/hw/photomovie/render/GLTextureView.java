// Stand-in for the photo-movie engine's GLTextureView. Not done here: no GL surface; it is an ImageView that shows the
// frames the stand-in renderer (GLTextureMovieRender) draws, and onPause/onResume stop and restart that drawing.
package com.hw.photomovie.render;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GLTextureView extends ImageView {
    private boolean paused;

    public GLTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onPause() {
        paused = true;
    }

    public void onResume() {
        paused = false;
    }

    public boolean isPaused() {
        return paused;
    }
}
