/*
 * Feedback form with three text fields, a submit button, a back button and a banner. On submit the
 * text is checked only for being blank. Any non-blank field shows a success toast and closes the
 * screen; all-blank fields show a warning and keep it open.
 */
package com.calrezo.dzxc.asix.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.calrezo.dzxc.asix.base.BaseActivity;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;
import com.zhima.yingshi.asix.R;

public class FeedbackActivity extends BaseActivity {
    @BindView(R.id.etContent)
    EditText etContent;
    @BindView(R.id.topbar)
    QMUITopBarLayout topBar;
    @BindView(R.id.bannerView)
    FrameLayout bannerView;
    @BindView(R.id.etContent1)
    EditText etContent1;
    @BindView(R.id.etContent2)
    EditText etContent2;

    @Override
    protected void init() {
        topBar.setTitle("问题反馈");
        // A custom back icon and a fixed id are used here instead of the default back button.
        topBar.addLeftImageButton(R.mipmap.back_white_icon, R.id.top_bar_left_image).setOnClickListener(this::onBackClick);

        View bannerView2 = findViewById(R.id.bannerView2);
        showBanner(bannerView, (ViewGroup) bannerView2);
    }

    private void onBackClick(View v) {
        finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base class has bound the views before init(); this binds them once more.
        ButterKnife.bind(this);
    }

    @OnClick({R.id.btnSubmit})
    public void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.btnSubmit:
                String content1 = etContent1.getText().toString();
                String content2 = etContent.getText().toString();
                String content3 = etContent2.getText().toString();
                // trim makes whitespace-only fields count as empty, so three fields of spaces give
                // "未输入内容"; one non-blank field is enough to pass.
                if (content1.trim().isEmpty() && content2.trim().isEmpty() && content3.trim().isEmpty()) {
                    Toast.makeText(mActivity, "未输入内容", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mActivity, "提交成功", Toast.LENGTH_SHORT).show();
                    // The typed text is not used beyond the check above; closing the screen
                    // discards it.
                    finish();
                }
                break;
            // Only btnSubmit is bound to this method, so this branch is never taken.
            default:
                break;
        }
    }
}
