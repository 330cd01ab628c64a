/*
 * Exercises MakeAlbumActivity: pictures arrive as a picker result, the top bar's right image
 * saves, and the outcome is checked as a video file plus a row of the dzxc table read through
 * AppDatabase. add starts the screen, clicks qib_add and answers the picker request with code 1000
 * and l under PickerMediaOptions. save grants permissions before clicking. row waits until the
 * screen is finishing before it queries, so the row is read only after the save has closed the
 * screen.
 */
package com.calrezo.dzxc.asix.activity;

import static com.calrezo.dzxc.asix.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import com.calrezo.dzxc.asix.App;
import com.calrezo.dzxc.asix.entity.MediaModel;
import com.calrezo.dzxc.asix.util.AppDatabase;
import com.zhima.yingshi.asix.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MakeAlbumTest {
    MakeAlbumActivity a;
    ArrayList<MediaModel> l = new ArrayList<>();

    void add() throws Exception {
        a = start(MakeAlbumActivity.class, null);
        // One landscape red picture at 120x80 and one portrait yellow picture at 80x120.
        l.add(picture("p.png", 120, 80, Color.RED));
        l.add(picture("q.png", 80, 120, Color.YELLOW));
        c(R.id.qib_add);
        ShadowActivity s = shadowOf(a);
        // Needs qib_add to have started an activity for result; otherwise the lookup yields null
        // and the intent access throws.
        s.receiveResult(s.getNextStartedActivityForResult().intent, 1000, new Intent().putExtra("PickerMediaOptions", l));
    }

    void c(int id) {
        a.findViewById(id).performClick();
        idle();
    }

    void save() {
        grantAll();
        c(R.id.top_bar_right_image);
    }

    static boolean tip(String t) {
        Dialog d = ShadowDialog.getLatestDialog();
        // Null when no dialog has been shown yet, which lets until keep polling it.
        return d != null && find(d.getWindow().getDecorView(), t) != null;
    }

    static void run(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    Cursor row() throws Exception {
        until(a::isFinishing);
        Cursor c = new AppDatabase(a).getReadableDatabase().rawQuery("SELECT path, imgpaths FROM dzxc", null);
        // Only the first row is read; an empty table fails here.
        assertTrue(c.moveToFirst());
        return c;
    }

    // Two pictures and a transition, save: the video file exists and its row holds its path and both pictures.
    @Test
    public void save2() throws Exception {
        add();
        c(R.id.qib_turn);
        RecyclerView t = a.findViewById(R.id.recycler_turn);
        until(() -> t.getChildCount() > 1);
        // Child 1 picks the second transition.
        t.getChildAt(1).performClick();
        save();
        Cursor c = row();
        assertEquals("保存成功！可在系统相册查看~", toast());
        assertTrue(c.getString(0).startsWith(App.getContext().getVideoPath() + "/video_"));
        assertTrue(new File(c.getString(0)).length() > 0);
        // imgpaths holds the picture paths joined by a comma in pick order, p.png then q.png.
        assertEquals(l.get(0).getPath() + "," + l.get(1).getPath(), c.getString(1));
    }

    // Save with no pictures tips 未选择图片; back closes an open panel before the screen.
    @Test
    public void noneBack() throws Exception {
        a = start(MakeAlbumActivity.class, null);
        c(R.id.top_bar_right_image);
        assertTrue(tip("未选择图片"));
        c(R.id.qib_filter);
        a.onBackPressed();
        run(300);
        // The first back hides the open filter panel once its delay has run, and keeps the screen.
        assertEquals(View.GONE, a.findViewById(R.id.recycler_filter).getVisibility());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    // Type 1: the travel card set (assets a1, copied to the image folder) becomes the album's pictures.
    @Test
    public void cards() throws Exception {
        a = start(MakeAlbumActivity.class, new Intent().putExtra("type", 1));
        run(600);
        save();
        String i = App.getContext().getImagePath() + "/travel";
        // The last two card pictures, travel3 and travel4, end the stored list.
        assertTrue(row().getString(1).endsWith(i + "3.jpg," + i + "4.jpg"));
    }

    // A picture gone before the recording: the recorder fails, 视频创建失败 shows and the screen stays.
    @Test
    public void recordError() throws Exception {
        add();
        // The second picture is deleted after picking but before saving.
        new File(l.get(1).getPath()).delete();
        save();
        until(() -> tip("视频创建失败"));
        assertFalse(a.isFinishing());
    }
}
