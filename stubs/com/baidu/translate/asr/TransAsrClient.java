// Stand-in for the voice-translation SDK's client (TransAsrClient: microphone + speech recognition +
// cloud translation). Its microphone "hears" the text a run gives it with speak(); stopping a
// recording reports that text translated as the translation service stand-in does, or an error
// when nothing was heard.
package com.baidu.translate.asr;

import android.content.Context;
import android.os.Handler;

import com.baidu.translate.asr.data.RecognitionResult;
import com.calrezo.dzxc.asix.stub.TranslationServer;

public class TransAsrClient {
    /** Result type of a finished recognition. */
    public static final int TYPE_FINAL_RESULT = 0;
    public static final int ERROR_NO_SPEECH = 3001;
    public static final int ERROR_UNAUTHORIZED = 52003;

    private static volatile String heard;

    public interface OnRecognizeListener {
        void onRecognized(int type, RecognitionResult result);
    }

    private final Handler handler;
    private final TransAsrConfig config;
    private OnRecognizeListener listener;
    private String from;
    private String to;

    public TransAsrClient(Context context, TransAsrConfig config) {
        this.handler = new Handler(context.getMainLooper());
        this.config = config;
    }

    /** The stand-in microphone: what it hears during the current or next recording. */
    public static void speak(String text) {
        heard = text;
    }

    public void setRecognizeListener(OnRecognizeListener listener) {
        this.listener = listener;
    }

    /** Starts recording speech in {@code from}, to be translated into {@code to}. */
    public void startRecognize(String from, String to) {
        this.from = from;
        this.to = to;
    }

    /** Stops recording and reports the result on the main thread. */
    public void stopRecognize() {
        if (from == null) return;
        String text = heard;
        heard = null;
        RecognitionResult result;
        if (config.appId == null || config.appId.isEmpty() || config.secret == null || config.secret.isEmpty()) {
            result = new RecognitionResult(text, ERROR_UNAUTHORIZED, "UNAUTHORIZED USER", from, null);
        } else if (text == null || text.trim().isEmpty()) {
            result = new RecognitionResult(null, ERROR_NO_SPEECH, "no speech heard", from, null);
        } else {
            result = new RecognitionResult(text, 0, "success", from, TranslationServer.translate(text, from, to));
        }
        from = null;
        OnRecognizeListener target = listener;
        if (target != null) {
            handler.post(() -> target.onRecognized(TYPE_FINAL_RESULT, result));
        }
    }
}
