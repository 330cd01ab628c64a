/*
 * Shows either the privacy policy (type 0, the default) or the user agreement in a WebView, chosen
 * by the type extra that start sets. The policy is fetched from the server and falls back to a
 * bundled asset on a non-200 code, missing or empty content, or any request error; the agreement
 * always comes from its asset. After each page load, the WebViewClient calls JavaScript functions
 * in the page to fill in the company and app names, plus a notice for one build channel, so every
 * page loaded here has to define those functions.
 */
package com.calrezo.dzxc.asix.activity;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;

import com.calrezo.dzxc.asix.core.BaseStartActivity;
import com.calrezo.dzxc.asix.entity.PolicyModel;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.rxjava.rxlife.RxLife;
import com.zhima.yingshi.asix.R;

import io.reactivex.observers.DisposableObserver;
import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

public class PrivacyActivity extends BaseStartActivity {

    @BindView(R.id.webView)
    WebView webView;
    @BindView(R.id.topbar)
    QMUITopBarLayout topBar;

    /**
     * type 0 opens the privacy policy; any other value opens the user agreement.
     */
    public static void start(Context context, int type) {
        Intent intent = new Intent(context, PrivacyActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_privacy;
    }

    private void loadPolicy() {
        showLoading("加载中...");
        // RxLife ties the request to this activity's lifecycle and delivers results on the main
        // thread.
        RxHttpFormParam request = RxHttp.postForm("api/getPolicy");
        request.add("umengid", "com.zhima.yingshi.asix");
        request
                .asClass(PolicyModel.class)
                .as(RxLife.asOnMain(this)).subscribe(new DisposableObserver<PolicyModel>() {
                    @Override
                    public void onNext(PolicyModel m) {
                        hideLoading();
                        // Server content is used only when code is 200, obj is present and
                        // privContent is non-empty; every other case falls through to the bundled
                        // policy.
                        if (m.code == 200 && m.obj != null) {
                            String txt = m.obj.privContent;
                            if (!TextUtils.isEmpty(txt)) {
                                txt = Html.fromHtml(txt).toString();
                                webView.loadDataWithBaseURL(null, txt, "text/html", "UTF-8", null);
                                return;
                            }
                        }
                        webView.loadUrl("file:///android_asset/privacy_policy.html");
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        hideLoading();
                        webView.loadUrl("file:///android_asset/privacy_policy.html");
                    }

                    @Override
                    public void onComplete() {
                        // On success hideLoading runs both in onNext and here.
                        hideLoading();
                    }
                }
        );
    }

    @Override
    protected void init() {
        int type = getIntent().getIntExtra("type", 0);
        // JavaScript must be enabled for the evaluateJavascript calls in onPageFinished to run.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view , String url){
                super.onPageFinished(view,url);
                // Runs after every finished load, remote or asset. The string resource is placed
                // between single quotes to form a JS string literal, and the callback ignores the
                // return value.
                webView.evaluateJavascript("setCompany('"+getString(R.string.companyname)+"')", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {

                    }
                });

                webView.evaluateJavascript("textModify('"+getString(R.string.app_name)+"')", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {

                    }
                });

                // The extra notice is injected only for builds whose channel resource equals this
                // value.
                if("vivo".equals(getString(R.string.channel))) {
                    webView.evaluateJavascript("setNotice('为向您提供更便携、更准确的信息展示、搜索及推送服务，我们会根据您的设备信息和您的浏览使用信息，提取您的偏好特征，并基于特征标签产出间接人群画像，用于展示、推送信息和可能的商业广告。穿山甲有可能会启用定向推送向用户推送广告，用户可以在我的-个性化推荐-关闭个性化推荐。')", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            //此处为 js 返回的结果
                        }
                    });
                }

            }
        });

        if (type == 0) {
            topBar.setTitle("隐私政策");
            loadPolicy();
        } else {
            topBar.setTitle("用户协议");
            webView.loadUrl("file:///android_asset/user_agreement.html");
        }
        topBar.addLeftBackImageButton().setOnClickListener(v -> {
            finish();
        });
    }

}
