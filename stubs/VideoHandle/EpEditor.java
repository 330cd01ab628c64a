// Stands for EpEditor of the EpMedia video editor, which encodes with native FFmpeg that no registry serves.
// A plain stand-in, NOT an encoder: on a background thread it checks the edit (the input video and every overlay
// picture readable, a clip of positive length from a non-negative start) and then writes the output as a byte
// copy of the input video, reporting progress. It does not cut the clip range, does not draw the overlays and does
// not re-encode; a bad edit or an I/O error calls the listener's onFailure() instead.
package VideoHandle;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class EpEditor {

    /** Where the edited video goes. */
    public static class OutputOption {
        final String outPath;

        public OutputOption(String outPath) {
            this.outPath = outPath;
        }
    }

    /** Runs the edit of video into output; listener hears progress and then onSuccess() or onFailure(). */
    public static void exec(EpVideo video, OutputOption output, OnEditorListener listener) {
        new Thread(() -> {
            File in = new File(video.path);
            boolean valid = in.isFile() && in.canRead() && (video.clipDuration < 0 || video.clipStart >= 0 && video.clipDuration > 0);
            for (EpDraw draw : video.draws) {
                valid &= new File(draw.picPath).canRead();
            }
            if (!valid) {
                listener.onFailure();
                return;
            }
            try (InputStream is = new FileInputStream(in); OutputStream os = new FileOutputStream(output.outPath)) {
                byte[] buffer = new byte[64 * 1024];
                long total = Math.max(1, in.length()), done = 0;
                int n;
                while ((n = is.read(buffer)) > 0) {
                    os.write(buffer, 0, n);
                    done += n;
                    listener.onProgress((float) done / total);
                }
            } catch (IOException e) {
                listener.onFailure();
                return;
            }
            listener.onSuccess();
        }).start();
    }
}
