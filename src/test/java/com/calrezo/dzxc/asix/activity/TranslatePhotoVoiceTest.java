package com.calrezo.dzxc.asix.activity;

import static com.calrezo.dzxc.asix.TestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.baidu.translate.asr.TransAsrClient;
import com.calrezo.dzxc.asix.App;
import com.calrezo.dzxc.asix.MainActivity;
import com.calrezo.dzxc.asix.adapter.VoiceAdapter;
import com.calrezo.dzxc.asix.base.AppConfig;
import com.calrezo.dzxc.asix.stub.TranslationServer;
import com.calrezo.dzxc.asix.translate.BaiduTranslator;
import com.zhima.yingshi.asix.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;

import javax.imageio.ImageIO;

/**
 * The Frame shadow replaces Camera.takePicture in every activity these tests start, so a shutter
 * click yields the frame bytes immediately instead of waiting on hardware.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TranslatePhotoVoiceTest.Frame.class)
public class TranslatePhotoVoiceTest {
    /**
     * The field is static because the static shadow class reads it; setUp refills it before each
     * test.
     */
    static byte[] frame;
    TranslationServer s;
    Activity a;
    VoiceAdapter v;

    @Implements(Camera.class)
    public static class Frame extends ShadowCamera {
        /**
         * Only the JPEG callback is invoked, synchronously on the caller's thread, with a null
         * camera; the shutter and raw callbacks are never called.
         */
        @Implementation
        protected void takePicture(Camera.ShutterCallback s, Camera.PictureCallback r, Camera.PictureCallback j) {
            j.onPictureTaken(frame, null);
        }
    }

    @Before
    public void setUp() throws Exception {
        // The server is built with BaiduTranslator's own appId and secretKey so the requests the
        // app signs are accepted; the app is then pointed at the server's URL.
        s = new TranslationServer(BaiduTranslator.appId, BaiduTranslator.secretKey);
        BaiduTranslator.baseUrl = s.getBaseUrl();
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        // The JPEG is encoded from an 8x6 image of type 1 (TYPE_INT_RGB); photograph() compares
        // the saved file's length to these bytes.
        ImageIO.write(new BufferedImage(8, 6, 1), "jpg", o);
        frame = o.toByteArray();
        // Registers camera id 0, so the capture activity finds a camera to open.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        grantAll();
    }

    @After
    public void tearDown() {
        s.stop();
        AppConfig.isVip = false;
    }

    /**
     * Clicks button b on the home screen and idles so the click's startActivity is recorded; it
     * then launches c with that recorded intent, so b must start an activity.
     */
    Activity open(int b, Class<? extends Activity> c) {
        Activity m = start(MainActivity.class, null);
        m.findViewById(b).performClick();
        idle();
        return start(c, next(m));
    }

    @Test // job: taking a picture in TYPE 0 returns "picturePath"
    public void photograph() {
        a = start(PhotographActivity.class, null);
        a.findViewById(R.id.qib_shutter).performClick();
        assertTrue(a.isFinishing());
        // The picture is expected to be saved byte for byte: the file at "picturePath" has exactly
        // the frame's length.
        assertEquals(frame.length, new File(org.robolectric.Shadows.shadowOf(a).getResultIntent().getStringExtra("picturePath")).length());
    }

    @Test // job: a photo from the home tab (en to zh) is translated and exported
    public void export() throws Exception {
        // VIP is needed here; refusals() shows that without it no request is made.
        AppConfig.isVip = true;
        a = open(R.id.btn_photograph, PhotographActivity.class);
        // With the ad slots hidden the language row stays below the top buttons, the shutter below it on screen.
        View row = a.findViewById(R.id.rl_photograph), shutter = a.findViewById(R.id.qib_shutter);
        assertTrue(row.getTop() >= a.findViewById(R.id.qib_flash).getBottom() && shutter.getTop() > row.getBottom()
                && shutter.getBottom() <= ((View) shutter.getParent()).getHeight());
        a.findViewById(R.id.qib_switch).performClick();
        // The source dialog picks "英语" and the target dialog picks "中文", which shows up below as
        // the codes "en" + "zh" = "enzh".
        for (int id : new int[]{R.id.tv_source_language, R.id.tv_target_language}) {
            a.findViewById(id).performClick();
            idle();
            click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), id == R.id.tv_target_language ? "中文" : "英语");
        }
        a.findViewById(R.id.qib_shutter).performClick();
        var i = next(a);
        assertEquals("enzh", i.getStringExtra("languageFrom") + i.getStringExtra("languageTo"));
        View e = start(TranslatePictureActivity.class, i).findViewById(R.id.qib_export);
        // The export button only turns visible once the translation reply from the server has been
        // handled, so the test polls instead of clicking at once.
        until(() -> e.getVisibility() == View.VISIBLE);
        e.performClick();
        until(() -> "图片导出成功~".equals(toast()));
        // Exactly one PNG must be written to the app's image folder.
        assertEquals(1, new File(App.getContext().getImagePath()).list((d, n) -> n.endsWith(".png")).length);
    }

    @Test // job: no extras toast and close; no VIP, no request; an error reply toasts and closes
    public void refusals() throws Exception {
        a = start(TranslatePictureActivity.class, null);
        assertEquals("翻译参数错误！", toast());
        assertTrue(a.isFinishing());
        // The file is empty, so the VIP request below gets an error reply rather than a recognised
        // picture.
        File f = File.createTempFile("pic", null);
        Intent i = new Intent().putExtra("picturePath", f.getPath()).putExtra("languageFrom", "en").putExtra("languageTo", "zh");
        start(TranslatePictureActivity.class, i);
        // Without VIP no dialog is ever shown, which is how this test detects that no request
        // started.
        assertNull(ShadowDialog.getLatestDialog());
        AppConfig.isVip = true;
        Activity b = start(TranslatePictureActivity.class, i);
        until(() -> "图片识别失败".equals(toast()) && b.isFinishing());
    }

    String say(String t) {
        View r = a.findViewById(R.id.qib_record);
        r.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        TransAsrClient.speak(t);
        r.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        idle();
        v = (VoiceAdapter) ((RecyclerView) a.findViewById(R.id.recycler_view)).getAdapter();
        var b = v.getData().get(v.getItemCount() - 1);
        return (b.getItemType() == R.layout.item_translate_voice_left ? "L" : "R") + b.getContent() + "|" + b.getTranslation();
    }

    @Test // job: in zh-jp (its samples replace the English ones) each voice result adds a bubble, Chinese left, Japanese right
    public void voice() {
        a = open(R.id.btn_voice, TranslateVoiceActivity.class);
        a.findViewById(R.id.qtv_language).performClick();
        idle();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "中日对话");
        assertEquals("La|[jp] a", say("a"));
        a.findViewById(R.id.rb_translate_voice2).performClick();
        assertEquals("Rb|[zh] b", say("b"));
        // The list opens with 3 sample items (voiceError() sees 3 after a failed recording); the
        // two recordings add 2 bubbles, giving 5.
        assertEquals(5, v.getItemCount());
    }

    @Test // job: nothing heard shows the error tip and adds nothing; clear empties the list
    public void voiceError() {
        a = open(R.id.btn_voice, TranslateVoiceActivity.class);
        say(null);
        assertEquals(3, v.getItemCount());
        assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "识别失败！"));
        a.findViewById(R.id.qib_clear).performClick();
        assertEquals(0, v.getItemCount());
    }
}
