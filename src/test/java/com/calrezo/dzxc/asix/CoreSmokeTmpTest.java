package com.calrezo.dzxc.asix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import com.calrezo.dzxc.asix.activity.*;
import com.calrezo.dzxc.asix.stub.PolicyServer;
import com.zhima.yingshi.asix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class CoreSmokeTmpTest {
    static void until(Callable<Boolean> c) throws Exception {
        for (int i = 0; i < 300 && !c.call(); i++) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle(); }
        assertTrue(c.call());
    }

    @Test
    public void start() throws Exception {
        StartActivity s = Robolectric.buildActivity(StartActivity.class).setup().get();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        d.findViewById(R.id.btn_privacy_disagree).performClick();
        assertTrue(s.isFinishing());
        StartActivity s2 = Robolectric.buildActivity(StartActivity.class).setup().get();
        Dialog d2 = ShadowDialog.getLatestDialog();
        assertNotSame(d, d2);
        d2.findViewById(R.id.btn_privacy_agree).performClick();
        Intent next = shadowOf(s2).getNextStartedActivity();
        assertEquals(LauncherActivity.class.getName(), next.getComponent().getClassName());
        LauncherActivity l = Robolectric.buildActivity(LauncherActivity.class, next).setup().get();
        Intent main = shadowOf(l).getNextStartedActivity();
        MainActivity m = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("fragments " + m.getSupportFragmentManager().getFragments());
        m.showHome();
        StartActivity s3 = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals(LauncherActivity.class.getName(), shadowOf(s3).getNextStartedActivity().getComponent().getClassName());
    }

    static void shot(android.app.Activity a, String name) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        android.view.View v = a.getWindow().getDecorView();
        v.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY), android.view.View.MeasureSpec.makeMeasureSpec(1920, android.view.View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(1080, 1920, android.graphics.Bitmap.Config.ARGB_8888);
        v.draw(new android.graphics.Canvas(b));
        try (FileOutputStream o = new FileOutputStream("/tmp/core_" + name + ".png")) { b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, o); }
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void shots() throws Exception {
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        shot(m, "main");
        m.findViewById(R.id.main_tab_cast).performClick();
        shot(m, "cast");
        shot(Robolectric.buildActivity(MineActivity.class).setup().get(), "mine");
        shot(Robolectric.buildActivity(FeedbackActivity.class).setup().get(), "feedback");
    }

    @Test
    public void privacy() throws Exception {
        File f = new File(App.getContext().getCacheDir(), "p.html");
        try (FileOutputStream o = new FileOutputStream(f)) { o.write("<h1>政策 X</h1>".getBytes("UTF-8")); }
        PolicyServer srv = new PolicyServer(f);
        System.setProperty("app.server", srv.baseUrl());
        PrivacyActivity a = Robolectric.buildActivity(PrivacyActivity.class, new Intent(App.getContext(), PrivacyActivity.class).putExtra("type", 0)).setup().get();
        WebView w = a.findViewById(R.id.webView);
        until(() -> shadowOf(w).getLastLoadDataWithBaseURL() != null);
        System.out.println(shadowOf(w).getLastLoadDataWithBaseURL().data);
        assertTrue(shadowOf(w).getLastLoadDataWithBaseURL().data.contains("<h1>政策 X</h1>"));
        srv.stop();
        PrivacyActivity b = Robolectric.buildActivity(PrivacyActivity.class, new Intent(App.getContext(), PrivacyActivity.class).putExtra("type", 0)).setup().get();
        WebView w2 = b.findViewById(R.id.webView);
        until(() -> "file:///android_asset/privacy_policy.html".equals(shadowOf(w2).getLastLoadedUrl()));
        PrivacyActivity c = Robolectric.buildActivity(PrivacyActivity.class, new Intent(App.getContext(), PrivacyActivity.class).putExtra("type", 1)).setup().get();
        assertEquals("file:///android_asset/user_agreement.html", shadowOf((WebView) c.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void mineFeedback() throws Exception {
        MineActivity m = Robolectric.buildActivity(MineActivity.class).setup().get();
        m.findViewById(R.id.mine_feedback).performClick();
        Intent i = shadowOf(m).getNextStartedActivity();
        FeedbackActivity f = Robolectric.buildActivity(FeedbackActivity.class, i).setup().get();
        f.findViewById(R.id.btnSubmit).performClick();
        assertEquals("未输入内容", ShadowToast.getTextOfLatestToast());
        assertFalse(f.isFinishing());
        ((EditText) f.findViewById(R.id.etContent)).setText("x");
        shadowOf(Looper.getMainLooper()).idle();
        f.findViewById(R.id.btnSubmit).performClick();
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertTrue(f.isFinishing());
        m.findViewById(R.id.mine_agreement).performClick();
        assertEquals(1, shadowOf(m).getNextStartedActivity().getIntExtra("type", -1));
    }
}
