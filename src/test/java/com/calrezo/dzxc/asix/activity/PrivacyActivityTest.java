package com.calrezo.dzxc.asix.activity;

import static com.calrezo.dzxc.asix.TestSupport.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import com.calrezo.dzxc.asix.stub.PolicyServer;
import com.zhima.yingshi.asix.R;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrivacyActivityTest {
    static void open(int type, String page) throws Exception {
        var w = shadowOf(start(PrivacyActivity.class, new Intent().putExtra("type", type)).<android.webkit.WebView>findViewById(R.id.webView));
        // && binds before ||, so the data check only runs when loadDataWithBaseURL was called.
        until(() -> ("file:///android_asset/" + page).equals(w.getLastLoadedUrl()) || w.getLastLoadDataWithBaseURL() != null && page.equals(w.getLastLoadDataWithBaseURL().data));
    }

    // Type 0: the server's policy; type 1: the bundled agreement.
    @Test
    public void show() throws Exception {
        var f = File.createTempFile("pol", null);
        var h = "<p>政策 A&B</p>";
        Files.writeString(f.toPath(), h);
        System.setProperty("app.server", new PolicyServer(f).baseUrl());
        open(0, h);
        open(1, "user_agreement.html");
    }

    // Empty content, a non-200 code (no file) or the server down: the bundled policy.
    @Test
    public void fallback() throws Exception {
        var f = File.createTempFile("pol", null);
        var s = new PolicyServer(f);
        System.setProperty("app.server", s.baseUrl());
        var u = "privacy_policy.html";
        open(0, u);
        // Empty file, then no file, then no server: each falls back to privacy_policy.html.
        f.delete();
        open(0, u);
        s.stop();
        open(0, u);
    }
}
