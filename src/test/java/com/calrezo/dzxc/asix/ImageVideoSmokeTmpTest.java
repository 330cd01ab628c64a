package com.calrezo.dzxc.asix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.calrezo.dzxc.asix.activity.ImageTPActivity;
import com.calrezo.dzxc.asix.activity.TPActivity;
import com.calrezo.dzxc.asix.activity.VideoTPActivity;
import com.calrezo.dzxc.asix.entity.MediaModel;
import com.calrezo.dzxc.asix.view.VideoCropSeekBar;
import com.zero.magicshow.stickers.StickerView;
import com.zhima.yingshi.asix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageVideoSmokeTmpTest {
    static void until(Callable<Boolean> c) throws Exception {
        for (int i = 0; i < 300 && !c.call(); i++) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle(); }
        assertTrue(c.call());
    }
    static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) { View r = find(((ViewGroup) v).getChildAt(i), text); if (r != null) return r; }
        return null;
    }
    static MediaModel png(String name, int color) throws Exception {
        Bitmap b = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        File f = new File(App.getContext().getCacheDir(), name);
        try (FileOutputStream o = new FileOutputStream(f)) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
        MediaModel m = new MediaModel(); m.setPath(f.getAbsolutePath()); m.setName(name);
        return m;
    }

    @Test
    public void image() throws Exception {
        ArrayList<MediaModel> list = new ArrayList<>();
        list.add(png("a.png", Color.BLUE)); list.add(png("b.png", Color.GREEN));
        String orig = list.get(0).getPath();
        ImageTPActivity a = Robolectric.buildActivity(ImageTPActivity.class,
                new Intent(App.getContext(), ImageTPActivity.class).putExtra("MODEL_LIST", list)).setup().get();
        until(() -> a.findViewById(R.id.svContent).getWidth() > 0);
        System.out.println("sv " + a.findViewById(R.id.svContent).getWidth() + "x" + a.findViewById(R.id.svContent).getHeight());
        a.findViewById(R.id.iv_up).performClick();
        a.findViewById(R.id.tvEdit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((ViewGroup) a.findViewById(R.id.recycler_view_edit)).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((ViewGroup) a.findViewById(R.id.rvWatermark)).getChildAt(3).performClick();
        assertFalse(((StickerView) a.findViewById(R.id.svContent)).s());
        System.out.println("wm " + ((StickerView) a.findViewById(R.id.svContent)).l().getPixel(160, 80));
        ((EditText) a.findViewById(R.id.etText)).setText("Hi");
        ((TextView) a.findViewById(R.id.tvText)).setTextColor(Color.RED);
        a.findViewById(R.id.qibTextCommit).performClick();
        StickerView sv = a.findViewById(R.id.svContent);
        assertFalse(sv.s());
        a.findViewById(R.id.iv_next).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        View ok = find(d.getWindow().getDecorView(), "确定");
        while (!ok.isClickable()) ok = (View) ok.getParent();
        ok.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sv.s());
        java.lang.reflect.Field f = ImageTPActivity.class.getDeclaredField("modelList"); f.setAccessible(true);
        String saved = ((ArrayList<MediaModel>) f.get(a)).get(0).getPath();
        System.out.println("saved " + saved);
        assertNotEquals(orig, saved);
        Bitmap s; try (java.io.FileInputStream in = new java.io.FileInputStream(saved)) { s = BitmapFactory.decodeStream(in); }
        int red = 0; for (int x = 0; x < s.getWidth(); x++) for (int y = 0; y < s.getHeight(); y++) if (Color.red(s.getPixel(x, y)) > 200 && Color.blue(s.getPixel(x, y)) < 100) red++;
        System.out.println("red px " + red + " of " + s.getWidth() + "x" + s.getHeight());
        assertTrue(red > 0);
        a.findViewById(R.id.iv_next).performClick();
        find(a.getWindow().getDecorView(), "5S").performClick();
        find(a.getWindow().getDecorView(), "投屏").performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(2, i.getIntExtra("AUTO_PLAY", -1));
        assertEquals(1, i.getIntExtra("TYPE", -1));
        assertEquals(saved, ((ArrayList<MediaModel>) i.getExtras().get("MODEL_LIST")).get(0).getPath());
    }

    @Test
    public void video() throws Exception {
        File v = new File(App.getContext().getCacheDir(), "v.mp4");
        try (FileOutputStream o = new FileOutputStream(v)) { o.write(new byte[100000]); }
        MediaModel m = new MediaModel(); m.setPath(v.getAbsolutePath()); m.setName("v.mp4"); m.setDurationV(5000); m.setWidth(320); m.setHeight(240);
        ArrayList<MediaModel> list = new ArrayList<>(); list.add(m);
        VideoTPActivity a = Robolectric.buildActivity(VideoTPActivity.class,
                new Intent(App.getContext(), VideoTPActivity.class).putExtra("MODEL_LIST", list)).setup().get();
        a.findViewById(R.id.iv_crop).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        VideoCropSeekBar bar = a.findViewById(R.id.video_crop_seek_bar);
        System.out.println("bar " + bar.getWidth() + " " + bar.getLeftSlideSecond() + ".." + bar.getRightSlideSecond());
        long t = SystemClock.uptimeMillis();
        int w = bar.getWidth(); float dens = a.getResources().getDisplayMetrics().density;
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w - 6 * dens, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, w / 2f, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, w / 2f, 10, 0));
        System.out.println("bar " + bar.getLeftSlideSecond() + ".." + bar.getRightSlideSecond());
        assertTrue(bar.getRightSlideSecond() < 5000);
        View cast = find(a.getWindow().getDecorView(), "投屏");
        cast.performClick();
        until(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent i = shadowOf(a).getNextStartedActivity();
        MediaModel out = i.getParcelableExtra("MODEL");
        System.out.println("out " + out.getPath() + " " + new File(out.getPath()).length());
        assertTrue(out.getPath().contains("video_"));
        assertEquals(TPActivity.class.getName(), i.getComponent().getClassName());
    }
}
