package com.calrezo.dzxc.asix.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.calrezo.dzxc.asix.ViewIds;
import com.calrezo.dzxc.asix.base.BaseActivity;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.zhima.yingshi.asix.R;

import kotlin.Pair;
import kotlin.TuplesKt;

public final class WebInputActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_web_input;
    }

    @Override
    protected void init() {
        ((QMUITopBarLayout) findViewById(ViewIds.top_bar)).setTitle("网页截图");
        ((QMUITopBarLayout) findViewById(ViewIds.top_bar)).addLeftBackImageButton().setOnClickListener(view -> onBackClick(WebInputActivity.this, view));

        ((TextView) findViewById(ViewIds.tv_search)).setOnClickListener(view -> onSearchClick(WebInputActivity.this, view));

        showBanner(((FrameLayout) findViewById(ViewIds.fl_banner)), ((FrameLayout) findViewById(ViewIds.fl_banner2)));
    }

    private static final void onBackClick(WebInputActivity webInputActivity, View v) {
        webInputActivity.finish();
    }

    private static final void onSearchClick(WebInputActivity webInputActivity, View v) {
        String url = ((EditText) webInputActivity.findViewById(ViewIds.et_url)).getText().toString();
        // Only an empty field is refused; whitespace or an address without a scheme is passed on
        // unchanged.
        if (url.length() == 0) {
            ToastUtils.showShort("请输入网址");
        } else {
            org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(webInputActivity, WebScreenshotActivity.class, new Pair[]{TuplesKt.to("url", url)});
        }
    }

    /**
     * Compares the clicked view by identity with each shortcut button; a view that matches none
     * does nothing.
     */
    public final void onWebInputBtnClick(View v) {
        if (v == findViewById(ViewIds.qib_https)) {
            String url = "https://" + ((EditText) findViewById(ViewIds.et_url)).getText();
            ((EditText) findViewById(ViewIds.et_url)).setText(url);
            ((EditText) findViewById(ViewIds.et_url)).setSelection(url.length());
        } else if (v == findViewById(ViewIds.qib_http)) {
            String url2 = "http://" + ((EditText) findViewById(ViewIds.et_url)).getText();
            ((EditText) findViewById(ViewIds.et_url)).setText(url2);
            ((EditText) findViewById(ViewIds.et_url)).setSelection(url2.length());
        } else if (v == findViewById(ViewIds.qib_www)) {
            // Suffix buttons append instead, e.g. "abc" plus ".com" gives "abc.com", with the
            // cursor placed after it.
            String url3 = ((EditText) findViewById(ViewIds.et_url)).getText() + "www.";
            ((EditText) findViewById(ViewIds.et_url)).setText(url3);
            ((EditText) findViewById(ViewIds.et_url)).setSelection(url3.length());
        } else if (v == findViewById(ViewIds.qib_com)) {
            String url4 = ((EditText) findViewById(ViewIds.et_url)).getText() + ".com";
            ((EditText) findViewById(ViewIds.et_url)).setText(url4);
            ((EditText) findViewById(ViewIds.et_url)).setSelection(url4.length());
        }
    }
}
