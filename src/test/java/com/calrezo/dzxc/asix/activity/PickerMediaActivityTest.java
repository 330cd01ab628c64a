/*
 * Tests PickerMediaActivity against three red pictures, a.png, b.png and c.png, which store
 * registers with the media provider before each test. open starts the picker and waits for exactly
 * three grid items, and pick clicks positions in the given order. title reads the top bar title,
 * which carries the picked count and the limit, and tip checks that the latest dialog is showing
 * and holds a text. Picks leave as the PickerMediaOptions list of the result intent.
 */
package com.calrezo.dzxc.asix.activity;

import static android.app.AppOpsManager.*;
import static com.calrezo.dzxc.asix.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.provider.Settings;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.calrezo.dzxc.asix.App;
import com.calrezo.dzxc.asix.MainActivity;
import com.calrezo.dzxc.asix.entity.MediaModel;
import com.calrezo.dzxc.asix.entity.PickerMediaParameter;
import com.calrezo.dzxc.asix.util.MediaLoader;
import com.calrezo.dzxc.asix.view.PickerMediaContract;
import com.zhima.yingshi.asix.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;

import media.StandInMediaProvider;

@RunWith(RobolectricTestRunner.class)
public class PickerMediaActivityTest {
    App app = App.getContext();
    RecyclerView rv;

    @Before
    public void store() throws Exception {
        // Registered under the authority media, so the app's media queries reach this provider.
        Robolectric.buildContentProvider(StandInMediaProvider.class).create("media");
        grantAll();
        for (int k = 0; k < 3; k++) {
            // Widths 40, 41 and 42 tell the files apart in results.
            File f = new File(picture((char) ('a' + k) + ".png", 40 + k, 30, Color.RED).getPath());
            // Times are 0, 9000 and 18000 ms. The grid lists newest first, so position 0 is c.png
            // and position 2 is a.png.
            f.setLastModified(k * 9000L);
            MediaLoader.notifyMediaScan(app, f.getPath());
        }
    }

    PickerMediaActivity open(Intent i) throws Exception {
        PickerMediaActivity a = start(PickerMediaActivity.class, i);
        rv = a.findViewById(R.id.recyclerView);
        until(() -> rv.getChildCount() == 3);
        return a;
    }

    void pick(int... p) {
        for (int i : p) rv.getChildAt(i).performClick();
        idle();
    }

    String title(Activity a) {
        return ((com.qmuiteam.qmui.widget.QMUITopBarLayout) a.findViewById(R.id.topBar)).getTitleView().getText().toString();
    }

    boolean tip(String t) {
        Dialog d = ShadowDialog.getLatestDialog();
        // Expects some dialog to have been shown already.
        return d.isShowing() && find(d.getWindow().getDecorView(), t) != null;
    }

    // Job: pictures picked from the cast tab arrive in ImageTPActivity in pick order; a cancelled pick starts nothing.
    @Test
    public void pickPictures() throws Exception {
        // The connected flag is set before the cast tab is used.
        app.deviceConnected = true;
        MainActivity m = start(MainActivity.class, null);
        ShadowActivity s = shadowOf(m);
        m.findViewById(R.id.main_tab_cast).performClick();
        idle();
        m.findViewById(R.id.btnPicture).performClick();
        idle();
        // A cancelled picker result starts nothing.
        s.receiveResult(next(m), Activity.RESULT_CANCELED, null);
        assertNull(next(m));
        m.findViewById(R.id.btnPicture).performClick();
        idle();
        Intent i = next(m);
        PickerMediaActivity a = open(i);
        // Position 2 (a.png) is picked first, then position 0 (c.png); the result keeps this
        // order.
        pick(2, 0);
        assertEquals("选择图片(2/20)", title(a));
        a.findViewById(R.id.top_bar_right_text).performClick();
        // Delivers the picker's own result code and intent to MainActivity for the request intent
        // i.
        s.receiveResult(i, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        Intent t = next(m);
        assertEquals(ImageTPActivity.class.getName(), t.getComponent().getClassName());
        ArrayList<MediaModel> l = t.getParcelableArrayListExtra("MODEL_LIST");
        assertEquals("a.png", l.get(0).getName());
        // 42 is the width of c.png.
        assertEquals(42, l.get(1).getWidth());
        assertEquals(2, l.size());
    }

    // Errors: none picked, below min and past max each keep the screen open with a tip.
    @Test
    public void errors() throws Exception {
        PickerMediaActivity a = open(new PickerMediaContract().createIntent(app, new PickerMediaParameter().picture().min(2).max(2)));
        View ok = a.findViewById(R.id.top_bar_right_text);
        ok.performClick();
        assertTrue(tip("请选择图片(0/2)"));
        pick(0);
        ok.performClick();
        assertTrue(tip("最少2张图片(0/2)"));
        // With one already picked, the first of these reaches 2/2 and the second is refused with
        // the max tip.
        pick(1, 2);
        assertTrue(tip("最多2张图片(0/2)"));
        assertEquals("选择图片(2/2)", title(a));
        assertFalse(a.isFinishing());
    }

    // ImageTP's add: its pictures are marked and counted, and come back first.
    @Test
    public void prePicked() throws Exception {
        MediaModel b = new MediaModel();
        // Only the path is set; it names the grid's b.png, which then shows pick number 1.
        b.setPath(app.getCacheDir() + "/b.png");
        ArrayList<MediaModel> l = new ArrayList<>();
        l.add(b);
        PickerMediaActivity a = open(new PickerMediaContract().createIntent(app, new PickerMediaParameter().max(2).pickerData(l)));
        assertEquals("选择图片(1/2)", title(a));
        // Position 1 is b.png in the newest-first grid.
        assertNotNull(find(rv.getChildAt(1), "1"));
        pick(0);
        a.findViewById(R.id.top_bar_right_text).performClick();
        l = shadowOf(a).getResultIntent().getParcelableArrayListExtra("PickerMediaOptions");
        assertEquals(b.getPath(), l.get(0).getPath());
        // Pre-picked items come first, then c.png from position 0.
        assertEquals("c.png", l.get(1).getName());
    }

    // Without storage access the empty view says so and 去授权 asks again; an empty store says 暂无视频.
    @Test
    public void emptyViews() throws Exception {
        String all = Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION;
        // All-files access is left at MODE_DEFAULT, so the picker has to ask for it.
        allFiles(MODE_DEFAULT);
        Intent i = new PickerMediaContract().createIntent(app, new PickerMediaParameter().video());
        PickerMediaActivity a = start(PickerMediaActivity.class, i);
        ShadowActivity s = shadowOf(a);
        // On start the picker opens the all-files access settings screen for a result.
        Intent ask = s.getNextStartedActivityForResult().intent;
        assertEquals(all, ask.getAction());
        s.receiveResult(ask, Activity.RESULT_CANCELED, null);
        View e = a.findViewById(R.id.emptyView);
        assertNotNull(find(e, "未授予访问存储权限，无法访问本地视频！"));
        click(e, "去授权");
        assertEquals(all, s.getNextStartedActivityForResult().intent.getAction());
        // With access granted, a video picker over a store that holds only pictures shows the
        // empty text.
        grantAll();
        View e2 = start(PickerMediaActivity.class, i).findViewById(R.id.emptyView);
        until(() -> find(e2, "暂无视频") != null);
    }
}
