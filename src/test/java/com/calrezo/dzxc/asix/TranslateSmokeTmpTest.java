package com.calrezo.dzxc.asix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calrezo.dzxc.asix.activity.PhotographActivity;
import com.calrezo.dzxc.asix.activity.TranslatePictureActivity;
import com.calrezo.dzxc.asix.activity.TranslateVoiceActivity;
import com.calrezo.dzxc.asix.base.AppConfig;
import com.calrezo.dzxc.asix.stub.TranslationServer;
import com.calrezo.dzxc.asix.translate.BaiduTranslator;
import com.github.chrisbanes.photoview.PhotoView;
import com.zhima.yingshi.asix.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TranslateSmokeTmpTest.FrameCamera.class)
public class TranslateSmokeTmpTest {
    static byte[] jpeg;

    @Implements(Camera.class)
    public static class FrameCamera extends ShadowCamera {
        @Implementation
        protected void takePicture(Camera.ShutterCallback s, Camera.PictureCallback raw, Camera.PictureCallback j) {
            j.onPictureTaken(jpeg, null);
        }
    }

    TranslationServer server;

    static void until(Callable<Boolean> c) throws Exception {
        for (int i = 0; i < 300 && !c.call(); i++) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle(); }
        assertTrue(c.call());
    }

    static String toast() {
        if (ShadowToast.getLatestToast() == null) return null;
        String t = ShadowToast.getTextOfLatestToast();
        if (t != null) return t;
        View v = ShadowToast.getLatestToast().getView();
        return v instanceof TextView ? ((TextView) v).getText().toString() : String.valueOf(v);
    }

    static void collect(View v, java.util.List<View> out) {
        if (v instanceof com.qmuiteam.qmui.widget.dialog.QMUIDialogMenuItemView) out.add(v);
        else if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    @Before
    public void setUp() throws Exception {
        server = new TranslationServer(BaiduTranslator.appId, BaiduTranslator.secretKey);
        BaiduTranslator.baseUrl = server.getBaseUrl();
        BufferedImage img = new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB);
        img.setRGB(1, 1, 0xff0000);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        jpeg = out.toByteArray();
    }

    @After
    public void tearDown() {
        server.stop();
        AppConfig.isVip = false;
    }

    @Test
    public void text() throws Exception {
        Activity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        EditText et = a.findViewById(R.id.et_translate);
        TextView result = a.findViewById(R.id.tv_result);
        et.setText("你好");
        Thread.sleep(300); shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", result.getText().toString());
        AppConfig.isVip = true;
        et.setText("你好 世界");
        until(() -> "[kor] 你好 世界".equals(result.getText().toString()));
        a.findViewById(R.id.btn_swap).performClick();
        assertEquals("自动检测", ((TextView) a.findViewById(R.id.tv_source_language)).getText().toString());
        a.findViewById(R.id.tv_target_language).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog d = ShadowDialog.getLatestDialog();
        java.util.List<View> items = new java.util.ArrayList<>();
        collect(d.getWindow().getDecorView(), items);
        assertEquals(9, items.size());
        items.get(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(d.isShowing());
        assertEquals("日语", ((TextView) a.findViewById(R.id.tv_target_language)).getText().toString());
        until(() -> "[jp] 你好 世界".equals(result.getText().toString()));
        a.findViewById(R.id.tv_source_language).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog d2 = ShadowDialog.getLatestDialog();
        items.clear();
        collect(d2.getWindow().getDecorView(), items);
        items.get(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(d2.isShowing());
        assertEquals("请选择不同语言进行翻译！", toast());
        items.get(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(R.id.btn_swap).performClick();
        assertEquals("日语", ((TextView) a.findViewById(R.id.tv_source_language)).getText().toString());
        until(() -> "[zh] 你好 世界".equals(result.getText().toString()));
        a.findViewById(R.id.btn_copy).performClick();
        ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("[zh] 你好 世界", cm.getPrimaryClip().getItemAt(0).getText().toString());
        server.stop();
        et.setText("again");
        until(() -> toast() != null && toast().startsWith("翻译失败"));
        System.out.println(toast());
        et.setText("");
        assertEquals("", result.getText().toString());
    }

    @Test
    public void picture() throws Exception {
        TranslatePictureActivity bad = Robolectric.buildActivity(TranslatePictureActivity.class).setup().get();
        assertEquals("翻译参数错误！", ShadowToast.getTextOfLatestToast());
        assertTrue(bad.isFinishing());
        AppConfig.isVip = true;
        File f = new File(App.getContext().getImagePath(), "p.jpg");
        try (FileOutputStream o = new FileOutputStream(f)) { o.write(jpeg); }
        Intent i = new Intent(App.getContext(), TranslatePictureActivity.class).putExtra("picturePath", f.getPath())
                .putExtra("languageFrom", "en").putExtra("languageTo", "zh");
        TranslatePictureActivity a = Robolectric.buildActivity(TranslatePictureActivity.class, i).setup().get();
        until(() -> a.findViewById(R.id.qib_export).getVisibility() == View.VISIBLE);
        assertNotNull(((PhotoView) a.findViewById(R.id.photo_view)).getDrawable());
        shadowOf(App.getContext().getPackageManager()).setPackagesForUid(android.os.Process.myUid(), App.getContext().getPackageName());
        android.app.AppOpsManager ops = App.getContext().getSystemService(android.app.AppOpsManager.class);
        shadowOf(ops).setMode(android.app.AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, android.os.Process.myUid(), App.getContext().getPackageName(), android.app.AppOpsManager.MODE_ALLOWED);
        a.findViewById(R.id.qib_export).performClick();
        until(() -> "图片导出成功~".equals(toast()));
    }

    @Test
    public void photograph() throws Exception {
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        PhotographActivity a = Robolectric.buildActivity(PhotographActivity.class).setup().get();
        a.findViewById(R.id.qib_flash).performClick();
        a.findViewById(R.id.qib_shutter).performClick();
        assertTrue(a.isFinishing());
        String path = shadowOf(a).getResultIntent().getStringExtra("picturePath");
        assertEquals(jpeg.length, new File(path).length());
    }

    @Test
    public void voice() throws Exception {
        shadowOf(App.getContext()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        shadowOf(App.getContext().getPackageManager()).setPackagesForUid(android.os.Process.myUid(), App.getContext().getPackageName());
        android.app.AppOpsManager ops = App.getContext().getSystemService(android.app.AppOpsManager.class);
        shadowOf(ops).setMode(android.app.AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, android.os.Process.myUid(), App.getContext().getPackageName(), android.app.AppOpsManager.MODE_ALLOWED);
        TranslateVoiceActivity a = Robolectric.buildActivity(TranslateVoiceActivity.class).setup().get();
        RecyclerView rv = a.findViewById(R.id.recycler_view);
        int n = rv.getAdapter().getItemCount();
        View rec = a.findViewById(R.id.qib_record);
        long t = SystemClock.uptimeMillis();
        rec.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        f.a.a.a.c_2.speak("你好");
        rec.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(n + 1, rv.getAdapter().getItemCount());
        assertEquals(R.layout.item_translate_voice_left, rv.getAdapter().getItemViewType(n));
        ((android.widget.RadioButton) a.findViewById(R.id.rb_translate_voice2)).setChecked(true);
        rec.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        f.a.a.a.c_2.speak("hello");
        rec.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
        n++;
        assertEquals(n + 1, rv.getAdapter().getItemCount());
        assertEquals(R.layout.item_translate_voice_right, rv.getAdapter().getItemViewType(n));
        rec.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        rec.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(n + 1, rv.getAdapter().getItemCount());
        a.findViewById(R.id.qib_clear).performClick();
        assertEquals(0, rv.getAdapter().getItemCount());
    }
}
