// Stands for EpVideo of the EpMedia video editor (native FFmpeg, served by no registry): the input video of an
// edit, with an optional clip range (seconds) and picture overlays. Only holds what c_2.a reads.
package c;

import java.util.ArrayList;
import java.util.List;

public class d_2 {
    final String path;
    float clipStart, clipDuration = -1;
    final List<b_2> draws = new ArrayList<>();

    public d_2(String path) {
        this.path = path;
    }

    /** Keeps duration seconds from start on. */
    public d_2 b(float start, float duration) {
        clipStart = start;
        clipDuration = duration;
        return this;
    }

    /** Adds a picture drawn over the video. */
    public d_2 a(b_2 draw) {
        draws.add(draw);
        return this;
    }
}
