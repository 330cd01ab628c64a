package com.calrezo.dzxc.asix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calrezo.dzxc.asix.activity.AudioTPActivity;
import com.calrezo.dzxc.asix.activity.SelectActivity;
import com.calrezo.dzxc.asix.activity.WjActivity;
import com.calrezo.dzxc.asix.util.FileCache;
import com.lxj.xpopup.core.BasePopupView;
import com.zhima.yingshi.asix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class FilesSmokeTmpTest {
    static void until(Callable<Boolean> c) throws Exception {
        for (int i = 0; i < 200 && !c.call(); i++) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle(); }
        assertTrue(c.call());
    }
    static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) { View r = find(((ViewGroup) v).getChildAt(i), text); if (r != null) return r; }
        return null;
    }
    static BasePopupView popup(Activity a) {
        ViewGroup d = (ViewGroup) a.getWindow().getDecorView();
        for (int i = 0; i < d.getChildCount(); i++) if (d.getChildAt(i) instanceof BasePopupView) return (BasePopupView) d.getChildAt(i);
        return null;
    }
    static void grant() {
        App app = App.getContext();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppOpsManager ops = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(ops).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
    }

    @Test
    public void audio() throws Exception {
        grant();
        AudioTPActivity a = Robolectric.buildActivity(AudioTPActivity.class).setup().get();
        a.findViewById(ViewIds.recordButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        BasePopupView p = popup(a);
        assertNotNull(p);
        View rec = p.findViewById(ViewIds.ivRecord);
        rec.performLongClick();
        Thread.sleep(1200); shadowOf(Looper.getMainLooper()).idle();
        long t = SystemClock.uptimeMillis();
        rec.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(popup(a));
        RecyclerView rv = a.findViewById(ViewIds.recyclerView);
        assertEquals(1, rv.getAdapter().getItemCount());
        rv.measure(1000, 1000); rv.layout(0, 0, 1000, 1000);
        View row = rv.getChildAt(0);
        String name = ((TextView) row.findViewById(R.id.tv_name)).getText().toString();
        System.out.println("row " + name + " " + ((TextView) row.findViewById(R.id.tv_time)).getText());
        row.findViewById(R.id.iv_rename).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.et_input)).setText("talk");
        d.findViewById(R.id.iv_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        rv.measure(1000, 1000); rv.layout(0, 0, 1000, 1000);
        assertEquals("talk.mp3", ((TextView) rv.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        rv.getChildAt(0).findViewById(R.id.iv_tp).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(3, next.getIntExtra("TYPE", 0));
    }

    @Test
    public void wjAndSelect() throws Exception {
        grant();
        File root = new File(App.getContext().getCacheDir(), "root");
        new File(root, "a/b").mkdirs(); new File(root, "dst").mkdirs();
        java.nio.file.Files.write(new File(root, "x.txt").toPath(), "hi".getBytes());
        new File(root, ".hidden").createNewFile();
        FileCache.rootPath = root.getAbsolutePath();
        WjActivity w = Robolectric.buildActivity(WjActivity.class, new Intent().putExtra("type", 1)).setup().get();
        RecyclerView rv = w.findViewById(ViewIds.recyclerView);
        until(() -> rv.getAdapter().getItemCount() == 3);
        rv.measure(1000, 2000); rv.layout(0, 0, 1000, 2000);
        View xRow = rv.getChildAt(2);
        assertEquals("x.txt", ((TextView) xRow.findViewById(R.id.tv_name)).getText().toString());
        xRow.findViewById(R.id.iv_item_home_file_check).performClick();
        rv.measure(1000, 2000); rv.layout(0, 0, 1000, 2000);
        assertEquals(View.VISIBLE, rv.getChildAt(2).findViewById(R.id.qtv1).getVisibility());
        rv.getChildAt(2).findViewById(R.id.qtv1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent sel = shadowOf(w).getNextStartedActivityForResult().intent;
        assertEquals(SelectActivity.class.getName(), sel.getComponent().getClassName());

        SelectActivity s = Robolectric.buildActivity(SelectActivity.class, sel).setup().get();
        RecyclerView srv = s.findViewById(ViewIds.recyclerView);
        until(() -> srv.getAdapter() != null && srv.getAdapter().getItemCount() == 2);
        srv.measure(1000, 2000); srv.layout(0, 0, 1000, 2000);
        srv.getChildAt(0).performClick(); // enter a
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("返回上一级\n" + root.getAbsolutePath() + "/a", ((TextView) s.findViewById(ViewIds.tvPath)).getText().toString());
        s.findViewById(ViewIds.tvPath).performClick();
        srv.measure(1000, 2000); srv.layout(0, 0, 1000, 2000);
        srv.getChildAt(1).findViewById(R.id.iv_item_home_file_check).performClick();
        s.findViewById(ViewIds.btnConfirm).performClick();
        Intent res = shadowOf(s).getResultIntent();
        assertEquals(root.getAbsolutePath() + "/dst", res.getStringExtra("movePath"));
        shadowOf(w).receiveResult(sel, Activity.RESULT_OK, res);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(new File(root, "dst/x.txt").isFile());
        assertTrue(new File(root, "x.txt").isFile());
    }

    @Test
    public void wjActions() throws Exception {
        grant();
        File root = new File(App.getContext().getCacheDir(), "root2");
        new File(root, "d/e").mkdirs();
        java.nio.file.Files.write(new File(root, "d/e/y.pdf").toPath(), "pdf".getBytes());
        java.nio.file.Files.write(new File(root, "z.txt").toPath(), "z".getBytes());
        FileCache.rootPath = root.getAbsolutePath();
        WjActivity w = Robolectric.buildActivity(WjActivity.class, new Intent().putExtra("type", 1)).setup().get();
        RecyclerView rv = w.findViewById(ViewIds.recyclerView);
        until(() -> rv.getAdapter().getItemCount() == 2);
        rv.measure(1000, 2000); rv.layout(0, 0, 1000, 2000);
        rv.getChildAt(0).findViewById(R.id.iv_item_home_file_check).performClick();
        rv.measure(1000, 2000); rv.layout(0, 0, 1000, 2000);
        rv.getChildAt(0).findViewById(R.id.qtv5).performClick();
        Dialog det = ShadowDialog.getLatestDialog();
        System.out.println("details " + ((TextView) det.findViewById(R.id.tv_size)).getText() + " " + ((TextView) det.findViewById(R.id.tv_time)).getText());
        assertEquals(new File(root, "d").getAbsolutePath(), ((TextView) det.findViewById(R.id.tv_path)).getText().toString());
        det.dismiss();
        rv.measure(1000, 2000); rv.layout(0, 0, 1000, 2000);
        assertEquals(View.GONE, rv.getChildAt(0).findViewById(R.id.ll_file_actions).getVisibility());
        rv.getChildAt(0).findViewById(R.id.iv_item_home_file_check).performClick();
        rv.measure(1000, 2000); rv.layout(0, 0, 1000, 2000);
        rv.getChildAt(0).findViewById(R.id.qtv4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog conf = ShadowDialog.getLatestDialog();
        View ok = find(conf.getWindow().getDecorView(), "确定");
        while (!ok.isClickable()) ok = (View) ok.getParent();
        System.out.println("conf " + conf.getClass() + " " + ok.getClass() + " " + conf.isShowing());
        ok.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("after " + conf.isShowing() + " " + java.util.Arrays.toString(root.list()));
        assertFalse(new File(root, "d").exists());
        assertEquals(1, rv.getAdapter().getItemCount());

        WjActivity w2 = Robolectric.buildActivity(WjActivity.class, new Intent().putExtra("type", 2)).setup().get();
        RecyclerView rv2 = w2.findViewById(ViewIds.recyclerView);
        until(() -> rv2.getAdapter().getItemCount() == 1);
        rv2.measure(1000, 2000); rv2.layout(0, 0, 1000, 2000);
        rv2.getChildAt(0).performClick();
        Intent chooser = shadowOf(w2).getNextStartedActivity();
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        System.out.println("open " + view.getData() + " " + view.getType());
        assertEquals("text/plain", view.getType());
    }

    @Test
    public void docs() throws Exception {
        grant();
        File root = App.getContext().getRootDirectory();
        new File(root, "sub").mkdirs();
        for (String n : new String[]{"a.doc", "sub/b.pdf", "c.txt", ".h.txt", "d.jpg", "e.xlsx"}) java.nio.file.Files.write(new File(root, n).toPath(), n.getBytes());
        com.calrezo.dzxc.asix.activity.FileTPActivity f = Robolectric.buildActivity(com.calrezo.dzxc.asix.activity.FileTPActivity.class).setup().get();
        RecyclerView list = f.findViewById(ViewIds.fileListId);
        until(() -> list.getAdapter().getItemCount() == 4);
        RecyclerView tabs = f.findViewById(ViewIds.titleListId);
        tabs.measure(2000, 200); tabs.layout(0, 0, 2000, 200);
        tabs.getChildAt(2).performClick();
        assertEquals(1, list.getAdapter().getItemCount());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        tabs.measure(2000, 200); tabs.layout(0, 0, 2000, 200);
        for (int i = 0; i < tabs.getChildCount(); i++) { View c = tabs.getChildAt(i); System.out.println("tab " + ((TextView) c).getText() + " " + c.isSelected() + " " + tabs.getChildAdapterPosition(c)); }
        assertTrue(tabs.findViewHolderForAdapterPosition(2).itemView.isSelected());
        assertFalse(tabs.findViewHolderForAdapterPosition(0).itemView.isSelected());
    }
}
