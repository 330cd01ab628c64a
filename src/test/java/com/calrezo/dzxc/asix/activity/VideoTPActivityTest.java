package com.calrezo.dzxc.asix.activity;

import static com.calrezo.dzxc.asix.TestSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.widget.*;

import com.calrezo.dzxc.asix.*;
import com.calrezo.dzxc.asix.entity.MediaModel;
import com.calrezo.dzxc.asix.view.VideoCropSeekBar;
import com.zhima.yingshi.asix.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.*;
import java.util.*;

/**
 * Native graphics is used so the exported text sticker decodes into a real bitmap with real
 * dimensions.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoTPActivityTest {
    MediaModel m = new MediaModel();
    VideoTPActivity a;

    // A 5 s video; if it exists the player gets ready with its length and is muted.
    void open(boolean e) throws Exception {
        String f = App.getContext().getCacheDir() + "/v.mp4";
        if (e) Files.write(Paths.get(f), new byte[9999]);
        m.setPath(f);
        m.setDurationV(5000);
        m.setWidth(320);
        m.setHeight(240);
        a = start(VideoTPActivity.class, new Intent().putExtra("MODEL_LIST", new ArrayList<>(List.of(m))));
        if (!e) return;
        // Registers a 5000 ms duration for this data source, so prepare() succeeds and
        // getDuration() returns 5000.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f), new ShadowMediaPlayer.MediaInfo(5000, 0));
        MediaPlayer p = new MediaPlayer();
        p.setDataSource(f);
        p.prepare();
        // Gives the VideoView shadow the same duration and fires the activity's prepared listener
        // by hand, as a real VideoView would after loading.
        ShadowVideoView v = Shadows.shadowOf((VideoView) a.findViewById(R.id.video_view));
        v.setDuration(p.getDuration());
        v.getOnPreparedListener().onPrepared(p);
        a.findViewById(R.id.iv_mute).performClick();
        assertEquals("已静音", toast());
    }

    void tap() {
        click(a.getWindow().getDecorView(), "投屏");
    }

    int outs() {
        return new File(App.getContext().getVideoPath()).list().length;
    }

    /**
     * The export finishes on the editor's thread, so this polls for the started activity. IS_MUTE
     * must be true because open() clicked mute.
     */
    String cast() throws Exception {
        tap();
        until(() -> Shadows.shadowOf(a).peekNextStartedActivity() != null);
        Intent i = next(a);
        assertEquals(TPActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(2, i.getIntExtra("TYPE", 0));
        assertTrue(i.getBooleanExtra("IS_MUTE", false));
        return ((MediaModel) i.getParcelableExtra("MODEL")).getPath();
    }

    void exported(String p) {
        assertTrue(p.startsWith(App.getContext().getVideoPath() + "/video_"));
        assertEquals(9999, new File(p).length());
    }

    // Job: a trimmed range, then a text sticker, go through the editor from the original; TPActivity gets the export.
    @Test
    public void editedVideoIsExported() throws Exception {
        open(true);
        a.findViewById(R.id.iv_crop).performClick();
        idle();
        VideoCropSeekBar b = a.findViewById(R.id.video_crop_seek_bar);
        float w = b.getWidth();
        // DOWN at w-1 grabs the right slider at the bar's end; the MOVE to w/2 drags it to about
        // half of 5000 ms, hence below 3000.
        b.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, w - 1, 9, 0));
        b.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, w / 2, 9, 0));
        assertTrue(b.getRightSlideSecond() < 3000);
        String p = cast();
        exported(p);
        // Shrinking the first export to 1 byte proves the next export still copies the 9999-byte
        // original rather than the previous output.
        Files.write(Paths.get(p), new byte[1]); // the next export still reads the original

        ((EditText) a.findViewById(R.id.et_text)).setText("Hi");
        a.findViewById(R.id.ib_text_confirm).performClick();
        exported(cast());
        File[] png = new File(App.getContext().getImagePath()).listFiles();
        // The sticker picture is written to the image folder with the video's height of 240.
        assertEquals(240, BitmapFactory.decodeFile(png[0].getPath()).getHeight());
    }

    // Job: unedited, the original video goes to TPActivity as it is.
    @Test
    public void uneditedVideoIsCast() throws Exception {
        open(true);
        assertEquals(m.getPath(), cast());
        // Casting unedited sends the original path and writes nothing to the video folder.
        assertEquals(0, outs());
    }

    // A missing input fails the edit: no output is left, 视频编辑失败, nothing is cast.
    @Test
    public void missingVideoFails() throws Exception {
        open(false);
        tap();
        until(() -> "视频编辑失败".equals(toast()));
        assertNull(next(a));
        assertEquals(0, outs());
    }
}
