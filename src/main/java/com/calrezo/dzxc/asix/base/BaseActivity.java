package com.calrezo.dzxc.asix.base;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.calrezo.dzxc.asix.App;
import com.calrezo.dzxc.asix.core.BaseStartActivity;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.toupin.lib.screening.CastManager;

/**
 * Base of the app's screens: status bar mode, hooks after init, back and save hooks, tips and
 * the banner slots.
 */
public abstract class BaseActivity extends BaseStartActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (!showsTopBar()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        super.onCreate(savedInstanceState);
        if (isStatusBarLight()) QMUIStatusBarHelper.setStatusBarLightMode(this);
        else QMUIStatusBarHelper.setStatusBarDarkMode(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        onStartLoad();
    }

    /** true: dark status bar icons on a light bar. */
    protected boolean isStatusBarLight() {
        return true;
    }

    /** false: the screen runs full screen, without the status bar. */
    protected boolean showsTopBar() {
        return true;
    }

    /** Called on every start (the first after init()), so loading follows a grant made on the settings page. */
    protected void onStartLoad() {
    }

    @Override
    public void onBackPressed() {
        onBackRequested();
    }

    /** Back press and back buttons end here; by default the screen goes back. */
    protected void onBackRequested() {
        super.onBackPressed();
    }

    /** Saves once performSave() lets it go ahead. */
    public void onSaveRequested() {
    }

    /** Runs onSaveRequested on the main thread while the screen is still alive. */
    public void performSave() {
        runOnUiThread(() -> {
            if (!isFinishing() && !isDestroyed()) onSaveRequested();
        });
    }

    /** Searches for cast devices; the one the user picks becomes the cast target, then the save that waited goes on. */
    public void connectDevice() {
        CastManager cast = App.getContext().getCastManager();
        showLoading("正在搜索设备");
        cast.searchDevices(devices -> {
            hideLoading();
            if (isFinishing() || isDestroyed()) return;
            if (devices.isEmpty()) {
                ToastUtils.showShort("未找到可投屏设备");
                return;
            }
            String[] names = new String[devices.size()];
            for (int i = 0; i < names.length; i++) names[i] = devices.get(i).getName();
            new QMUIDialog.MenuDialogBuilder(this).setTitle("选择设备").addItems(names, (dialog, which) -> {
                dialog.dismiss();
                cast.connect(devices.get(which));
                App.getContext().deviceConnected = true;
                ToastUtils.showShort("已连接：" + names[which]);
                performSave();
            }).show();
        });
    }

    public void showTip(View view, String msg) {
        tip(view, msg, QMUITipDialog.Builder.ICON_TYPE_INFO);
    }

    public void showSuccessTip(View view, String msg) {
        tip(view, msg, QMUITipDialog.Builder.ICON_TYPE_SUCCESS);
    }

    public void showErrorTip(View view, String msg) {
        tip(view, msg, QMUITipDialog.Builder.ICON_TYPE_FAIL);
    }

    private void tip(View view, String msg, int icon) {
        if (isFinishing()) return;
        QMUITipDialog dialog = new QMUITipDialog.Builder(this).setIconType(icon).setTipWord(msg).create();
        dialog.show();
        view.postDelayed(() -> {
            if (dialog.isShowing() && !isDestroyed()) dialog.dismiss();
        }, 1500);
    }

    /**
     * Ad slots (stand-in, no ad network here): VIP users get both slots hidden, others a labelled
     * placeholder in each slot that exists.
     */
    public void showBanner(ViewGroup top, ViewGroup bottom) {
        for (ViewGroup slot : new ViewGroup[]{top, bottom}) {
            if (slot == null) continue;
            slot.removeAllViews();
            if (AppConfig.isVip) {
                slot.setVisibility(View.GONE);
                continue;
            }
            TextView ad = new TextView(this);
            ad.setText("广告");
            ad.setTextColor(Color.GRAY);
            ad.setGravity(Gravity.CENTER);
            slot.addView(ad, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            slot.setVisibility(View.VISIBLE);
        }
    }
}
