/*
 * Binds the three view fields of ArticleDetailActivity by id from the given root view, failing at
 * bind time if any view is missing or has the wrong type.
 */
package com.calrezo.dzxc.asix.activity;

import android.view.View;
import android.view.ViewGroup;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calrezo.dzxc.asix.view.ProgressWebView;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.zhima.yingshi.asix.R;

public class ArticleDetailActivity_ViewBinding implements Unbinder {
    public ArticleDetailActivity_ViewBinding(ArticleDetailActivity target, View source) {
        target.topBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'topBar'",
                QMUITopBarLayout.class);
        target.webView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'webView'",
                ProgressWebView.class);
        target.bannerView = Utils.findRequiredViewAsType(source, R.id.bannerView, "field 'bannerView'",
                ViewGroup.class);
    }

    /**
     * Nothing to release, since only fields are assigned and no listeners are attached.
     */
    @Override
    public void unbind() {
    }
}
