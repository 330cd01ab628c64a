/*
 * Tests that the main screen discovers renderers from the "toupin.renderers" system property. Only
 * a renderer that answers appears in the device dialog. Cast buttons toast and start nothing until
 * the user taps a listed renderer, which sets App's deviceConnected flag.
 */
package com.calrezo.dzxc.asix.base;

import static com.calrezo.dzxc.asix.TestSupport.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.widget.TextView;

import com.calrezo.dzxc.asix.App;
import com.calrezo.dzxc.asix.MainActivity;
import com.calrezo.dzxc.asix.activity.PickerMediaActivity;
import com.toupin.lib.screening.StandInRenderer;
import com.zhima.yingshi.asix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ConnectDeviceTest {
    // Main screen searches at start; cast buttons refuse until a found renderer is picked.
    @Test
    public void connect() throws Exception {
        // Two addresses are listed: nothing serves port 1, while the StandInRenderer named "客厅电视"
        // does, so only the latter may show up in the dialog.
        System.setProperty("toupin.renderers", "http://127.0.0.1:1," + new StandInRenderer("客厅电视").start());
        MainActivity m = start(MainActivity.class, null);
        m.findViewById(R.id.main_tab_cast).performClick();
        idle();
        assertEquals("当前网络：移动网络", ((TextView) m.findViewById(R.id.tvNetwork)).getText().toString());
        m.findViewById(R.id.btnPicture).performClick();
        idle();
        // The first picture click comes before any connection, so it must toast and start no
        // activity.
        assertEquals("请先连接设备", toast());
        assertNull(next(m));
        // Discovery runs in the background, so the test polls until the dialog lists the renderer.
        until(() -> ShadowDialog.getLatestDialog() != null && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "客厅电视") != null);
        Dialog d = ShadowDialog.getLatestDialog();
        assertNull(find(d.getWindow().getDecorView(), "http://127.0.0.1:1"));
        click(d.getWindow().getDecorView(), "客厅电视");
        assertTrue(App.getContext().deviceConnected);
        m.findViewById(R.id.btnPicture).performClick();
        idle();
        // Once connected, the same button opens the media picker.
        assertEquals(PickerMediaActivity.class.getName(), next(m).getComponent().getClassName());
    }
}
