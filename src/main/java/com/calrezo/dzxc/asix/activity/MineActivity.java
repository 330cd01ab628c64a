/*
 * Shows the "mine" page with a back button and three rows: feedback opens FeedbackActivity, and
 * privacy policy and user agreement both open PrivacyActivity, told apart by its second argument,
 * 0 or 1.
 */
package com.calrezo.dzxc.asix.activity;

import android.content.Intent;

import com.calrezo.dzxc.asix.base.BaseActivity;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.zhima.yingshi.asix.R;

/** The "mine" page: feedback, privacy policy, user agreement. */
public class MineActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mine;
    }

    @Override
    protected void init() {
        QMUITopBarLayout topBar = findViewById(R.id.topbar);
        topBar.setTitle("我的");
        // The top bar's back button finishes directly and does not go through onBackRequested.
        topBar.addLeftBackImageButton().setOnClickListener(v -> finish());
        findViewById(R.id.mine_feedback).setOnClickListener(v -> startActivity(new Intent(this, FeedbackActivity.class)));
        findViewById(R.id.mine_privacy).setOnClickListener(v -> PrivacyActivity.start(this, 0));
        findViewById(R.id.mine_agreement).setOnClickListener(v -> PrivacyActivity.start(this, 1));
    }
}
