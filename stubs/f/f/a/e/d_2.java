// Stand-in for the photo-movie engine's PhotoSource: the pictures of a movie, in order (a copy of the given list).
package f.f.a.e;

import java.util.ArrayList;
import java.util.List;

public class d_2 {
    private final List<b_2> photos;

    public d_2(List<? extends b_2> photos) {
        this.photos = new ArrayList<>(photos);
    }

    public int size() {
        return photos.size();
    }

    public b_2 get(int index) {
        return photos.get(index);
    }
}
