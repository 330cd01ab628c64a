package com.calrezo.dzxc.asix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.webkit.WebView;

import com.calrezo.dzxc.asix.activity.*;
import com.calrezo.dzxc.asix.entity.ArticleModel;
import com.calrezo.dzxc.asix.entity.DataModel;
import com.calrezo.dzxc.asix.stub.PictureServer;
import com.xiao.nicevideoplayer.NiceVideoPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ScreensSmokeTmpTest {
    static void until(Callable<Boolean> c) throws Exception {
        for (int i = 0; i < 300 && !c.call(); i++) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle(); }
        assertTrue(c.call());
    }

    @Test
    public void article() throws Exception {
        DataModel m = new DataModel("标题", "<p><img src='x.png' style='w'><a href='http://x'>l</a></p>", "p");
        ArticleDetailActivity a = Robolectric.buildActivity(ArticleDetailActivity.class,
                new Intent(App.getContext(), ArticleDetailActivity.class).putExtra("type", 1).putExtra("model", m)).setup().get();
        WebView w = a.findViewById(com.zhima.yingshi.asix.R.id.webView);
        until(() -> shadowOf(w).getLastLoadDataWithBaseURL() != null);
        String html = shadowOf(w).getLastLoadDataWithBaseURL().data;
        System.out.println(html);
        assertTrue(html.contains("width=\"100%\"") && !html.contains("href"));
        File f = new File(App.getContext().getCacheDir(), "a.html");
        try (FileOutputStream o = new FileOutputStream(f)) { o.write("<b>hi</b>".getBytes()); }
        ArticleModel am = new ArticleModel(); am.title = "T2";
        ArticleDetailActivity b = Robolectric.buildActivity(ArticleDetailActivity.class,
                new Intent(App.getContext(), ArticleDetailActivity.class).putExtra("type", 2).putExtra("model", am).putExtra("filePath", f.getPath())).setup().get();
        WebView w2 = b.findViewById(com.zhima.yingshi.asix.R.id.webView);
        until(() -> shadowOf(w2).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(w2).getLastLoadDataWithBaseURL().data.contains("<b>hi</b>"));
    }

    @Test
    public void imageDetails() throws Exception {
        File pic = new File(App.getContext().getCacheDir(), "pic.png");
        Bitmap bm = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888); bm.eraseColor(Color.RED);
        try (FileOutputStream o = new FileOutputStream(pic)) { bm.compress(Bitmap.CompressFormat.PNG, 100, o); }
        PictureServer server = new PictureServer();
        ArrayList<DataModel> list = new ArrayList<>();
        list.add(new DataModel("a", "", server.add(pic)));
        list.add(new DataModel("b", "", server.add(new File(App.getContext().getCacheDir(), "missing.png"))));
        ImageDetailsActivity.companion.startActivity(App.getContext(), 1, list);
        Intent next = shadowOf(App.getContext()).getNextStartedActivity();
        assertNotNull(next);
        shadowOf(App.getContext()).grantPermissions(android.Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        ActivityController<ImageDetailsActivity> c = Robolectric.buildActivity(ImageDetailsActivity.class, next).setup();
        ImageDetailsActivity a = c.get();
        // position 1 is missing -> download fails
        a.findViewById(ViewIds.downloadButton).performClick();
        Thread.sleep(500); shadowOf(Looper.getMainLooper()).idle();
        System.out.println("files after fail: " + java.util.Arrays.toString(new File(App.getContext().getDownloadDir()).list()));
        ((androidx.recyclerview.widget.RecyclerView) a.findViewById(ViewIds.imageList)).scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        until(() -> ((ImageView) a.findViewById(ViewIds.previewImage)).getDrawable() != null);
        a.findViewById(ViewIds.downloadButton).performClick();
        until(() -> new File(App.getContext().getDownloadDir()).list().length == 1);
        System.out.println("files: " + java.util.Arrays.toString(new File(App.getContext().getDownloadDir()).list()));
        server.stop();
    }

    @Test
    public void player() throws Exception {
        SimplePlayer.start(App.getContext(), "片名", "/sdcard/v.mp4");
        Intent next = shadowOf(App.getContext()).getNextStartedActivity();
        ActivityController<SimplePlayer> c = Robolectric.buildActivity(SimplePlayer.class, next).setup();
        NiceVideoPlayer p = c.get().findViewById(com.zhima.yingshi.asix.R.id.video_player);
        assertFalse(p.g());
        c.get().onBackPressed();
        assertTrue(c.get().isFinishing());
        c.destroy();
    }

    @Test
    public void web() throws Exception {
        WebInputActivity a = Robolectric.buildActivity(WebInputActivity.class).setup().get();
        a.findViewById(ViewIds.tv_search).performClick();
        a.findViewById(ViewIds.qib_https).performClick();
        a.findViewById(ViewIds.qib_www).performClick();
        ((EditText) a.findViewById(ViewIds.et_url)).append("example");
        a.findViewById(ViewIds.qib_com).performClick();
        assertEquals("https://www.example.com", ((EditText) a.findViewById(ViewIds.et_url)).getText().toString());
        a.findViewById(ViewIds.tv_search).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals("https://www.example.com", next.getStringExtra("url"));
        WebScreenshotActivity s = Robolectric.buildActivity(WebScreenshotActivity.class, next).setup().get();
        WebView w = s.findViewById(com.zhima.yingshi.asix.R.id.webView);
        assertEquals("https://www.example.com", shadowOf(w).getLastLoadedUrl());
        shadowOf(w).getWebViewClient().onPageFinished(w, "https://www.example.com");
        shadowOf(Looper.getMainLooper()).idle();
        ImageView iv = s.findViewById(com.zhima.yingshi.asix.R.id.iv_image);
        assertEquals(View.VISIBLE, iv.getVisibility());
        assertNotNull(((BitmapDrawable) iv.getDrawable()).getBitmap());
        System.out.println("images: " + java.util.Arrays.toString(new File(App.getContext().getImagePath()).list()));
    }
}
