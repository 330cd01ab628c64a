package com.calrezo.dzxc.asix;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calrezo.dzxc.asix.entity.MediaModel;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/** Shared steps of the tests: running the main looper, finding views by text, toasts, grants, pictures. */
public final class TestSupport {
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (background work answers on it), failing after ~10 s. */
    public static void until(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(condition.call());
    }

    public static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View r = find(((ViewGroup) v).getChildAt(i), text);
            if (r != null) return r;
        }
        return null;
    }

    /** Clicks the view showing the text, or its nearest clickable parent. */
    public static void click(View root, String text) {
        View v = find(root, text);
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
        idle();
    }

    /** The latest toast's text; utilcode's toasts carry it in their own view. */
    public static String toast() {
        if (ShadowToast.getLatestToast() == null) return null;
        String t = ShadowToast.getTextOfLatestToast();
        if (t != null) return t;
        View v = ShadowToast.getLatestToast().getView();
        TextView tv = v instanceof TextView ? (TextView) v : v.findViewById(android.R.id.message);
        return tv != null ? tv.getText().toString() : String.valueOf(v);
    }

    public static void grantAll() {
        App app = App.getContext();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        allFiles(AppOpsManager.MODE_ALLOWED);
    }

    /** All-files access, an app op that Robolectric allows until it is set. */
    public static void allFiles(int mode) {
        App app = App.getContext();
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), app.getPackageName(), mode);
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        T a = Robolectric.buildActivity(type, intent == null ? new Intent(App.getContext(), type) : intent.setClass(App.getContext(), type)).setup().get();
        idle();
        return a;
    }

    public static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /** A solid-colour PNG picture in the cache folder, as a picked item. */
    public static MediaModel picture(String name, int w, int h, int color) throws Exception {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        File f = new File(App.getContext().getCacheDir(), name);
        try (FileOutputStream o = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        MediaModel m = new MediaModel();
        m.setPath(f.getAbsolutePath());
        m.setName(name);
        m.setWidth(w);
        m.setHeight(h);
        return m;
    }
}
