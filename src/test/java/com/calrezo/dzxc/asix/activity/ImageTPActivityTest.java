/*
 * Drives ImageTPActivity with one or two generated pictures passed as MODEL_LIST, checking sticker
 * editing, casting and stepping. open appends to the shared list l, starts the screen and waits
 * until the sticker view sv has a width, so later checks run against a laid-out view. The c
 * helpers click a view, or a list child at an index, and then idle the main looper. px reads the
 * top-left pixel of the shown picture, and dialog clicks a text in the latest dialog.
 */
package com.calrezo.dzxc.asix.activity;

import static com.calrezo.dzxc.asix.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.view.*;
import android.widget.*;

import com.calrezo.dzxc.asix.*;
import com.calrezo.dzxc.asix.entity.MediaModel;
import com.zero.magicshow.stickers.StickerView;
import com.zhima.yingshi.asix.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageTPActivityTest {
    ArrayList<MediaModel> l = new ArrayList<>();
    ImageTPActivity a;
    StickerView sv;

    void open(int n) throws Exception {
        l.add(picture("a.png", 200, 100, Color.BLUE));
        // The first picture is blue and the second green, so px tells which one is shown.
        if (n > 1) l.add(picture("b.png", 200, 100, Color.GREEN));
        a = start(ImageTPActivity.class, new Intent().putExtra("MODEL_LIST", l));
        sv = a.findViewById(R.id.svContent);
        until(() -> sv.getWidth() > 0);
    }

    void c(int id) {
        a.findViewById(id).performClick();
        idle();
    }

    void c(int list, int i) {
        ((ViewGroup) a.findViewById(list)).getChildAt(i).performClick();
        idle();
    }

    int px() {
        return ((BitmapDrawable) ((ImageView) a.findViewById(R.id.ivImage)).getDrawable()).getBitmap().getPixel(0, 0);
    }

    void dialog(String b) {
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), b);
    }

    // Job: an applied red half-clear text sticker is saved merged as the current item; cast with 5S.
    @Test
    public void appliedTextStickerIsCast() throws Exception {
        open(2);
        c(R.id.tvEdit);
        c(R.id.recycler_view_edit, 2);
        ((EditText) a.findViewById(R.id.etText)).setText("Hi");
        c(R.id.rvTextColor, 2);
        ((SeekBar) a.findViewById(R.id.sbAlpha)).setProgress(128);
        c(R.id.qibTextCommit);
        View r = a.getWindow().getDecorView();
        click(r, "投屏");
        // Casting with a sticker pending asks first; 确定 merges it, leaving sv with no sticker.
        dialog("确定");
        assertTrue(sv.isNoneSticker());
        c(R.id.tvAutoPlay);
        click(r, "5S");
        click(r, "投屏");
        Intent i = next(a);
        assertEquals(TPActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(1, i.getIntExtra("TYPE", 0));
        // The 5S choice arrives as AUTO_PLAY 2.
        assertEquals(2, i.getIntExtra("AUTO_PLAY", 0));
        ArrayList<MediaModel> m = i.getParcelableArrayListExtra("MODEL_LIST");
        String p = m.get(0).getPath();
        // The path lies in the app image folder, so a saved merged copy is cast instead of the
        // source picture.
        assertTrue(p.startsWith(App.getContext().getImagePath()));
        Bitmap b = BitmapFactory.decodeFile(p);
        int c = 0;
        for (int x = 0; x < b.getWidth(); x++) for (int y = 0; y < b.getHeight(); y++) c = Math.max(c, Color.red(b.getPixel(x, y)));
        assertTrue(c > 100 && c < 160);
    }

    // Steps stop at the ends and wait for 取消 to drop a sticker; one picture has no arrows until more are added.
    @Test
    public void stepsWithinTheList() throws Exception {
        open(2);
        c(R.id.iv_up);
        assertEquals("没有上一张了", toast());
        c(R.id.iv_next);
        until(() -> px() == Color.GREEN);
        c(R.id.iv_next);
        assertEquals("没有下一张了", toast());
        c(R.id.tvEdit);
        c(R.id.recycler_view_edit, 1);
        c(R.id.rvWatermark, 0);
        assertFalse(sv.isNoneSticker());
        c(R.id.iv_up);
        // Stepping with a sticker on asks first. 取消 drops the sticker and leaves the image folder
        // empty, and iv_up is then pressed again to reach the blue picture.
        dialog("取消");
        assertTrue(sv.isNoneSticker());
        assertEquals(0, new File(App.getContext().getImagePath()).list().length);
        c(R.id.iv_up);
        until(() -> px() == Color.BLUE);
        // open appends, so l is cleared to start over with one picture.
        l.clear();
        open(1);
        assertEquals(View.GONE, a.findViewById(R.id.iv_next).getVisibility());
        l.add(picture("b.png", 200, 100, Color.GREEN));
        c(R.id.tvEdit);
        c(R.id.recycler_view_edit, 0);
        ShadowActivity s = shadowOf(a);
        // l now holds a.png and b.png and comes back as the picker result for the add entry.
        s.receiveResult(s.getNextStartedActivityForResult().intent, 1000, new Intent().putExtra("PickerMediaOptions", l));
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_next).getVisibility());
    }
}
