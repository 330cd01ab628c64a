/*
 * A plain dialog that shows an input prefilled with the given name and passes the edited text back
 * through the listener. Cancel only dismisses. Confirm rejects empty input with a toast and keeps
 * the dialog open; otherwise it calls onPositiveClick and then dismisses.
 */
package com.calrezo.dzxc.asix.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.blankj.utilcode.util.ToastUtils;
import com.zhima.yingshi.asix.R;

public class RenameDialog extends Dialog {

    private final String name;
    private final OnClickBottomListener onClickBottomListener;

    public RenameDialog(Context context, String name, OnClickBottomListener onClickBottomListener) {
        super(context, R.style.CustomDialog);
        this.name = name;
        this.onClickBottomListener = onClickBottomListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_rename);

        EditText et_input = findViewById(R.id.et_input);
        et_input.setText(name);
        findViewById(R.id.iv_cancel).setOnClickListener(this::onCancelClick);
        findViewById(R.id.iv_confirm).setOnClickListener(v -> onConfirmClick(et_input, v));
    }

    private void onCancelClick(View v) {
        dismiss();
    }

    private void onConfirmClick(EditText et_input, View v) {
        // Checks character count only, so whitespace-only input passes.
        if (et_input.length() == 0) {
            ToastUtils.showLong("请输入文件名");
            return;
        }
        // The listener gets the text untrimmed and runs before the dialog closes.
        onClickBottomListener.onPositiveClick(et_input.getText().toString());
        dismiss();
    }

    /**
     * Called only from the confirm path with non-empty text.
     */
    public interface OnClickBottomListener {
        void onPositiveClick(String name);
    }
}
