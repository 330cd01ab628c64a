package com.calrezo.dzxc.asix.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.b.b_2;
import butterknife.b.c_2;

import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.zhima.yingshi.asix.R;

public class FeedbackActivity_ViewBinding implements Unbinder {
    public FeedbackActivity_ViewBinding(FeedbackActivity target, View source) {
        View view;
        target.etContent = c_2.c(source, R.id.etContent, "field 'etContent'",
                EditText.class);
        target.topBar = c_2.c(source, R.id.topbar, "field 'topBar'",
                QMUITopBarLayout.class);
        target.bannerView = c_2.c(source, R.id.bannerView, "field 'bannerView'",
                FrameLayout.class);
        target.etContent1 = c_2.c(source, R.id.etContent1, "field 'etContent1'",
                EditText.class);
        target.etContent2 = c_2.c(source, R.id.etContent2, "field 'etContent2'",
                EditText.class);
        // The view found under btnSubmit is kept in the field id and its clicks are forwarded to
        // onViewClick. onViewClick then switches on the view id.
        view = c_2.b(source, R.id.btnSubmit, "method 'onViewClick'");
        id = view;
        view.setOnClickListener(new b_2() {
            @Override
            public void a(View v) {
                target.onViewClick(v);
            }
        });
    }

    private View id;
}
