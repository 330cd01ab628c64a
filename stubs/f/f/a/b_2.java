// Stand-in for the photo-movie engine's PhotoMovieFactory: builds a movie from a picture source and a transition type.
package f.f.a;

import f.f.a.e.d_2;

public final class b_2 {
    private b_2() {
    }

    /** The transition between pictures (PhotoMovieType). The stand-in draws no transition. */
    public enum b_3 { HORIZONTAL_TRANS, VERTICAL_TRANS, SCALE, GRADIENT }

    public static a<Object> c(d_2 source, b_3 type) {
        return new a<>(source);
    }
}
