/*
 * Shows the consent dialog once per install until it is accepted. It checks a boolean in private
 * SharedPreferences and, when that is unset, builds a non-cancelable dialog whose text has two
 * tappable policy links. Agreeing stores the flag, so later calls return false without showing
 * anything. Declining stores nothing, so the dialog appears again on the next call.
 */
package com.calrezo.dzxc.asix.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.calrezo.dzxc.asix.activity.PrivacyActivity;
import com.zhima.yingshi.asix.R;

/**
 * First-launch consent: shows the policy dialog until the user accepts; the consent is kept in
 * SharedPreferences.
 */
public class PrivacyDialog {
    private static final String PREFS = "privacy";
    private static final String KEY_AGREED = "agreed";

    public interface OnClickBottomListener {
        void onNegtiveClick();

        void onPositiveClick();
    }

    /** true when the dialog was shown (no consent yet); false when consent was already given. */
    public static boolean showPrivacy(Activity activity, OnClickBottomListener listener) {
        SharedPreferences sp = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // A stored true short-circuits here, so the listener is never called when consent already
        // exists.
        if (sp.getBoolean(KEY_AGREED, false)) return false;

        Dialog dialog = new Dialog(activity, R.style.CustomDialog);
        dialog.setContentView(R.layout.dialog_privacy);
        // Back and outside taps cannot close it; only the two buttons end the dialog.
        dialog.setCancelable(false);
        String app = activity.getString(R.string.app_name);
        SpannableStringBuilder text = new SpannableStringBuilder("欢迎使用" + app + "！请阅读并同意");
        // Type 0 and type 1 are passed to PrivacyActivity.start to pick which page it opens.
        link(text, "《隐私政策》", 0);
        text.append("和");
        link(text, "《用户协议》", 1);
        text.append("，我们将严格按照其中的约定收集、使用和保护您的信息。点击“同意”即表示您已阅读并同意上述内容。");
        TextView content = dialog.findViewById(R.id.tv_privacy_content);
        content.setText(text);
        // Without LinkMovementMethod the ClickableSpans would draw but never receive taps.
        content.setMovementMethod(LinkMovementMethod.getInstance());
        dialog.findViewById(R.id.btn_privacy_disagree).setOnClickListener(v -> {
            dialog.dismiss();
            listener.onNegtiveClick();
        });
        dialog.findViewById(R.id.btn_privacy_agree).setOnClickListener(v -> {
            // The flag is written before the listener runs, so a listener that calls showPrivacy
            // again gets false.
            sp.edit().putBoolean(KEY_AGREED, true).apply();
            dialog.dismiss();
            listener.onPositiveClick();
        });
        dialog.show();
        return true;
    }

    private static void link(SpannableStringBuilder text, String label, int type) {
        // The span covers exactly the appended label. For example, on a text of length 10 and a
        // six-character label, it covers offsets 10 to 16.
        int start = text.length();
        text.append(label);
        text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                PrivacyActivity.start(widget.getContext(), type);
            }
        }, start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
