package com.calrezo.dzxc.asix.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.Looper;

import com.calrezo.dzxc.asix.entity.MediaModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import media.StandInMediaProvider;

@RunWith(RobolectricTestRunner.class)
public class MediaLoaderTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Robolectric.buildContentProvider(StandInMediaProvider.class).create("media");
    }

    private static byte[] box(String type, byte[]... parts) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (byte[] p : parts) body.write(p);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(8 + body.size());
        d.writeBytes(type);
        d.write(body.toByteArray());
        return out.toByteArray();
    }

    /** An MP4 skeleton: 90000 units at 1000/s, a 640x360 video track. */
    private static byte[] mp4() throws IOException {
        ByteArrayOutputStream mvhd = new ByteArrayOutputStream(), tkhd = new ByteArrayOutputStream();
        DataOutputStream m = new DataOutputStream(mvhd), t = new DataOutputStream(tkhd);
        m.writeInt(0); m.writeInt(0); m.writeInt(0); m.writeInt(1000); m.writeInt(90000); m.write(new byte[80]);
        t.writeInt(0); t.write(new byte[20 + 52]); t.writeInt(640 << 16); t.writeInt(360 << 16);
        return concat(box("ftyp", "isom".getBytes()), box("moov", box("mvhd", mvhd.toByteArray()), box("trak", box("tkhd", tkhd.toByteArray()))));
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] r = new byte[a.length + b.length];
        System.arraycopy(a, 0, r, 0, a.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    /** 16 kHz mono 16-bit: 96000 data bytes are 3 s. */
    private static byte[] wav() {
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + 96000).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + 96000).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(16000).putInt(32000).putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(96000);
        return b.array();
    }

    private static File write(File file, byte[] bytes) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }

    private ArrayList<MediaModel> load(java.util.function.BiConsumer<Application, MediaLoader.Callback> loader) throws Exception {
        AtomicReference<ArrayList<MediaModel>> result = new AtomicReference<>();
        loader.accept(app, result::set);
        for (int i = 0; i < 300 && result.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result.get();
    }

    @Test
    public void readsDurationsAndSizesAndSeesScannedFiles() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        write(new File(root, "Movies/trip.mp4"), mp4());
        write(new File(root, "Music/voice.wav"), wav());

        ArrayList<MediaModel> videos = load(MediaLoader::loadVideo);
        assertEquals(1, videos.size());
        assertEquals("trip.mp4", videos.get(0).getName());
        assertEquals(90000, videos.get(0).getDurationV());
        assertEquals("01:30", videos.get(0).getDuration());
        assertEquals(640, videos.get(0).getWidth());
        assertEquals(360, videos.get(0).getHeight());

        ArrayList<MediaModel> audio = load(MediaLoader::loadAudio);
        assertEquals(1, audio.size());
        assertEquals(3000, audio.get(0).getDurationV());
        assertTrue(load(MediaLoader::loadImage).isEmpty());

        // A file outside the scanned folder shows up once it is announced.
        File saved = write(new File(app.getFilesDir(), "out/album.mp4"), mp4());
        assertEquals(1, load(MediaLoader::loadVideo).size());
        MediaLoader.notifyMediaScan(app, saved.getPath());
        ArrayList<MediaModel> after = load(MediaLoader::loadVideo);
        assertEquals(2, after.size());
        assertTrue(after.stream().anyMatch(m -> m.getPath().equals(saved.getAbsolutePath())));
    }
}
