/*
 * Runs the common start of every activity in a fixed order: the content view from getLayoutId(),
 * ButterKnife binding, EventBus registration only when the class chain declares a @Subscribe
 * method, then the subclass's init(). It also owns a single loading dialog shared by showLoading
 * and hideLoading. onDestroy closes that dialog, unregisters and unbinds.
 */
package com.calrezo.dzxc.asix.core;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.lang.reflect.Method;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Root of every activity: sets the layout, binds ButterKnife, registers with EventBus when the
 * class has @Subscribe methods, then calls init().
 */
public abstract class BaseStartActivity extends AppCompatActivity {
    protected Context mContext;
    protected BaseStartActivity mActivity;
    private Unbinder unbinder;
    private boolean subscribed;
    private QMUITipDialog loadingDialog;

    protected abstract int getLayoutId();

    protected abstract void init();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mActivity = this;
        setContentView(getLayoutId());
        // Binding needs the content view set first, and init() runs last so subclasses can use the
        // bound views.
        unbinder = ButterKnife.bind(this);
        if (hasSubscribers()) {
            EventBus.getDefault().register(this);
            subscribed = true;
        }
        init();
    }

    private boolean hasSubscribers() {
        // Walks from the concrete class up to, but not including, this class, because EventBus
        // register throws when a subscriber has no @Subscribe methods.
        for (Class<?> c = getClass(); c != null && c != BaseStartActivity.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.isAnnotationPresent(Subscribe.class)) return true;
            }
        }
        return false;
    }

    public void showLoading(String msg) {
        // Any dialog already showing is closed first, so at most one loading dialog exists at a
        // time.
        hideLoading();
        if (isFinishing()) return;
        loadingDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(msg)
                .create();
        loadingDialog.show();
    }

    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
        loadingDialog = null;
    }

    @Override
    protected void onDestroy() {
        hideLoading();
        if (subscribed) EventBus.getDefault().unregister(this);
        if (unbinder != null) unbinder.unbind();
        super.onDestroy();
    }
}
