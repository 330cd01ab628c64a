/*
 * Shows one article as HTML in a web view with a back button and a banner. init reads the "type"
 * extra to decide where the title and HTML come from, then hands the HTML to loadHtml. loadHtml
 * rewrites the markup on a worker thread. It then posts back to the main thread to hide the
 * loading indicator and load the result into webView.
 */
package com.calrezo.dzxc.asix.activity;

import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.calrezo.dzxc.asix.base.BaseActivity;
import com.calrezo.dzxc.asix.entity.ArticleModel;
import com.calrezo.dzxc.asix.entity.DataModel;
import com.calrezo.dzxc.asix.util.FileCache;
import com.calrezo.dzxc.asix.view.ProgressWebView;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.zhima.yingshi.asix.R;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ArticleDetailActivity extends BaseActivity {

    @BindView(R.id.topbar)
    QMUITopBarLayout topBar;
    @BindView(R.id.webView)
    ProgressWebView webView;
    @BindView(R.id.bannerView)
    ViewGroup bannerView;

    private int pageType;//1：内容来自 DataModel，2：内容从 filePath 文件读取

    @Override
    protected int getLayoutId() {
        return R.layout.web_ui;
    }

    @Override
    protected void init() {
        //初始化顶部栏
        topBar.addLeftBackImageButton().setOnClickListener(v -> onBackClick(v));
        // A missing extra gives 0, and any type other than 1 or 2 loads no content, though the
        // banner below is still shown.
        pageType = getIntent().getIntExtra("type", 0);
        String htmlString = "";
        if (pageType == 1) {
            // Both types use the same "model" key but a different form: type 1 reads a Parcelable
            // DataModel, type 2 a Serializable ArticleModel.
            DataModel dataModel = getIntent().getParcelableExtra("model");
            topBar.setTitle(dataModel.getTitle());
            htmlString = dataModel.getContent();
            loadHtml(htmlString);
        } else if (pageType == 2) {
            ArticleModel articleModel = (ArticleModel) getIntent().getSerializableExtra("model");
            topBar.setTitle(articleModel.title);
            // For type 2 only the title comes from the model; the HTML is read from the file named
            // by the "filePath" extra.
            htmlString = FileCache.readFile(getIntent().getStringExtra("filePath"));
            loadHtml(htmlString);
        }

        View bannerView2 = findViewById(R.id.bannerView2);
        showBanner(bannerView, (ViewGroup) bannerView2);
    }

    private void loadHtml(String data) {
        showLoading("加载中...");
        //进行数据处理
        Thread thread = new Thread() {
            // Parsing and rewriting run on this thread, so large HTML does not block the main
            // thread while the loading indicator shows.
            @Override
            public void run() {
                super.run();
                try {
                    Document html = Jsoup.parse(data);
                    Elements imgs = html.getElementsByTag("img");
                    for (Element element : imgs) {
                        // Modify image tags here
                        element.removeAttr("style");
                        // Inline styles are dropped first, so these width and height attributes
                        // are not overridden, and images scale to the page width.
                        element.attr("width", "100%")
                                .attr("height", "auto");
                    }
                    Elements elements = html.getElementsByTag("a");
                    for (Element element : elements) {
                        // Only href is removed, so link text stays visible but can no longer be
                        // followed.
                        element.removeAttr("href");
                    }
                    String processedHtml = html.toString();
                    // The WebView and loading indicator must be touched on the main thread, so the
                    // result is posted through a view.
                    topBar.post(new Runnable() {
                        @Override
                        public void run() {
                            hideLoading();
                            // With a null base URL, relative image and link paths in the HTML have
                            // no page to resolve against.
                            webView.loadDataWithBaseURL(null, processedHtml, "text/html", "utf-8", null);
                        }
                    });
                } catch (Exception e) {
                    // On an exception nothing is posted, so neither hideLoading nor the page load
                    // runs.
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }

    private void onBackClick(View v) {
        finish();
    }
}
