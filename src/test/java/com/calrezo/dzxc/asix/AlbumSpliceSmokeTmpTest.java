package com.calrezo.dzxc.asix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.calrezo.dzxc.asix.activity.MakeAlbumActivity;
import com.calrezo.dzxc.asix.activity.SplicingActivity;
import com.calrezo.dzxc.asix.entity.MediaModel;
import com.calrezo.dzxc.asix.util.AppDatabase;
import com.zhima.yingshi.asix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumSpliceSmokeTmpTest {
    static void until(Callable<Boolean> c) throws Exception {
        for (int i = 0; i < 300 && !c.call(); i++) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle(); }
        assertTrue(c.call());
    }
    static MediaModel png(String name, int w, int h, int color) throws Exception {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        File f = new File(App.getContext().getCacheDir(), name);
        try (FileOutputStream o = new FileOutputStream(f)) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
        MediaModel m = new MediaModel(); m.setPath(f.getAbsolutePath()); m.setName(name);
        return m;
    }

    @Test
    public void splicingFrameAndSave() throws Exception {
        ArrayList<MediaModel> list = new ArrayList<>();
        list.add(png("a.png", 200, 100, Color.BLUE)); list.add(png("b.png", 100, 100, Color.GREEN));
        SplicingActivity a = Robolectric.buildActivity(SplicingActivity.class,
                new Intent(App.getContext(), SplicingActivity.class).putExtra("MODEL_LIST", list)).setup().get();
        LinearLayout strip = a.findViewById(R.id.ll_splicing);
        until(() -> strip.getChildCount() == 2);
        a.findViewById(R.id.qib_frame).performClick();
        a.findViewById(R.id.rb_frame3).performClick();
        RecyclerView rv = a.findViewById(R.id.rv_frame_color);
        until(() -> rv.getChildCount() > 5);
        rv.getChildAt(5).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(R.id.qib_frame_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        int w = strip.getWidth(), h = strip.getHeight();
        System.out.println("strip " + w + "x" + h + " pad " + strip.getPaddingLeft());
        a.onSaveRequested();
        ShadowActivity sa = shadowOf(a);
        Intent[] next = new Intent[1];
        until(() -> next[0] != null || (next[0] = sa.getNextStartedActivity()) != null);
        ArrayList<MediaModel> out = next[0].getParcelableArrayListExtra("MODEL_LIST");
        Bitmap saved = BitmapFactory.decodeFile(out.get(0).getPath());
        System.out.println("saved " + saved.getWidth() + "x" + saved.getHeight() + " " + Integer.toHexString(saved.getPixel(2, 2)));
        assertEquals(w, saved.getWidth());
        assertEquals(Color.parseColor("#F71100"), saved.getPixel(2, 2));
        assertEquals(1, next[0].getIntExtra("TYPE", 0));
    }

    @Test
    public void splicingCrop() throws Exception {
        ArrayList<MediaModel> list = new ArrayList<>();
        list.add(png("a.png", 200, 100, Color.BLUE));
        SplicingActivity a = Robolectric.buildActivity(SplicingActivity.class,
                new Intent(App.getContext(), SplicingActivity.class).putExtra("MODEL_LIST", list)).setup().get();
        LinearLayout strip = a.findViewById(R.id.ll_splicing);
        until(() -> strip.getChildCount() == 1);
        int before = ((BitmapDrawable) ((ImageView) strip.getChildAt(0)).getDrawable()).getBitmap().getWidth();
        a.findViewById(R.id.qib_cut).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ImageView left = a.findViewById(R.id.iv_cut_left);
        System.out.println("left x " + left.getX() + " right x " + a.findViewById(R.id.iv_cut_right).getX());
        long t = SystemClock.uptimeMillis();
        left.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, 5, 0));
        left.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 42, 5, 0));
        System.out.println("left x after " + left.getX());
        a.findViewById(R.id.qib_cut_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        int after = ((BitmapDrawable) ((ImageView) strip.getChildAt(0)).getDrawable()).getBitmap().getWidth();
        System.out.println("crop " + before + " -> " + after);
        assertTrue(after < before);
    }

    @Test
    public void makeAlbumSave() throws Exception {
        MakeAlbumActivity a = Robolectric.buildActivity(MakeAlbumActivity.class).setup().get();
        a.findViewById(R.id.qib_add).performClick();
        ShadowActivity sa = shadowOf(a);
        Intent pick = sa.getNextStartedActivityForResult().intent;
        ArrayList<MediaModel> list = new ArrayList<>();
        list.add(png("p.png", 120, 80, Color.RED)); list.add(png("q.png", 80, 120, Color.YELLOW));
        sa.receiveResult(pick, 1000, new Intent().putParcelableArrayListExtra("PickerMediaOptions", list));
        until(() -> a.findViewById(R.id.iv_empty).getVisibility() != android.view.View.VISIBLE);
        a.performSave();
        until(a::isFinishing);
        try (AppDatabase db = new AppDatabase(a); Cursor c = db.getReadableDatabase().rawQuery("SELECT path, imgpaths FROM dzxc", null)) {
            assertTrue(c.moveToFirst());
            System.out.println("row " + c.getString(0) + " | " + c.getString(1) + " size " + new File(c.getString(0)).length());
            assertTrue(new File(c.getString(0)).length() > 0);
            assertTrue(c.getString(1).contains(list.get(1).getPath()));
        }
    }

    @Test
    public void horizontalFrameAndCrop() throws Exception {
        ArrayList<MediaModel> list = new ArrayList<>();
        list.add(png("a.png", 200, 100, Color.BLUE)); list.add(png("b.png", 100, 100, Color.GREEN));
        SplicingActivity a = Robolectric.buildActivity(SplicingActivity.class,
                new Intent(App.getContext(), SplicingActivity.class).putExtra("MODEL_LIST", list)).setup().get();
        a.findViewById(R.id.tvHorizontal).performClick();
        LinearLayout strip = a.findViewById(R.id.llSplicing);
        until(() -> strip.getChildCount() == 2 && strip.getWidth() > 0);
        a.findViewById(R.id.btnFrame).performClick();
        ((android.view.View) a.findViewById(R.id.hsvSplicing).getParent()).findViewById(R.id.rb_frame2).performClick();
        a.findViewById(R.id.btnFrameConfirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("h strip " + strip.getWidth() + "x" + strip.getHeight() + " pad " + strip.getPaddingLeft());
        assertEquals(5, strip.getPaddingLeft());
        a.findViewById(R.id.btnCut).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ImageView top = a.findViewById(R.id.ivCutTop);
        long t = SystemClock.uptimeMillis();
        top.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 2, 0));
        top.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 5, 40, 0));
        int before = ((BitmapDrawable) ((ImageView) strip.getChildAt(0)).getDrawable()).getBitmap().getHeight();
        a.findViewById(R.id.btnCutConfirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        int after = ((BitmapDrawable) ((ImageView) strip.getChildAt(0)).getDrawable()).getBitmap().getHeight();
        System.out.println("h crop " + before + " -> " + after + " pad " + strip.getPaddingLeft());
        assertTrue(after < before);
        assertEquals(5, strip.getPaddingLeft());
    }

    @Test
    public void makeAlbumCardsFilterBack() throws Exception {
        MakeAlbumActivity a = Robolectric.buildActivity(MakeAlbumActivity.class,
                new Intent(App.getContext(), MakeAlbumActivity.class).putExtra("type", 1)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        a.findViewById(R.id.qib_filter).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        RecyclerView rv = a.findViewById(R.id.recycler_filter);
        assertEquals(android.view.View.VISIBLE, rv.getVisibility());
        until(() -> rv.getChildCount() > 1);
        rv.getChildAt(1).performClick();
        a.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        assertEquals(android.view.View.GONE, rv.getVisibility());
        assertFalse(a.isFinishing());
        android.widget.ImageView gl = a.findViewById(R.id.gl_texture);
        until(() -> gl.getDrawable() != null);
        a.performSave();
        until(a::isFinishing);
        try (AppDatabase db = new AppDatabase(a); Cursor c = db.getReadableDatabase().rawQuery("SELECT imgpaths FROM dzxc", null)) {
            assertTrue(c.moveToFirst());
            System.out.println("cards " + c.getString(0));
            assertTrue(c.getString(0).contains("travel4.jpg"));
        }
    }
}
