// Stands for EpEditor of the EpMedia video editor, which encodes with native FFmpeg that no registry serves.
// A plain stand-in, NOT an encoder: on a background thread it checks the edit (the input video and every overlay
// picture readable, a clip of positive length from a non-negative start) and then writes the output as a byte
// copy of the input video, reporting progress. It does not cut the clip range, does not draw the overlays and does
// not re-encode; a bad edit or an I/O error calls the listener's failure a() instead.
package c;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class c_2 {

    /** Stands for EpEditor.OutputOption: where the edited video goes. */
    public static class b_2 {
        final String outPath;

        public b_2(String outPath) {
            this.outPath = outPath;
        }
    }

    /** Runs the edit of video into output; listener hears progress and then b() (success) or a() (failure). */
    public static void a(d_2 video, b_2 output, e_2 listener) {
        new Thread(() -> {
            File in = new File(video.path);
            boolean valid = in.isFile() && in.canRead() && (video.clipDuration < 0 || video.clipStart >= 0 && video.clipDuration > 0);
            for (c.b_2 draw : video.draws) {
                valid &= new File(draw.picPath).canRead();
            }
            if (!valid) {
                listener.a();
                return;
            }
            try (InputStream is = new FileInputStream(in); OutputStream os = new FileOutputStream(output.outPath)) {
                byte[] buffer = new byte[64 * 1024];
                long total = Math.max(1, in.length()), done = 0;
                int n;
                while ((n = is.read(buffer)) > 0) {
                    os.write(buffer, 0, n);
                    done += n;
                    listener.c((float) done / total);
                }
            } catch (IOException e) {
                listener.a();
                return;
            }
            listener.b();
        }).start();
    }
}
