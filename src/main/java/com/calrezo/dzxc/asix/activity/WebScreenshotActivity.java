/*
 * Opens the page named by the "url" extra in a ProgressWebView. The first time a page finishes
 * loading, it draws the WebView into a bitmap, saves that bitmap through ImageUtils, and replaces
 * the WebView with an ImageView that shows the saved file.
 */
package com.calrezo.dzxc.asix.activity;

import android.graphics.BitmapFactory;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.calrezo.dzxc.asix.ViewIds;
import com.calrezo.dzxc.asix.base.BaseActivity;
import com.calrezo.dzxc.asix.util.ImageUtils;
import com.calrezo.dzxc.asix.view.ProgressWebView;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.zhima.yingshi.asix.R;

/**
 * Loads the "url" extra and, once the page has loaded, saves it as a picture and shows that picture.
 */
public final class WebScreenshotActivity extends BaseActivity {
    /**
     * Set on the first capture, so later onPageFinished calls, such as those after a redirect, do
     * not save a second picture.
     */
    private boolean captured;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_web_screenshot;
    }

    @Override
    protected void init() {
        QMUITopBarLayout topBar = findViewById(ViewIds.top_bar);
        topBar.setTitle("网页截图");
        topBar.addLeftBackImageButton().setOnClickListener(v -> finish());
        ProgressWebView webView = findViewById(R.id.webView);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                capture(view);
            }
        });
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    private void capture(WebView webView) {
        // isFinishing stops a capture when a load completes after the user has left the screen.
        if (captured || isFinishing()) {
            return;
        }
        captured = true;
        // The shown picture is decoded back from the saved path, so the user sees exactly what was
        // written to storage.
        String path = ImageUtils.saveBitmap(mContext, ImageUtils.viewToBitmap(webView));
        ImageView image = findViewById(R.id.iv_image);
        image.setImageBitmap(BitmapFactory.decodeFile(path));
        image.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
        showSuccessTip(findViewById(ViewIds.top_bar), "截图已保存");
    }
}
