// Stands for EpVideo of the EpMedia video editor (native FFmpeg, served by no registry): the input video of an
// edit, with an optional clip range (seconds) and picture overlays. Only holds what EpEditor.exec reads.
package VideoHandle;

import java.util.ArrayList;
import java.util.List;

public class EpVideo {
    final String path;
    float clipStart, clipDuration = -1;
    final List<EpDraw> draws = new ArrayList<>();

    public EpVideo(String path) {
        this.path = path;
    }

    /** Keeps duration seconds from start on. */
    public EpVideo clip(float start, float duration) {
        clipStart = start;
        clipDuration = duration;
        return this;
    }

    /** Adds a picture drawn over the video. */
    public EpVideo addDraw(EpDraw draw) {
        draws.add(draw);
        return this;
    }
}
