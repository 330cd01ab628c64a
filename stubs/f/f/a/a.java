// Stand-in for the photo-movie engine's PhotoMovie: a picture source shown one picture per segment.
package f.f.a;

import f.f.a.e.d_2;

public class a<T> {
    /** How long each picture is shown, in ms. */
    public static final int SEGMENT_MS = 3000;
    private final d_2 source;

    a(d_2 source) {
        this.source = source;
    }

    /** The picture source. */
    public d_2 f() {
        return source;
    }

    public int getDuration() {
        return source.size() * SEGMENT_MS;
    }
}
