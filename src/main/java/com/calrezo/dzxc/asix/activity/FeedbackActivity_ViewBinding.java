/*
 * Binds FeedbackActivity's five view fields by id and wires btnSubmit to onViewClick through a
 * debouncing listener. It keeps the button in a field so that unbind can detach the listener.
 */
package com.calrezo.dzxc.asix.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.zhima.yingshi.asix.R;

public class FeedbackActivity_ViewBinding implements Unbinder {
    public FeedbackActivity_ViewBinding(FeedbackActivity target, View source) {
        View view;
        target.etContent = Utils.findRequiredViewAsType(source, R.id.etContent, "field 'etContent'",
                EditText.class);
        target.topBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'topBar'",
                QMUITopBarLayout.class);
        target.bannerView = Utils.findRequiredViewAsType(source, R.id.bannerView, "field 'bannerView'",
                FrameLayout.class);
        target.etContent1 = Utils.findRequiredViewAsType(source, R.id.etContent1, "field 'etContent1'",
                EditText.class);
        target.etContent2 = Utils.findRequiredViewAsType(source, R.id.etContent2, "field 'etContent2'",
                EditText.class);
        // The description text appears in the error raised when no view with this id exists in the
        // layout.
        view = Utils.findRequiredView(source, R.id.btnSubmit, "method 'onViewClick'");
        id = view;
        // DebouncingOnClickListener ignores clicks that follow one another too quickly, so a
        // double tap submits once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClick(v);
            }
        });
    }

    private View id;

    @Override
    public void unbind() {
        // The null check makes a second unbind a no-op.
        if (id == null) return;
        id.setOnClickListener(null);
        id = null;
    }
}
