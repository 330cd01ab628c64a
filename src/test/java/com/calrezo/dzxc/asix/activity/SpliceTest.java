/*
 * Tests SplicingActivity with a blue 200x100 picture and a green 100x100 picture, laid out in two
 * strips. ll_splicing stacks them vertically, and llSplicing, used after tvHorizontal, sets them
 * side by side. open waits until the strips hold four children, two each. size reads a child's
 * bitmap width or height, shown checks that each child view matches its bitmap so nothing is
 * stretched, drag sends a down and then a move with no up, and cast waits for the TPActivity
 * intent and decodes the saved picture.
 */
package com.calrezo.dzxc.asix.activity;

import static com.calrezo.dzxc.asix.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.*;
import android.widget.*;
import androidx.recyclerview.widget.RecyclerView;
import com.calrezo.dzxc.asix.App;
import com.calrezo.dzxc.asix.entity.MediaModel;
import com.toupin.lib.screening.StandInRenderer;
import com.zhima.yingshi.asix.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SpliceTest {
    SplicingActivity a;

    LinearLayout open() throws Exception {
        ArrayList<MediaModel> l = new ArrayList<>();
        l.add(picture("a.png", 200, 100, Color.BLUE));
        l.add(picture("b.png", 100, 100, Color.GREEN));
        a = start(SplicingActivity.class, new Intent().putExtra("MODEL_LIST", l));
        LinearLayout s = a.findViewById(R.id.ll_splicing), h = a.findViewById(R.id.llSplicing);
        until(() -> s.getChildCount() + h.getChildCount() == 4);
        return s;
    }

    void c(int id) {
        a.findViewById(id).performClick();
        idle();
    }

    static int size(LinearLayout s, int i, boolean h) {
        Bitmap b = ((BitmapDrawable) ((ImageView) s.getChildAt(i)).getDrawable()).getBitmap();
        return h ? b.getHeight() : b.getWidth();
    }

    static void drag(View v, float dx, float dy) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, dx, dy, 0));
    }

    // Two pictures stacked, a 10 dp red frame, save to a connected device: TPActivity gets the framed picture.
    @Test
    public void frameSave() throws Exception {
        LinearLayout s = open();
        c(R.id.qib_frame);
        c(R.id.rb_frame3);
        RecyclerView rv = a.findViewById(R.id.rv_frame_color);
        until(() -> rv.getChildCount() > 5);
        // Child 5 of the colour list is the red #F71100 checked below.
        rv.getChildAt(5).performClick();
        c(R.id.qib_frame_confirm);
        // Set so the save casts at once instead of asking for a device.
        App.getContext().deviceConnected = true;
        c(R.id.top_bar_right_image);
        Bitmap b = cast();
        View c = s.getChildAt(0);
        // The +20 is the frame on both sides, 10 px each at the default density.
        assertEquals(c.getWidth() + 20, b.getWidth());
        assertEquals(c.getHeight() + s.getChildAt(1).getHeight() + 20, b.getHeight());
        assertEquals(Color.parseColor("#F71100"), b.getPixel(9, 9));
        // (9,9) lies inside the frame and (12,12) inside the blue top picture.
        assertEquals(Color.BLUE, b.getPixel(12, 12));
    }

    /** The saved picture that TPActivity is started with, as one picture (TYPE 1) without autoplay. */
    Bitmap cast() throws Exception {
        Intent[] n = {null};
        // The array lets the lambda keep the intent once next returns one.
        until(() -> n[0] != null || (n[0] = next(a)) != null);
        assertEquals(TPActivity.class.getName(), n[0].getComponent().getClassName());
        assertEquals(1, n[0].getIntExtra("TYPE", 0));
        // The default of 9 makes a missing extra fail; 0 means no autoplay.
        assertEquals(0, n[0].getIntExtra("AUTO_PLAY", 9));
        ArrayList<MediaModel> o = n[0].getParcelableArrayListExtra("MODEL_LIST");
        return BitmapFactory.decodeFile(o.get(0).getPath());
    }

    static void shown(LinearLayout s, boolean h) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        for (int i = 0; i < 2; i++) {
            View v = s.getChildAt(i);
            assertEquals(size(s, i, h), h ? v.getHeight() : v.getWidth());
        }
    }

    // Crop on both tabs: handles stop at their limits, 确定 cuts every picture to the kept fraction, shown
    // unstretched, handles reset to the narrower strip.
    @Test
    public void crop() throws Exception {
        LinearLayout s = open();
        int w = size(s, 1, false);
        c(R.id.qib_cut);
        View l = a.findViewById(R.id.iv_cut_left), r = a.findViewById(R.id.iv_cut_right);
        // m is the strip's offset from the left handle, used later to check where the handle
        // resets.
        float x = l.getX(), span = r.getX() - x, m = s.getX() - x;
        drag(l, -50, 0);
        // Dragging the left handle left of its start leaves it in place.
        assertEquals(x, l.getX(), 0);
        drag(l, 40, 0);
        c(R.id.qib_cut_confirm);
        // The cut is 40/span of the width. With w 100 and span 400, 100 - (int)10 = 90, and both
        // pictures end at this width.
        for (int i = 0; i < 2; i++) assertEquals(w - (int) (w * (40 / span)), size(s, i, false));
        shown(s, false);
        c(R.id.qib_cut);
        assertEquals(s.getX() - m, l.getX(), 0);

        c(R.id.tvHorizontal);
        LinearLayout h = a.findViewById(R.id.llSplicing);
        int ht = size(h, 1, true);
        c(R.id.btnCut);
        View t = a.findViewById(R.id.ivCutTop), b = a.findViewById(R.id.ivCutBottom);
        // sp is the distance between the top and bottom handles.
        float y = b.getY(), sp = y - t.getY();
        drag(b, 0, 50);
        assertEquals(y, b.getY(), 0);
        drag(b, 0, -40);
        c(R.id.btnCutConfirm);
        // Here the cast comes after subtracting, so with ht 100 and a 10.5 px cut the size is 89.
        for (int i = 0; i < 2; i++) assertEquals((int) (ht - ht * (40 / sp)), size(h, i, true));
        shown(h, true);
    }

    // Closed while its pictures are still decoding, or recreated (rotation), the screen does not crash.
    @Test
    public void leftOrRecreated() throws Exception {
        ArrayList<MediaModel> l = new ArrayList<>();
        // The pictures are 4000x4000 so the screen can be destroyed while they may still be
        // decoding.
        for (String n : new String[]{"a.png", "b.png"}) l.add(picture(n, 4000, 4000, Color.BLUE));
        Intent i = new Intent(App.getContext(), SplicingActivity.class).putExtra("MODEL_LIST", l);
        Robolectric.buildActivity(SplicingActivity.class, i).setup().pause().stop().destroy();
        // Real time for background decoding, then idle runs whatever it posted after destroy.
        Thread.sleep(3000);
        idle();
        // recreate rebuilds the activity as a rotation would, and it must load both pictures
        // again.
        a = Robolectric.buildActivity(SplicingActivity.class, i).setup().recreate().get();
        LinearLayout s = a.findViewById(R.id.ll_splicing);
        until(() -> s.getChildCount() == 2);
    }

    // No pictures: 请选择图片 and the screen closes; save with no device: 请先连接设备 and nothing opens until a
    // TV is picked from the search, then the save goes on.
    @Test
    public void refused() throws Exception {
        // With no MODEL_LIST the screen finishes during start.
        assertTrue(start(SplicingActivity.class, null).isFinishing());
        assertEquals("请选择图片", toast());
        StandInRenderer tv = new StandInRenderer("TV");
        // The cast library finds the TV through this property.
        System.setProperty("toupin.renderers", tv.start());
        open();
        a.findViewById(R.id.top_bar_right_image).performClick();
        assertEquals("请先连接设备", toast());
        // Without a device nothing starts; a device dialog is offered instead.
        assertNull(next(a));
        until(() -> ShadowDialog.getLatestDialog() != null && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "TV") != null);
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "TV");
        // Picking TV lets the held save go on to TPActivity.
        assertNotNull(cast());
        tv.stop();
    }
}
