/*
 * Opens MainActivity and finishes itself in the same init, so pressing back from the main screen
 * does not return here.
 */
package com.calrezo.dzxc.asix.activity;

import android.content.Intent;

import com.calrezo.dzxc.asix.MainActivity;
import com.calrezo.dzxc.asix.core.BaseStartActivity;
import com.zhima.yingshi.asix.R;

/** Entry after consent: opens the main screen and closes. */
public class LauncherActivity extends BaseStartActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_start_ui;
    }

    @Override
    protected void init() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
