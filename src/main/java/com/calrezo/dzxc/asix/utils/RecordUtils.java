package com.calrezo.dzxc.asix.utils;

import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

/**
 * Microphone recording into one file: prepare, start, stop.
 */
public class RecordUtils {
    private MediaRecorder recorder;

    public void prepare(File file) throws IOException {
        release();
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setOutputFile(file.getAbsolutePath());
        try {
            recorder.prepare();
        } catch (IOException | RuntimeException e) {
            release();
            throw e;
        }
    }

    /** false when the recorder is not prepared or the microphone refuses to start. */
    public boolean start() {
        if (recorder == null) return false;
        try {
            recorder.start();
            return true;
        } catch (RuntimeException e) {
            release();
            return false;
        }
    }

    public void stop() {
        if (recorder == null) return;
        try {
            recorder.stop();
        } catch (RuntimeException ignored) {
            // stop() right after start() has no data to write; the recorder is freed all the same
        }
        release();
    }

    private void release() {
        if (recorder != null) recorder.release();
        recorder = null;
    }
}
