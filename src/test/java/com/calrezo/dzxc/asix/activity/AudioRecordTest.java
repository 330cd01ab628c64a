package com.calrezo.dzxc.asix.activity;

import static com.calrezo.dzxc.asix.TestSupport.*;
import static com.calrezo.dzxc.asix.activity.DocumentsTest.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Intent;
import android.os.*;
import android.view.*;
import android.widget.EditText;
import androidx.recyclerview.widget.RecyclerView;
import com.calrezo.dzxc.asix.entity.MediaModel;
import com.zhima.yingshi.asix.R;
import java.io.File;
import media.StandInMediaProvider;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AudioRecordTest {
    /**
     * java.util.Timer threads are named "Timer-N" by default, so this counts live timers.
     */
    static long timers() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    // Newest first; a held record adds a row on top and the dialog's timer ends; rename (empty refused, the
    // extension after the last dot kept), delete, cast.
    @Test
    public void record() throws Exception {
        grantAll();
        Robolectric.buildContentProvider(StandInMediaProvider.class).create("media");
        // An old modification time makes a.mp3 sort after b.1.m4a in the newest-first list.
        File m = new File(Environment.getExternalStorageDirectory(), "a.mp3");
        m.createNewFile();
        m.setLastModified(1000);
        new File(m.getParent(), "b.1.m4a").createNewFile();
        AudioTPActivity a = start(AudioTPActivity.class, null);
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        until(() -> rv.getAdapter().getItemCount() == 2);
        // This baseline lets the test wait until the recording timer's thread has gone.
        long n = timers();
        a.findViewById(R.id.recordButton).performClick();
        View d = a.getWindow().getDecorView(), b = d.findViewById(R.id.ivRecord);
        b.performLongClick();
        // This real-time wait lets the timer reach one second before it is polled for ":01".
        SystemClock.sleep(1500);
        until(() -> text(d, R.id.tvRecordTime).endsWith(":01"));
        // An ACTION_UP on the held button ends the recording.
        b.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        idle();
        assertNull(d.findViewById(R.id.ivRecord));
        assertEquals("录音完成", toast());
        until(() -> timers() == n);
        // The new recording is row 0, so row 1 is b.1.m4a. The rename keeps ".m4a", the part after
        // the last dot.
        row(rv, 1).findViewById(R.id.iv_rename).performClick();
        Dialog r = ShadowDialog.getLatestDialog();
        EditText e = r.findViewById(R.id.et_input);
        e.setText("");
        r.findViewById(R.id.iv_confirm).performClick();
        assertEquals("请输入文件名", toast());
        assertTrue(r.isShowing());
        e.setText("t");
        r.findViewById(R.id.iv_confirm).performClick();
        assertEquals("t.m4a", text(row(rv, 1), R.id.tv_name));
        // Deleting the recording leaves t.m4a at row 0 and a.mp3 at row 1.
        row(rv, 0).findViewById(R.id.iv_delete).performClick();
        assertEquals("a.mp3", text(row(rv, 1), R.id.tv_name));
        row(rv, 0).findViewById(R.id.iv_tp).performClick();
        Intent i = next(a);
        assertEquals(TPActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(3, i.getIntExtra("TYPE", 0));
        assertEquals("t.m4a", ((MediaModel) i.getParcelableExtra("MODEL")).getName());
    }
}
