// Stand-in for the photo-movie engine's PhotoData (com.hw.photomovie.model.PhotoData): one picture of a movie.
package f.f.a.e;

import android.graphics.Bitmap;

public abstract class b_2 {
    protected final String uri;

    protected b_2(String uri) {
        this.uri = uri;
    }

    /** The picture's path or content uri. */
    public String e() {
        return uri;
    }

    /** Decodes the picture with its longer side at most maxSide; null when it can't be read. */
    public abstract Bitmap decode(int maxSide);
}
