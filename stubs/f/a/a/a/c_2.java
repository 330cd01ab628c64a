// Stand-in for the voice-translation SDK's client (TransAsrClient: microphone + speech recognition +
// cloud translation). Its microphone "hears" the text a run gives it with speak(); stopping a
// recording reports that text translated as the translation service stand-in does, or an error
// when nothing was heard.
package f.a.a.a;

import android.content.Context;
import android.os.Handler;

import com.calrezo.dzxc.asix.stub.TranslationServer;

import f.a.a.a.i.b_2;

public class c_2 {
    /** Result type of a finished recognition. */
    public static final int TYPE_FINAL_RESULT = 0;
    public static final int ERROR_NO_SPEECH = 3001;
    public static final int ERROR_UNAUTHORIZED = 52003;

    private static volatile String heard;

    public interface OnRecognizeListener {
        void onRecognized(int type, b_2 result);
    }

    private final Handler handler;
    private final d_2 config;
    private OnRecognizeListener listener;
    private String from;
    private String to;

    public c_2(Context context, d_2 config) {
        this.handler = new Handler(context.getMainLooper());
        this.config = config;
    }

    /** The stand-in microphone: what it hears during the current or next recording. */
    public static void speak(String text) {
        heard = text;
    }

    public void a(OnRecognizeListener listener) {
        this.listener = listener;
    }

    /** Starts recording speech in {@code from}, to be translated into {@code to}. */
    public void b(String from, String to) {
        this.from = from;
        this.to = to;
    }

    /** Stops recording and reports the result on the main thread. */
    public void c() {
        if (from == null) return;
        String text = heard;
        heard = null;
        b_2 result;
        if (config.appId == null || config.appId.isEmpty() || config.secret == null || config.secret.isEmpty()) {
            result = new b_2(text, ERROR_UNAUTHORIZED, "UNAUTHORIZED USER", from, null);
        } else if (text == null || text.trim().isEmpty()) {
            result = new b_2(null, ERROR_NO_SPEECH, "no speech heard", from, null);
        } else {
            result = new b_2(text, 0, "success", from, TranslationServer.translate(text, from, to));
        }
        from = null;
        OnRecognizeListener target = listener;
        if (target != null) {
            handler.post(() -> target.onRecognized(TYPE_FINAL_RESULT, result));
        }
    }
}
