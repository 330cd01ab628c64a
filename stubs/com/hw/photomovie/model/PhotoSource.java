// Stand-in for the photo-movie engine's PhotoSource: the pictures of a movie, in order (a copy of the given list).
package com.hw.photomovie.model;

import java.util.ArrayList;
import java.util.List;

public class PhotoSource {
    private final List<PhotoData> photos;

    public PhotoSource(List<? extends PhotoData> photos) {
        this.photos = new ArrayList<>(photos);
    }

    public int size() {
        return photos.size();
    }

    public PhotoData get(int index) {
        return photos.get(index);
    }
}
