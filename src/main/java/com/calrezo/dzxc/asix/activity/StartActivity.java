/*
 * Opening screen that routes through the privacy dialog before LauncherActivity. If showPrivacy
 * returns false, the launcher opens at once. Otherwise the dialog's buttons decide: declining
 * finishes this screen, and accepting opens LauncherActivity and then finishes.
 */
package com.calrezo.dzxc.asix.activity;

import android.content.Intent;

import com.calrezo.dzxc.asix.core.BaseStartActivity;
import com.calrezo.dzxc.asix.view.PrivacyDialog;
import com.zhima.yingshi.asix.R;

public class StartActivity extends BaseStartActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_start_ui;
    }

    @Override
    protected void init() {
        boolean isFirstLaunch = PrivacyDialog.showPrivacy(StartActivity.this, new PrivacyDialog.OnClickBottomListener() {
            @Override
            public void onNegtiveClick() {
                //不同意按钮
                finish();
            }

            @Override
            public void onPositiveClick() {
                //同意
                startActivity(new Intent(mContext, LauncherActivity.class));
                finish();
            }
        });
        // Both paths to LauncherActivity finish this screen afterwards, so back never returns to
        // it.
        if (!isFirstLaunch) {
            startActivity(new Intent(this, LauncherActivity.class));
            finish();
        }
    }
}
