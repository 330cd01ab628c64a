/*
 * Tests the web address screen and the page screenshot screen. The address buttons edit the
 * EditText, and an empty address only toasts. Otherwise the URL goes to WebScreenshotActivity,
 * which loads it, captures the WebView once the page finishes, shows the bitmap and saves one
 * image.
 */
package com.calrezo.dzxc.asix.activity;
import static com.calrezo.dzxc.asix.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.graphics.drawable.BitmapDrawable;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import com.calrezo.dzxc.asix.App;
import com.zhima.yingshi.asix.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class WebScreenshotTest {
    @Test // buttons append; no address toasts; else saves and shows the page
    public void screenshots() throws Exception {
        var a = start(WebInputActivity.class, null);
        EditText e = a.findViewById(R.id.et_url);
        a.findViewById(R.id.tv_search).performClick();
        assertEquals("请输入网址", toast());
        assertNull(next(a));
        e.setText("x");
        for (int id : new int[]{R.id.qib_www, R.id.qib_https, R.id.qib_http, R.id.qib_com}) a.findViewById(id).performClick();
        assertEquals("http://https://xwww..com", "" + e.getText());
        a.findViewById(R.id.tv_search).performClick();
        var s = start(WebScreenshotActivity.class, next(a));
        WebView w = s.findViewById(R.id.webView);
        assertEquals("http://https://xwww..com", shadowOf(w).getLastLoadedUrl());
        // Gives the WebView a 30x40 size, since it has no layout size otherwise; the capture's
        // height of 40 is checked below.
        w.setRight(30);
        w.setBottom(40);
        // Finishing the page is what triggers the screenshot, so it is fired by hand through the
        // WebViewClient the activity installed.
        shadowOf(w).getWebViewClient().onPageFinished(w, "");
        ImageView v = s.findViewById(R.id.iv_image);
        assertTrue(v.isShown() && ((BitmapDrawable) v.getDrawable()).getBitmap().getHeight() == 40);
        assertEquals(1, new File(App.getContext().getImagePath()).list().length);
    }
}
