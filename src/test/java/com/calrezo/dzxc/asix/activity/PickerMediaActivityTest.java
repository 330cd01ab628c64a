package com.calrezo.dzxc.asix.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calrezo.dzxc.asix.ViewIds;
import com.calrezo.dzxc.asix.entity.MediaModel;
import com.calrezo.dzxc.asix.entity.PickerMediaParameter;
import com.calrezo.dzxc.asix.entity.PickerMediaResult;
import com.calrezo.dzxc.asix.view.PickerMediaContract;
import com.zhima.yingshi.asix.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import media.StandInMediaProvider;

@RunWith(RobolectricTestRunner.class)
public class PickerMediaActivityTest {
    private final PickerMediaContract contract = new PickerMediaContract();

    @Before
    public void setUp() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dir.mkdirs();
        String[] names = {"a.png", "b.png", "c.png"};
        for (int i = 0; i < names.length; i++) {
            File f = new File(dir, names[i]);
            try (FileOutputStream out = new FileOutputStream(f)) {
                Bitmap.createBitmap(40 + i, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            f.setLastModified(1_700_000_000_000L + i * 1000L);
        }
        Robolectric.buildContentProvider(StandInMediaProvider.class).create("media");
        allFilesAccess(AppOpsManager.MODE_DEFAULT);
    }

    /** All-files access is an app op; a fresh device has it at default (not granted), its settings page allows it. */
    private static void allFilesAccess(int mode) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), app.getPackageName(), mode);
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View r = find(((ViewGroup) v).getChildAt(i), text);
            if (r != null) return r;
        }
        return null;
    }

    @Test
    public void withoutStorageAccessAsksOnTheSettingsPageAndOffersToAskAgain() {
        PickerMediaActivity a = Robolectric.buildActivity(PickerMediaActivity.class,
                contract.createIntent(RuntimeEnvironment.getApplication(), new PickerMediaParameter().audio().requestCode(5))).setup().get();
        org.robolectric.shadows.ShadowActivity.IntentForResult ask = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(android.provider.Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, ask.intent.getAction());
        shadowOf(a).receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        View empty = a.findViewById(ViewIds.emptyView);
        assertNotNull(find(empty, "未授予访问存储权限，无法访问本地音频！"));
        assertEquals(0, ((RecyclerView) a.findViewById(ViewIds.recyclerView)).getAdapter().getItemCount());
        find(empty, "去授权").performClick();
        assertEquals(android.provider.Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                shadowOf(a).getNextStartedActivityForResult().intent.getAction());
    }

    private PickerMediaActivity open(PickerMediaParameter parameter) throws Exception {
        allFilesAccess(AppOpsManager.MODE_ALLOWED);
        PickerMediaActivity a = Robolectric.buildActivity(PickerMediaActivity.class,
                contract.createIntent(RuntimeEnvironment.getApplication(), parameter)).setup().get();
        RecyclerView list = a.findViewById(ViewIds.recyclerView);
        until(() -> list.getAdapter().getItemCount() == 3 && list.getVisibility() == View.VISIBLE);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return a;
    }

    private static void until(Callable<Boolean> c) throws Exception {
        for (int i = 0; i < 200 && !c.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(c.call());
    }

    private static void pick(Activity a, int position) {
        RecyclerView list = a.findViewById(ViewIds.recyclerView);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String confirmTip(Activity a) {
        a.findViewById(R.id.top_bar_right_text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return latestTip();
    }

    private static String latestTip() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null ? null : text(d.getWindow().getDecorView());
    }

    private static String text(View v) {
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) return ((TextView) v).getText().toString();
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            String t = text(((ViewGroup) v).getChildAt(i));
            if (t != null) return t;
        }
        return null;
    }

    @Test
    public void picksPicturesInOrderAndReturnsThemToTheCaller() throws Exception {
        PickerMediaActivity a = open(new PickerMediaParameter().picture().max(20).requestCode(1));
        pick(a, 2);
        pick(a, 0);
        assertEquals("选择图片(2/20)", ((com.qmuiteam.qmui.widget.QMUITopBarLayout) a.findViewById(ViewIds.topBar)).getTitleView().getText().toString());
        a.findViewById(R.id.top_bar_right_text).performClick();
        assertEquals(1000, shadowOf(a).getResultCode());
        PickerMediaResult result = contract.parseResult(shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        assertTrue(result.isPicker());
        assertEquals(1, result.getRequestCode());
        // Newest first: position 0 is c.png, 2 is a.png; picks come back in pick order.
        assertEquals("a.png", result.getResultData().get(0).getName());
        assertEquals("c.png", result.getResultData().get(1).getName());
        assertEquals(42, result.getResultData().get(1).getWidth());
        assertFalse(contract.parseResult(Activity.RESULT_CANCELED, null).isPicker());
    }

    @Test
    public void tellsNonePickedBelowMinAndPastMax() throws Exception {
        PickerMediaActivity a = open(new PickerMediaParameter().picture().min(2).max(2));
        assertEquals("请选择图片(0/2)", confirmTip(a));
        pick(a, 0);
        assertEquals("最少2张图片(0/2)", confirmTip(a));
        pick(a, 1);
        pick(a, 2);
        assertEquals("最多2张图片(0/2)", latestTip());
        assertFalse(a.isFinishing());
    }

    @Test
    public void marksPrePickedItems() throws Exception {
        MediaModel old = new MediaModel();
        old.setPath(new File(Environment.getExternalStorageDirectory(), "DCIM/b.png").getAbsolutePath());
        java.util.ArrayList<MediaModel> data = new java.util.ArrayList<>();
        data.add(old);
        PickerMediaActivity a = open(new PickerMediaParameter().picture().max(20).pickerData(data).requestCode(1));
        pick(a, 0);
        a.findViewById(R.id.top_bar_right_text).performClick();
        PickerMediaResult result = contract.parseResult(shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        assertEquals(2, result.getResultData().size());
        assertTrue(result.getResultData().get(0).getPath().endsWith("b.png"));
        assertTrue(result.getResultData().get(1).getPath().endsWith("c.png"));
    }
}
